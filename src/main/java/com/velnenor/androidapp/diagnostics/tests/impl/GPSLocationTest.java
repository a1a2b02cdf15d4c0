/*
 * Checks the GPS receiver by waiting for a satellite fix. onResume starts the spinning wheel and
 * then either asks the user through a dialog to enable location, or registers this object for GPS
 * location updates and status events. As soon as a status report shows at least one satellite used
 * in a fix, onGpsStatusChanged shows the passed result and a Next button that clicks the hosting
 * activity's testOk view. When the test ends by timeout with no stored location, onTestEnded shows
 * the failure text and a Next button wired to testFailed. onPause and onTestEnded both unregister
 * the listeners and clear the stored location.
 */
package com.velnenor.androidapp.diagnostics.tests.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.tests.AbstractTest;
import com.velnenor.androidapp.diagnostics.tests.TestResources;
import com.velnenor.androidapp.diagnostics.utilities.Colorize;
import com.velnenor.androidapp.diagnostics.views.ProgressWheel;

import java.util.Iterator;

/**
 * This {@link Test} will test if the gps module works or not.
 *
 */
public class GPSLocationTest extends AbstractTest implements LocationListener, GpsStatus.Listener{

    private ProgressWheel mProgressWheel;

    private TextView mText1TextView;
    private TextView mText2TextView;

    private LocationManager mLocationManager;
    /**
     * Last location delivered by onLocationChanged. It is reset to null whenever the listeners are
     * removed, and onTestEnded checks it to decide on the timeout failure message.
     */
    private Location mLocation;

    /**
     * Passed back into getGpsStatus on each satellite report, so the status object is filled in
     * place after the first call.
     */
    private GpsStatus mGpsStatus = null;

    private LinearLayout mNextLayout;
    private Button mNextButton;
    private LinearLayout mButtonBar;


    private View mButtonPositive;
    private View mButtonNegative;
    private AlertDialog gpsWarningDialog;
    /**
     * Kept from bindView because onTestEnded and onGpsStatusChanged need strings but receive no
     * context.
     */
    private Context mContext;

    /**
     * Constructor for the GPS location test.
     *
     * @param parent
     *        the activity hosting the test
     */
    protected GPSLocationTest(DetailViewActivity parent, TestResources testResources) {
        super(parent, testResources);

    }

    @Override
    public boolean isOneView() {
        return true;
    }

    @Override
    public boolean showTestNameInMainFragment() {
        return true;
    }

    @Override
    public int getTestContentViewResourceId(Context context) {
        return R.layout.test_default_progress;
    }

    @Override
    public void bindView(Context context, View view) {
        mContext = context;
        super.bindView(context, view);

        mProgressWheel = (ProgressWheel) view.findViewById(R.id.progressBar);

        mProgressWheel.setSrcImageId(R.drawable.gps_multilayer_large);
        mProgressWheel.setBarColor(Colorize.getAccentColor(mParentActivity));
        mProgressWheel.setColorized(false);

        mText1TextView = (TextView) view.findViewById(R.id.testText1TextView);
        mText2TextView = (TextView) view.findViewById(R.id.testText2TextView);

        mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        mNextLayout = (LinearLayout) mParentActivity.findViewById(R.id.testDisplayButtonBar);
        mNextButton = (Button) mParentActivity.findViewById(R.id.testButtonNext);

        mButtonBar = (LinearLayout) mParentActivity.findViewById(R.id.buttonBar);

        mButtonPositive = mParentActivity.findViewById(R.id.testOk);
        mButtonNegative = mParentActivity.findViewById(R.id.testFailed);

        // The activity's normal button bar is hidden; this test offers its own Next button
        // instead, shown only once a result is known.
        mButtonBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void resetTest() {
        // Cannot reset this test
    }

    @Override
    public void onResume(Context context, long time) {

        mProgressWheel.setVisibility(View.VISIBLE);
        mProgressWheel.setColorized(false);
        mProgressWheel.invalidate();

        // The wheel keeps spinning until a satellite fix, the end of the test or a pause stops it.
        mProgressWheel.setDelayMillis(75);
        mProgressWheel.spin();

        mText1TextView.setText(R.string.starting_gps);
        mText2TextView.setText("");

        // Next stays hidden while waiting, so the user cannot move on before a result.
        mNextLayout.setVisibility(View.INVISIBLE);

        // The dialog is built when there is no location manager, or when GPS is disabled and no
        // earlier warning dialog is still on screen. In every other case updates are requested
        // with zero minimum time and distance, so every GPS update is delivered.
        if(mLocationManager == null ||
                (!(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        || (gpsWarningDialog != null && gpsWarningDialog.isShowing())))){
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mParentActivity);
            dialogBuilder.setTitle(R.string.request_location_header);
            dialogBuilder.setMessage(R.string.request_location_info);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(mParentActivity.getString(R.string.settings),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                            mParentActivity.startActivity(myIntent);
                        }
                    });
            dialogBuilder.setNegativeButton(mParentActivity.getString(R.string.ignore),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Ignoring the request counts as a failure, by clicking the activity's
                            // testFailed view.
                            mButtonNegative.performClick();
                        }
                    });
            gpsWarningDialog = dialogBuilder.create();
            gpsWarningDialog.show();
        } else {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    0, 0, this);

            mLocationManager.addGpsStatusListener(this);
        }
        super.onResume(context, time);

    }

    @Override
    public void onPause() {
        if(mLocationManager != null){
            mLocationManager.removeGpsStatusListener(this);
            mLocationManager.removeUpdates(this);
            // Passing null clears mLocation, so a location from before the pause cannot affect a
            // later outcome.
            onLocationChanged((Location) null);
        }

        mProgressWheel.stopSpinning();
        super.onPause();
    }

    @Override
    protected void onTestEnded(boolean isTimeOut) {
        mProgressWheel.stopSpinning();
        // The failure text appears only when the test timed out without any stored location;
        // otherwise the listeners are still removed but the screen is left unchanged.
        if(isTimeOut && mLocation == null){

            mText1TextView.setText( String.format("%s: %s",
                    mContext.getString(R.string.starting_gps), mContext.getString(R.string.fail)));
            mText2TextView.setText(R.string.test_gps_result_failed);

            mNextLayout.setVisibility(View.VISIBLE);

            mNextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    mButtonNegative.performClick();
                }
            });
        }
        if(mLocationManager != null){
            mLocationManager.removeGpsStatusListener(this);
            mLocationManager.removeUpdates(this);
            onLocationChanged((Location) null);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onGpsStatusChanged(int event) {
        // Only satellite status events are handled; other GPS events fall through the default
        // case.
        switch (event) {
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

                mGpsStatus = mLocationManager.getGpsStatus(mGpsStatus);

                Iterator<GpsSatellite> it = mGpsStatus.getSatellites().iterator();
                int count = 0;

                // Count the satellites used in the current fix
                while (it.hasNext() ) {

                    GpsSatellite satellite = it.next();
                    // A satellite counts only if it took part in the current fix. Eight visible
                    // satellites with three used give a count of 3 and a pass, while eight visible
                    // with none used leave the test waiting.
                    if (satellite.usedInFix()) {
                        count++;
                    }
                }

                if(count > 0){
                    mText1TextView.setText( String.format("%s: %s",
                            mContext.getString(R.string.starting_gps),
                            mContext.getString(R.string.passed)));
                    mText2TextView.setText(R.string.test_gps_result_passed);

                    mNextLayout.setVisibility(View.VISIBLE);
                    mNextButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            mButtonPositive.performClick();
                        }
                    });

                    // On success the wheel is colourized and stopped; the test stays open until
                    // the user taps Next, which clicks the activity's testOk view.
                    mProgressWheel.setColorized(true);
                    mProgressWheel.stopSpinning();
                    mProgressWheel.invalidate();
                }

                break;
            default:
        }
    }

    @Override
    public String getName() {
        return mParentActivity.getResources().getString(R.string.gps);
    }
}
