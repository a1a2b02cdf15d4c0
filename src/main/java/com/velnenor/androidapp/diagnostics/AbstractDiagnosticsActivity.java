package com.velnenor.androidapp.diagnostics;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;

import com.velnenor.androidapp.diagnostics.fragments.CTADataAgreementDialog;
import com.velnenor.androidapp.diagnostics.fragments.DataAgreementDialog;
import com.velnenor.androidapp.diagnostics.fragments.StartPageFragment;
import com.velnenor.androidapp.diagnostics.listeners.OnDataAgreementDialogCloseListener;
import com.velnenor.androidapp.diagnostics.utilities.CTA;

/**
 * Base activity that chooses between a tablet and a phone layout from the physical screen
 * diagonal. It also tracks whether the data-agreement dialog is showing.
 */
public class AbstractDiagnosticsActivity extends FragmentActivity implements OnDataAgreementDialogCloseListener {
    private boolean isTabletLayout = false;
    private DataAgreementDialog mDataAgreementDialog = null;
    private CTADataAgreementDialog mCTADataAgreementDialog = null;
    private boolean isSendingDataAgreementDialogVisible = false;

    protected void onCreate(Bundle arg0) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Pixels divided by dots per inch gives inches. For example, 1080 px / 443 dpi ≈ 2.44 and
        // 1920 / 443 ≈ 4.33, so the diagonal ≈ 4.97 inches, which counts as a phone.
        float widthDp = metrics.widthPixels / metrics.xdpi;
        float heightDp = metrics.heightPixels / metrics.ydpi;
        double screenSize = Math.sqrt(Math.pow(widthDp, 2.0d) + Math.pow(heightDp, 2.0d));
        // Diagonals of 7.5 inches or more are treated as tablets.
        if (screenSize < 7.5d) {
            this.isTabletLayout = false;
        } else {
            this.isTabletLayout = true;
        }
        // Orientation is requested before super.onCreate. 0 is landscape and 1 is portrait in
        // ActivityInfo terms.
        if (isTabletLayout()) {
            setRequestedOrientation(0);
        } else {
            setRequestedOrientation(1);
        }
        super.onCreate(arg0);
    }

    public boolean isTabletLayout() {
        return this.isTabletLayout;
    }

    /**
     * Translates the current display rotation into a requested-orientation constant (8 = reverse
     * landscape, 9 = reverse portrait). Tablets are taken to be landscape at rotation 0. Unknown
     * rotations fall back to portrait.
     */
    public int getScreenOrientation() {
        int orientation;
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case 0:
                if (this.isTabletLayout) {
                    orientation = 0;
                } else {
                    orientation = 1;
                }
                return orientation;
            case 1:
                if (this.isTabletLayout) {
                    orientation = 9;
                } else {
                    orientation = 0;
                }
                return orientation;
            case 2:
                if (this.isTabletLayout) {
                    orientation = 8;
                } else {
                    orientation = 9;
                }
                return orientation;
            case 3:
                if (this.isTabletLayout) {
                    orientation = 1;
                } else {
                    orientation = 8;
                }
                return orientation;
            default:
                return 1;
        }
    }

    public void setIsSendingDataAgreementDialogVisible(boolean isVisible) {
        this.isSendingDataAgreementDialogVisible = isVisible;
    }

    public boolean isSendingDataAgreementDialogVisible() {
        return getIsSendingDataAgreementDialogVisible();
    }

    public void showAbout() {
        Intent intent = new Intent(this, DetailViewActivity.class);
        intent.putExtra("viewToDisplay", R.id.menu_about);
        startActivity(intent);
    }

    /**
     * Shown whenever opened from the options menu. Otherwise it appears only until the user has
     * agreed, as stored under "userAgreedToSendData" in "prefs". Both dialog variants share the
     * same fragment tag.
     */
    public void showSendingDataAgreementDialog(boolean startFromOptionsMenu) {
        SharedPreferences preferences = getSharedPreferences("prefs", 0);
        boolean userAgreed = preferences.getBoolean("userAgreedToSendData", false);
        if (startFromOptionsMenu || !userAgreed) {
            FragmentManager fragManager = getFragmentManager();
            FragmentTransaction ft = fragManager.beginTransaction();
            Bundle arg = new Bundle();
            arg.putBoolean("startFromOptionsMenu", startFromOptionsMenu);
            CTA cta = CTA.getInstance(this);
            if (cta.showCTADialog()) {
                this.mCTADataAgreementDialog = CTADataAgreementDialog.newInstance();
                this.mCTADataAgreementDialog.setArguments(arg);
                this.mCTADataAgreementDialog.show(ft, "dataAgreementDialog");
                // The activity becomes the close listener, so onDataAgreementClose clears the
                // visibility flag.
                this.mCTADataAgreementDialog.setCTADataAgreementDialogCloseListener(this);
            } else {
                this.mDataAgreementDialog = DataAgreementDialog.newInstance(startFromOptionsMenu);
                this.mDataAgreementDialog.setArguments(arg);
                this.mDataAgreementDialog.show(ft, "dataAgreementDialog");
                this.mDataAgreementDialog.setDataAgreementDialogCloseListener(this);
            }
            setIsSendingDataAgreementDialogVisible(true);
        }
    }

    /**
     * Replaces this activity as the close listener on whichever dialog was last created, so close
     * callbacks go to the fragment instead.
     */
    public void setDataAgreementDialogCloseListener(StartPageFragment startPageFragment) {
        if (this.mDataAgreementDialog != null) {
            this.mDataAgreementDialog.setDataAgreementDialogCloseListener(startPageFragment);
        }
        if (this.mCTADataAgreementDialog != null) {
            this.mCTADataAgreementDialog.setCTADataAgreementDialogCloseListener(startPageFragment);
        }
    }

    @Override // com.velnenor.androidapp.diagnostics.listeners.OnDataAgreementDialogCloseListener
    public void onDataAgreementClose() {
        setIsSendingDataAgreementDialogVisible(false);
    }

    @Override // android.app.Activity
    public boolean onOptionsItemSelected(MenuItem item) {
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
