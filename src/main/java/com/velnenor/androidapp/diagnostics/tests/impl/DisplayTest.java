/*
 * Runs a display test that asks whether the user saw dead pixels. bindView shows an instruction
 * and image, hides the normal button bar, shows the next-button bar and relabels the pass and fail
 * buttons. testCompleted then swaps the texts to the completion message and the dead-pixel
 * question and shows the button bar again, so the answer is given on that bar.
 */
package com.velnenor.androidapp.diagnostics.tests.impl;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.tests.AbstractTest;
import com.velnenor.androidapp.diagnostics.tests.TestResources;
import com.velnenor.androidapp.diagnostics.utilities.Colorize;

public class DisplayTest extends AbstractTest {

    private LinearLayout mNextLayout;
    private View mButtonBar;
    private TextView mText1TextView;
    private TextView mText2TextView;
    private ImageView mImageView;

    protected DisplayTest(DetailViewActivity parent, TestResources resources) {
        super(parent, resources);
    }

    @Override
    public boolean isOneView() {
        return false;
    }

    @Override
    public boolean showTestNameInMainFragment() {
        return false;
    }

    @Override
    public boolean fullScreen() {
        return false;
    }

    @Override
    public boolean showNormalButtonBar() {
        return true;
    }

    @Override
    public boolean showNextButtonBar() {
        return true;
    }


    @Override
    public int getTestContentViewResourceId(Context context) {
        return R.layout.test_default;
    }

    @Override
    public void bindView(Context context, View view) {
        super.bindView(context, view);

        mImageView = (ImageView)view.findViewById(R.id.testTypeImage);
        // The cast requires the display drawable resource to be a layer list.
        mImageView.setImageDrawable(Colorize.colorizeBackground((LayerDrawable) context.getResources().getDrawable(R.drawable.display_multilayer_large), context));
        mText1TextView = (TextView)view.findViewById(R.id.testText1TextView);
        mText1TextView.setText(mParentActivity.getResources().getString(R.string.test_display_instruction));

        mNextLayout = (LinearLayout)mParentActivity.findViewById(R.id.testDisplayButtonBar);
        mNextLayout.setVisibility(View.VISIBLE);
        mButtonBar = mParentActivity.findViewById(R.id.buttonBar);
        // The bar is hidden during the instruction step and shown by testCompleted. The labels are
        // swapped so that yes, meaning dead pixels were seen, presses testFailed and no presses
        // testOk.
        mButtonBar.setVisibility(View.GONE);
        ((Button) mParentActivity.findViewById(R.id.testFailed)).setText(R.string.yes);
        ((Button) mParentActivity.findViewById(R.id.testOk)).setText(R.string.no);
        // This is the same view as mNextLayout, made visible again.
        mParentActivity.findViewById(R.id.testDisplayButtonBar).setVisibility(View.VISIBLE);

        // Found here but written only in testCompleted.
        mText2TextView = (TextView)view.findViewById(R.id.testText2TextView);
    }

    @Override
    public boolean showTestContentInTestConclusion() {
        return true;
    }

    @Override
    public void testCompleted(Context context) {
        // These null checks cover testCompleted running before bindView has found the views.
        if (mText1TextView != null) {
            mText1TextView.setText(mParentActivity.getResources().getString(R.string.test_done_test_complete));
        }
        if(mText2TextView != null) {
            mText2TextView.setText(mParentActivity.getResources().getString(R.string.did_you_see_any_dead_pixels));
        }

        if(mButtonBar != null ) {
            mButtonBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getName() {
        return mParentActivity.getResources().getString(R.string.test_displayname_display);
    }
}
