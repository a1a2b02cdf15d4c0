/*
 * Shows a GyroscopeDrawView with an instruction and asks the user whether they could do the task.
 * The hosting activity's WindowManager is captured in the constructor and handed to the view in
 * bindView. onResume and onPause forward to the view before the superclass runs, so bindView must
 * have run first.
 */
package com.velnenor.androidapp.diagnostics.tests.impl;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.tests.AbstractTest;
import com.velnenor.androidapp.diagnostics.tests.TestResources;
import com.velnenor.androidapp.diagnostics.views.GyroscopeDrawView;

/**
 * This test is for testing the gyroscope.
 *
 */
public class GyroscopeTest extends AbstractTest {

    private GyroscopeDrawView gyroImage;
    private WindowManager mWindowManager;

    protected GyroscopeTest(DetailViewActivity parent, TestResources testResources) {
        super(parent, testResources);
        // Taken from the parent at construction, because bindView receives only a context and the
        // view.
        mWindowManager = parent.getWindowManager();
    }

    @Override
    public int getTestContentViewResourceId(Context context) {
        return R.layout.test_gyroscope;
    }

    @Override
    public void bindView(Context context, View view) {
        super.bindView(context,view);

        /* Add test instruction */
        TextView text1TextView = view.findViewById(R.id.testText1TextView);
        text1TextView.setText(R.string.test_gyroscope_instruction);

        TextView text2TextView = view.findViewById(R.id.testText2TextView);
        text2TextView.setText(R.string.can_you_perform_the_task);

        // The cast requires the gyroscopeImage view in test_gyroscope to be a GyroscopeDrawView.
        gyroImage = (GyroscopeDrawView) view.findViewById(R.id.gyroscopeImage);
        gyroImage.setWindowManager(mWindowManager);
    }

    @Override
    public boolean showDescriptionText() {
        return false;
    }

    @Override
    public boolean showTestContentInTestConclusion() {
        return true;
    }

    @Override
    public void onResume(Context context, long time) {
        gyroImage.onResume();
        super.onResume(context,time);
    }

    @Override
    public void onPause() {
        gyroImage.onPause();
        super.onPause();
    }

    @Override
    public String getName() {
        return mParentActivity.getResources().getString(R.string.gyroscope);
    }
}
