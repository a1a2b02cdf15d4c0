/*
 * Result screen shown after a single test. onCreate reads the test name, pass flag, test id and an
 * optional instruction string-resource id from the intent extras, then shows pass or fail text. It
 * sets the action-bar title and an icon chosen by matching the name against the test display-name
 * strings. The redo image and redo text reopen DetailViewActivity for the same test id and finish
 * this screen. A static flag, readable through isVisible, is true from onCreate until onDestroy.
 * The screen is locked to landscape when the diagonal is at least 6.5 inches, otherwise to
 * portrait.
 */
package com.velnenor.androidapp.diagnostics;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.utilities.Colorize;

/**
 * The activity shown after running a test.
 */
public class TestDoneActivity extends AbstractDiagnosticsActivity
        implements View.OnClickListener {

    private TextView mTitle;
    /**
     * Stays empty when the activity starts without extras; it is replaced by the
     * "testStringArgument" extra.
     */
    private String mTestName = "";
    private static boolean mIsVisible = false;
    /**
     * Defaults to 0 when the "testIdArgument" extra is absent; it is the id forwarded on retest.
     */
    private int mTestId;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_done);

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        View divider = findViewById(R.id.divider);
        // The divider is optional in the layout, so a missing view is skipped rather than causing
        // a crash.
        if (divider != null) {
            divider.setBackgroundColor(Colorize.setDefaultColorAlpha(Colorize.getBackgroundColor(this)));
        }

        mTitle = (TextView) findViewById(R.id.title);

        if (isScreenSizeTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Raised before the extras are read, so isVisible is true even when no extras arrive.
        mIsVisible = true;

        // Without extras the result text, icon, title and both buttons are all left unset and
        // unwired.
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            mTestName = extras.getString("testStringArgument");
            boolean testResult = extras.getBoolean("success");
            mTestId = extras.getInt("testIdArgument");
            // getInt returns 0 for a missing key, and 0 is used below to mean "no instruction".
            int instructionsId = extras.getInt("testErrorStringArgument");

            TextView resultText = (TextView) findViewById(R.id.resultTextView);
            TextView instructionText = (TextView) findViewById(R.id.resultInstructionTextView);

            if (testResult) {
                resultText.setText(getResources().getString(R.string.passed));
            } else {

                resultText.setText(getResources().getString(R.string.test_result_fail));

                // Set the instruction text in case there is one
                if (instructionsId != 0) {
                    instructionText.setText(getResources().getString(instructionsId));
                }
           }

            // Also sets the title and the icon from mTestName, so it must run after mTestName has
            // been read.
            addRetestButton();

            Button doneButton = (Button) findViewById(R.id.doneButton);

            // Finish activity on button click
            doneButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Done goes through onBackPressed, so it takes the same path as the back key,
                    // including the done_scroll visibility step.
                    TestDoneActivity.this.onBackPressed();
                }
            });

        }

    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so that isVisible reports false from this point on.
        mIsVisible = false;
        super.onDestroy();
    }

    private void addRetestButton() {

        ImageView imageView = (ImageView) findViewById(R.id.testTypeImage);

        getActionBar().setTitle(mTestName);
        setTestIcon(getApplicationContext(), imageView, mTestName);

        ImageView redoImage = (ImageView) findViewById(R.id.redoImage);
        redoImage.setOnClickListener(this);
        // The cast requires redo_multilayer to be a layer-list drawable; colorizeAccent tints it
        // with the accent color.
        redoImage.setImageDrawable(Colorize.colorizeAccent(
                (LayerDrawable) getResources().getDrawable(R.drawable.redo_multilayer), this));

        TextView redoText = (TextView) findViewById(R.id.redoText);
        redoText.setOnClickListener(this);
        redoText.setTextColor(Colorize.getAccentColor(this));

    }

    /**
     * Compares displayName against each localized display-name string in turn, and the first match
     * picks the drawable. For example, a name equal to the R.string.gps text selects
     * gps_multilayer_large. With no match, resId stays 0 and the icon is hidden.
     */
    private void setTestIcon(final Context context, final ImageView imageView,
                                final String displayName) {

        int resId = 0;

        if (displayName.contentEquals(context.getString(R.string.test_displayname_camera))) {
            resId = R.drawable.camera_multilayer_large;

        } else if (displayName.contentEquals(context.getString(R.string.test_displayname_camera_front))) {
            resId = R.drawable.front_camera_multilayer_large;

        } else if (displayName.contentEquals(context.getString(R.string.test_displayname_flash))) {
            resId = R.drawable.flash_multilayer_large;

        } else if (displayName.contentEquals(context.getString(R.string.camera_button))) {
            resId = R.drawable.camera_button_multilayer_large;

        } else if (displayName.contentEquals(context.getString(R.string.test_displayname_vibrator))) {
            resId = R.drawable.vibration_multilayer_large;

        } else if (displayName.contentEquals(context.getString(R.string.test_displayname_proximity_sensor))) {
            resId = R.drawable.ear_proximity_multilayer_large;

        } else if (displayName.contentEquals(context.getString(R.string.volume_up_button))) {
            resId = R.drawable.volume_up_multilayer_large;

        } else if (displayName.contentEquals(context.getString(R.string.volume_down_button))) {
            resId = R.drawable.volume_down_multilayer_large;

        } else if (displayName.contentEquals(context.getString(R.string.test_displayname_display))) {
            resId = R.drawable.display_multilayer_large;

        } else if (displayName.contentEquals(context.getString(R.string.test_displayname_touchscreen))) {
            resId = R.drawable.touch_multilayer_large;

        } else if (displayName.contentEquals(context.getString(R.string.light_sensor))) {
            resId = R.drawable.ambient_light_multilayer_large;

        } else if (displayName.contentEquals(context.getString(R.string.test_displayname_charging))) {
            resId = R.drawable.charging_multilayer_large;

        } else if (displayName.contentEquals(context.getString(R.string.test_displayname_ear_speaker))) {
            resId = R.drawable.ear_speaker_large_multilayer;

        } else if (displayName.contentEquals(context.getString(R.string.test_displayname_speaker))) {
            resId = R.drawable.loudspeaker_multilayer_large;

        } else if (displayName.contentEquals(context.getString(R.string.test_displayname_mic))) {
            resId = R.drawable.microphone_multilayer_large;

        } else if (displayName.contentEquals(context.getString(R.string.gyroscope))) {
            resId = R.drawable.gyroscope_multilayer_large;

        } else if (displayName.contentEquals(context.getString(R.string.accelerometer))) {
            resId = R.drawable.accelerometer_large_multilayer;

        } else if (displayName.contentEquals(context.getString(R.string.compass))) {
            resId = R.drawable.compass_multilayer_large;

        } else if (displayName.contentEquals(context.getString(R.string.bluetooth))) {
            resId = R.drawable.bluetooth_multilayer_large;

        } else if (displayName.contentEquals(context.getString(R.string.gps))) {
            resId = R.drawable.gps_multilayer_large;

        } else if (displayName.contentEquals(context.getString(R.string.nfc))) {
            resId = R.drawable.nfc_large_multilayer;

        } else if (displayName.contentEquals(context.getString(R.string.wlan_wi_fi))) {
            resId = R.drawable.wifi_large_multilayer;

        }

        if (resId != 0) {
            // Every candidate drawable is cast to LayerDrawable before being colorized with the
            // background color.
            imageView.setImageDrawable(Colorize
                    .colorizeBackground((LayerDrawable) getResources()
                    .getDrawable(resId), this));
        }

        else {
            // INVISIBLE keeps the icon's space in the layout, whereas GONE would let the
            // surrounding views shift.
            imageView.setVisibility(View.INVISIBLE);
        }
    }

   /**
    * {@inheritDoc}
    */
    @Override
    public void onBackPressed() {
        // done_scroll, when the layout has it, is made visible before the superclass handles back.
        View view = findViewById(R.id.done_scroll);
        if (null != view) {
            view.setVisibility(View.VISIBLE);
        }

        super.onBackPressed();
    }

    /**
     * Check if activity is visible.
     * @return true if visible else false if not visible.
     */
    public static boolean isVisible() {
        return mIsVisible;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
         boolean superClassHandledIt;
         switch (item.getItemId()) {
             case android.R.id.home:
                 // Home/up is routed to onBackPressed rather than to parent navigation.
                 onBackPressed();
                 superClassHandledIt = true;
                 break;
             default:
                 superClassHandledIt = super.onOptionsItemSelected(item);
                 break;
         }
         return superClassHandledIt;
     }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.redoImage:
            case R.id.redoText:
                // The redo image and the redo text both open the detail view for the same test id,
                // with the view to display set to R.id.test.
                Intent intent = new Intent(getApplicationContext(), DetailViewActivity.class);
                intent.putExtra("viewToDisplay", R.id.test);
                intent.putExtra("testIdArgument", mTestId);
                startActivity(intent);
                // Finishing keeps the old result screen from sitting under the retest.
                finish();
                break;
            default:
                Log.e("CLIENT", "Unhandled view click " + view);
                break;
        }
    }

    /**
     * Computes the diagonal from pixels and dpi. For example, 1600×2560 pixels at 320 dpi gives
     * 5.0 × 8.0 inches and a diagonal of about 9.43, which is at least 6.5, so the result is true.
     * The result is read from this activity's own window manager.
     */
    public boolean isScreenSizeTablet(Context context) {
        // get screen size in inches
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float widthInches = dm.widthPixels / dm.xdpi;
        float heightInches = dm.heightPixels / dm.ydpi;
        double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
        return (diagonalInches >= 6.5);
    }
}
