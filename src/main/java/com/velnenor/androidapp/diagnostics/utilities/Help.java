/*
 * Opens help for a numbered topic, either through an external app that handles a help URI or
 * through the app's own detail screen. getHelp first maps the topic code to a category and topic
 * string held in two fields. It logs an analytics event with them, builds the URI from them, and
 * asks the package manager whether any activity can handle it. If none can, it starts
 * DetailViewActivity with the topic code, whether an IMEI is available and the IDD flag from
 * AnalysisManager. The fields are overwritten on each call, so one instance should not serve two
 * concurrent calls.
 */
package com.velnenor.androidapp.diagnostics.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.velnenor.androidapp.diagnostics.DetailViewActivity;
import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.analysis.AnalysisManager;
import com.velnenor.androidapp.diagnostics.utilities.analytics.GaGtmUtils;

import java.util.List;

public class Help {

    /**
     * Written only by setCategoryAndTopic and read afterwards by the analytics event and
     * createHelpIntent, so that method must run first.
     */
    private String mCategory;
    private String mTopic;

    public void getHelp(Context context, int helpTopic, Fragment fragment) {

        // runningOnTablet returns false for any fragment, so the analytics text always reports
        // isTablet = false.
        boolean isTablet = runningOnTablet(fragment);

        setCategoryAndTopic(context, helpTopic, isTablet);

        GaGtmUtils.pushEvent(context.getApplicationContext(), "Xperia Diagnostics", "opening help", "Category = " + mCategory +
                ", Topic = " + mTopic + ", isTablet = " + isTablet, null);

        Intent intent = createHelpIntent();
        if (checkIfReceiverExist(intent, context)) { // Device has a support app that handles the help intent
            GaGtmUtils.pushAppView(context.getApplicationContext(), "com.velnenor.helpapp");
            context.startActivity(intent);
        } else { // No support app found, show the internal help
            GaGtmUtils.pushAppView(context.getApplicationContext(), "HelpFragment");
            boolean isScreenSizeTablet = false;
            showInternalHelp(helpTopic, fragment, isTablet, isScreenSizeTablet, hasImei(context),
                    AnalysisManager.getInstance(context).getIddAvailable(), context);
        }
    }

    private Intent createHelpIntent() {
        Intent intent = new Intent();
        String resourceRequest = "support";
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("help");
        builder.authority("com.velnenor.helpapp");
        builder.appendPath(resourceRequest);
        builder.appendQueryParameter("category", mCategory);
        builder.appendQueryParameter("topic", mTopic);
        intent.setData(builder.build());
        return intent;
    }

    private void setCategoryAndTopic(Context context, int helpTopic, boolean isTablet) {
        // Topic codes without a case here, such as HELP_ABOUT_MAIN_PAGE or
        // HELP_ABOUT_RADIO_RECEPTION, leave both fields empty in the URI and the event text.
        switch (helpTopic) {
            case Constants.HELP_ABOUT_SYSTEM_REBOOTS_RESTARTS:
                mCategory = "diagnostics";
                mTopic = "systemRestarts";
                break;
            case Constants.HELP_ABOUT_SUB_SYSTEM_RESTARTS:
                mCategory = "diagnostics";
                mTopic = "subsystemRestarts";
                break;
            case Constants.HELP_ABOUT_DROPPED_CALLS:
                mCategory = "diagnostics";
                mTopic = "droppedCalls";
                break;
            case Constants.HELP_ABOUT_APPLICATION_CRASHES_DETAIL:
                mCategory = "diagnostics";
                mTopic = "applicationCrashes";
                break;
            case Constants.HELP_ABOUT_APPLICATION_NOT_RESPONDING_DETAIL:
                mCategory = "diagnostics";
                mTopic = "applicationNotResponding";
                break;
            case Constants.HELP_ABOUT_TEST_PHONE:
                mCategory = "diagnostics";
                mTopic = "testDevice";
                break;
            case Constants.HELP_ABOUT_PHONE_FACTS:
                mCategory = "diagnostics";
                // The device-facts topic alone depends on device state: Utilities.getIsMcc234
                // chooses between two topic strings.
                if (Utilities.getIsMcc234(context))
                    mTopic = "deviceFactsMcc234";
                else
                    mTopic = "deviceFacts";
                break;
            case Constants.HELP_ABOUT_TEST_RESULTS:
                mCategory = "diagnostics";
                mTopic = "testResult";
                break;
            case Constants.HELP_ABOUT_START_PAGE:
                mCategory = "diagnostics";
                mTopic = "startPage";
                break;
            default:
                mCategory = "";
                mTopic = "";
                break;
        }
    }

    private boolean runningOnTablet(Fragment fragment) {
        return false;
    }

    private void showInternalHelp(int helpTopic, Fragment fragment, boolean isTabletLayout, boolean isScreenSizeTablet, boolean hasIMEI, boolean hasIDD, Context context) {
        // Opens the in-app help view for the given topic
        Intent intent = new Intent(context, DetailViewActivity.class);
        // Each literal key equals a Constants.EXTRA_ARGUMENT_ value, and R.id.menu_help tells the
        // detail screen which view to show.
        intent.putExtra("viewToDisplay", R.id.menu_help);
        intent.putExtra("helpTopic", helpTopic);
        intent.putExtra("hasIMEI", hasIMEI);
        intent.putExtra("hasIDD", hasIDD);
        context.startActivity(intent);

    }

    /**
     * true when at least one activity resolves the help URI; flags 0 apply no extra filtering.
     */
    private boolean checkIfReceiverExist(Intent intent, Context context) {
        PackageManager mgr = context.getPackageManager();
        List<ResolveInfo> list = mgr.queryIntentActivities(intent, 0);
        return list.size() > 0;
    }

    private boolean hasImei(Context context) {
        // An IMEI counts as present whenever Utilities.getImeiNumber returns anything non-null.
        return Utilities.getImeiNumber(context) != null;
    }

}
