/*
 * Asks the user whether a finger can clear the full-screen touch display, using the layout's own
 * yes and no buttons in place of the hidden host button bar. bindView wires each of these buttons
 * to press the matching host button, testOk or testFailed. A timeout presses the no button, which
 * in turn presses the host's failed button when one was found.
 */
package com.velnenor.androidapp.diagnostics.tests.impl;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.tests.AbstractTest;
import com.velnenor.androidapp.diagnostics.tests.TestResources;

public class TouchScreenTest extends AbstractTest {
	private TextView mText1TextView;

	private Button mYesButton;

	private Button mNoButton;

	/**
	 * @see AbstractTest#AbstractTest
	 */
	protected TouchScreenTest(final DetailViewActivity parentActivity,
			final TestResources testResources) {
		super(parentActivity, testResources);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velnenor.androidapp.diagnostics.tests.AbstractTest#isOneView()
	 */
	@Override
	public boolean isOneView() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velnenor.androidapp.diagnostics.tests.AbstractTest#
	 * showTestNameInMainFragment()
	 */
	@Override
	public boolean showTestNameInMainFragment() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.velnenor.androidapp.diagnostics.tests.AbstractTest#
	 * fullScreen()
	 */
	@Override
	public boolean fullScreen() {
		return true;
	}

	/**
	 * Touchscreen test does not show the normal button bar.
	 * 
	 * @return false
	 */
	@Override
	public boolean showNormalButtonBar() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.velnenor.androidapp.diagnostics.tests.AbstractTest#getTestContentViewResourceId(
	 * android.content.Context)
	 */
	@Override
	public int getTestContentViewResourceId(final Context context) {
		return R.layout.test_touchscreen;
	}

	@Override
	public void bindView(final Context context, final View view) {
		super.bindView(context, view);

		mText1TextView = (TextView) view.findViewById(R.id.testText1TextView);
		mText1TextView
				.setText(R.string.can_you_clear_the_display_with_your_finger);
		mYesButton = (Button) view.findViewById(R.id.testPositive);
		final Button okButton = (Button) mParentActivity
				.findViewById(R.id.testOk);
		// The host's button bar holder is hidden, so answers come only through this layout's own
		// buttons.
		mParentActivity.findViewById(R.id.buttonBarHolder).setVisibility(
				View.GONE);

		// If the host has no OK button, no listener is set and the yes button does nothing.
		if (okButton != null) {
			mYesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					okButton.performClick();
				}
			});
		}
		mNoButton = (Button) view.findViewById(R.id.testNegative);
		final Button failedButton = (Button) mParentActivity
				.findViewById(R.id.testFailed);
		// The same rule applies to the failed button: without it, the no button and the timeout
		// click do nothing.
		if (failedButton != null) {
			mNoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					failedButton.performClick();
				}
			});
		}
	}

	protected void onTestEnded(final boolean timedOut) {
		if (timedOut) {
			// Clicking the no button reuses its listener, so a timeout counts the same as the user
			// answering no.
			mNoButton.performClick();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.velnenor.androidapp.diagnostics.tests.ITest#getName()
	 */
	@Override
	public String getName() {
		return mParentActivity.getResources().getString(
				R.string.test_displayname_touchscreen);
	}
}
