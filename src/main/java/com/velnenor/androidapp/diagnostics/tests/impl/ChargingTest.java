/*
 * Shows whether a charger is connected and, for AC or USB, which kind. bindView reads the current
 * battery state at once from the sticky ACTION_BATTERY_CHANGED intent. Later battery broadcasts
 * reach onReceive, which uses the same setBatteryData, so the two text lines update while the test
 * is open.
 */
package com.velnenor.androidapp.diagnostics.tests.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.LayerDrawable;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.tests.AbstractTest;
import com.velnenor.androidapp.diagnostics.tests.TestResources;
import com.velnenor.androidapp.diagnostics.utilities.Colorize;

/**
 * Class for completing a charging test.
 */
public class ChargingTest extends AbstractTest {
    private TextView mText1TextView;
    private TextView mText2TextView;
    private ImageView mTypeImage;

    protected ChargingTest(DetailViewActivity parent, TestResources resources) {
        super(parent, resources);
    }

    @Override
    public int getTestContentViewResourceId(Context context) {
        return R.layout.test_default;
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
    public void bindView(Context context, View view) {
        super.bindView(context, view);
        
        mTypeImage = (ImageView)view.findViewById(R.id.testTypeImage);
        // The cast requires the charging drawable resource to be a layer list.
        mTypeImage.setImageDrawable(Colorize.colorizeBackground((LayerDrawable) mParentActivity.getResources().getDrawable(R.drawable.charging_multilayer_large), mParentActivity));
        mText1TextView = (TextView)view.findViewById(R.id.testText1TextView);
        mText2TextView = (TextView)view.findViewById(R.id.testText2TextView);

        // Registering a null receiver registers nothing and returns the last sticky
        // ACTION_BATTERY_CHANGED intent, giving the current state without waiting for a broadcast.
        Intent batteryStatus = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        setBatteryData(batteryStatus);
    }

    @Override
    public IntentFilter broadcastsWantedFilter() {
        // Same action as the sticky read in bindView, so each later battery change is passed to
        // setBatteryData.
        return new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        setBatteryData(intent);
    }

    private void setBatteryData(Intent batteryStatus) {
        // Is a charger plugged in?
        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        // Guards against a broadcast arriving before bindView has found the views. mText2TextView
        // is set in the same bindView call, so it is not checked separately.
        if (mText1TextView != null) {
            // Any positive plug value counts as charging, but only AC and USB set the second line;
            // other values, such as wireless, leave it unchanged.
            if (chargePlug > 0) {
                mText1TextView.setText(mParentActivity.getResources().getString(R.string.charging_detected));
                if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC) {
                    mText2TextView.setText(mParentActivity.getResources().getString(R.string.charging_from_a_socket));
                }
                else if (chargePlug == BatteryManager.BATTERY_PLUGGED_USB) {
                    mText2TextView.setText(mParentActivity.getResources().getString(R.string.charging_from_usb));
                }
            } else {
                mText1TextView.setText(mParentActivity.getResources().getString(R.string.connect_a_charger));
                mText2TextView.setText(mParentActivity.getResources().getString(R.string.is_charging_detected));
            }
        }
    }

    @Override
    public String getName() {
        return mParentActivity.getResources().getString(R.string.test_displayname_charging);
    }
}
