/*
 * Base activity for the diagnostics screens. onCreate measures the display diagonal, marks
 * displays of 7.5 inches or more as tablet layouts and locks them to landscape, and locks all
 * others to portrait. The tablet flag then drives getScreenOrientation. It also owns the
 * data-sharing agreement dialog: showSendingDataAgreementDialog picks the CTA or the standard
 * dialog, registers this activity as close listener and sets a visibility flag, which
 * onDataAgreementClose clears. About and contact-us requests open DetailViewActivity with a
 * viewToDisplay extra naming the screen.
 */
package com.velnenor.androidapp.diagnostics;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.Surface;

import com.velnenor.androidapp.diagnostics.fragments.CTADataAgreementDialog;
import com.velnenor.androidapp.diagnostics.fragments.DataAgreementDialog;
import com.velnenor.androidapp.diagnostics.fragments.StartPageFragment;
import com.velnenor.androidapp.diagnostics.listeners.OnDataAgreementDialogCloseListener;
import com.velnenor.androidapp.diagnostics.utilities.CTA;

public class AbstractDiagnosticsActivity extends FragmentActivity implements OnDataAgreementDialogCloseListener {
    /**
     * Decided once in onCreate; read by subclasses and by getScreenOrientation.
     */
    private boolean isTabletLayout = false;
    private DataAgreementDialog mDataAgreementDialog = null;
    private CTADataAgreementDialog mCTADataAgreementDialog = null;
    /**
     * True from showing a dialog until a close is reported through onDataAgreementClose.
     */
    private boolean isSendingDataAgreementDialogVisible = false;

    protected void onCreate(Bundle savedInstanceState) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Pixels divided by dots per inch give inches; e.g. 1080x1920 at 480 dpi is 2.25 by 4.0
        // inches, a diagonal of about 4.59, so portrait, while 1600x2560 at 320 dpi is 5 by 8,
        // about 9.43, so landscape.
        float widthInches = metrics.widthPixels / metrics.xdpi;
        float heightInches = metrics.heightPixels / metrics.ydpi;
        double screenSize = Math.sqrt(Math.pow(widthInches, 2.0d) + Math.pow(heightInches, 2.0d));
        if (screenSize < 7.5d) {
            this.isTabletLayout = false;
        } else {
            this.isTabletLayout = true;
        }
        // Orientation is requested before super.onCreate.
        if (isTabletLayout()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
    }

    public boolean isTabletLayout() {
        return this.isTabletLayout;
    }

    /**
     * Translates the current display rotation into a requested-orientation constant. Tablets are
     * taken to be landscape at rotation 0. Unknown rotations fall back to portrait.
     */
    public int getScreenOrientation() {
        // Each tablet case equals the phone case one quarter turn further; e.g. at ROTATION_90 a
        // phone gives landscape, while a tablet gives reverse portrait, the phone's ROTATION_180
        // value.
        int orientation;
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                if (this.isTabletLayout) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
                return orientation;
            case Surface.ROTATION_90:
                if (this.isTabletLayout) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
                return orientation;
            case Surface.ROTATION_180:
                if (this.isTabletLayout) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                return orientation;
            case Surface.ROTATION_270:
                if (this.isTabletLayout) {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else {
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
                return orientation;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

    public void setIsSendingDataAgreementDialogVisible(boolean isVisible) {
        this.isSendingDataAgreementDialogVisible = isVisible;
    }

    /**
     * Reads the same flag as getIsSendingDataAgreementDialogVisible; both names return it.
     */
    public boolean isSendingDataAgreementDialogVisible() {
        return getIsSendingDataAgreementDialogVisible();
    }

    public void showAbout() {
        Intent intent = new Intent(this, DetailViewActivity.class);
        // DetailViewActivity maps this id to its about help screen.
        intent.putExtra("viewToDisplay", R.id.menu_about);
        startActivity(intent);
    }

    public void showSendingDataAgreementDialog(boolean startFromOptionsMenu) {
        // The stored agreement only suppresses the dialog when it is not requested from the
        // options menu; an options-menu request shows it even after agreement.
        SharedPreferences preferences = getSharedPreferences("prefs", MODE_PRIVATE);
        boolean userAgreed = preferences.getBoolean("userAgreedToSendData", false);
        if (startFromOptionsMenu || !userAgreed) {
            FragmentManager fragManager = getFragmentManager();
            FragmentTransaction ft = fragManager.beginTransaction();
            Bundle arg = new Bundle();
            arg.putBoolean("startFromOptionsMenu", startFromOptionsMenu);
            CTA cta = CTA.getInstance(this);
            // Both variants use the same fragment tag and receive the same startFromOptionsMenu
            // argument; the standard one also gets the flag through newInstance.
            if (cta.showCTADialog()) {
                this.mCTADataAgreementDialog = CTADataAgreementDialog.newInstance();
                this.mCTADataAgreementDialog.setArguments(arg);
                this.mCTADataAgreementDialog.show(ft, "dataAgreementDialog");
                this.mCTADataAgreementDialog.setCTADataAgreementDialogCloseListener(this);
            } else {
                this.mDataAgreementDialog = DataAgreementDialog.newInstance(startFromOptionsMenu);
                this.mDataAgreementDialog.setArguments(arg);
                this.mDataAgreementDialog.show(ft, "dataAgreementDialog");
                this.mDataAgreementDialog.setDataAgreementDialogCloseListener(this);
            }
            // Set for whichever dialog was shown; onDataAgreementClose clears it.
            setIsSendingDataAgreementDialogVisible(true);
        }
    }

    /**
     * Redirects close callbacks of the dialogs this activity created to the start page; a variant
     * never shown is still null and is skipped.
     */
    public void setDataAgreementDialogCloseListener(StartPageFragment startPageFragment) {
        if (this.mDataAgreementDialog != null) {
            this.mDataAgreementDialog.setDataAgreementDialogCloseListener(startPageFragment);
        }
        if (this.mCTADataAgreementDialog != null) {
            this.mCTADataAgreementDialog.setCTADataAgreementDialogCloseListener(startPageFragment);
        }
    }

    @Override
    public void onDataAgreementClose() {
        setIsSendingDataAgreementDialogVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only contact us is handled here, and the item still goes to super, whose result is
        // returned.
        if (item.getItemId() == R.id.options_contact_us) {
            Intent intent = new Intent(this, DetailViewActivity.class);
            intent.putExtra("viewToDisplay", R.id.options_contact_us);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean getIsSendingDataAgreementDialogVisible() {
        return this.isSendingDataAgreementDialogVisible;
    }
}
