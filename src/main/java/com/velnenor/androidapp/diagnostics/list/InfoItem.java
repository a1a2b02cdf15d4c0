package com.velnenor.androidapp.diagnostics.list;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.utilities.analytics.GaGtmUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Class to store the properties of Infoitems in the datastructure for the list
 */
public class InfoItem {

    private static final String LOG_TAG = "InfoItem";

    /**
     * The item type picks how setViewData fills the view. Any other value leaves the view
     * untouched and only logs an error.
     */
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_DETAIL = 2;

    private String mName;
    private String mPackageName;
    private ArrayList<Long> mTimeList;
    private int mItemType;
    private int mStatus;
    private boolean mIsAppCrash;
    private boolean mIsDeletableApp;

    /**
     * Creates a new InfoItem to be used in List
     *
     * @param name to be displayed
     * @param packageName of the app, used for uninstall link
     * @param itemType, derrived from status, whether head or only item
     * @param status, to visualize whether app crashed or not
     * @param timeList, the actual values to be visualized
     * @param isAppCrash, visualize whether it is crash or Non Responding
     * @param isDeletableApp, whether this app can be uninstalled or not
     */
    public InfoItem(String name, String packageName, int status,
            int itemType, ArrayList<Long> timeList, boolean isAppCrash, boolean isDeletableApp) {
        mName = name;
        mItemType = itemType;
        mStatus = status;
        mTimeList = timeList;
        mPackageName = packageName;
        mIsAppCrash = isAppCrash;
        mIsDeletableApp = isDeletableApp;
    }

    /**
     * Retrieve methods for the different properties
     */
    public String getName() {
        return mName;
    }

    public int getNumberOfIncidents() {
        // A null time list counts as zero incidents. makeDetail reads the list without this check,
        // so a detail item needs a non-null list.
        return (mTimeList != null) ? mTimeList.size() : 0;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public boolean getIsDeletableApp() {
        return mIsDeletableApp;
    }

    /**
     * Makes visual item according to type
     */
    public View setViewData(View view) {

        // An unsupported type returns the view unchanged.
        switch (mItemType) {
            case TYPE_ITEM:
                view = makeItem(view);
                break;
            case TYPE_DETAIL:
                view = makeDetail(view);
                break;
            default:
                Log.e(LOG_TAG, "Unsupported list type");
                break;
        }
        return view;
    }

    /**
     * Makes visual head and item view with exclamation mark
     * - used as heading in a list
     *
     * @param view to fill with values
     * @return view to display
     */
    private View makeDetail(View view) {
        TextView name = (TextView)view.findViewById(R.id.listName);
        TextView infoText = (TextView)view.findViewById(R.id.infoText);
        LinearLayout detailSection = (LinearLayout)view.findViewById(R.id.infoItemList);

        // Detail items are not index based (no number associated with the line item),
        // but have an exclamation mark to indicate bad status
        view.findViewById(R.id.infoItemSection).setVisibility(View.GONE);

        // Display list name with sub list count in parentheses.
        name.setText(mName + " (" + mTimeList.size() + ")");

        // Status 0 means bad status and shows a bold red exclamation mark. Any other value shows
        // the OK string and never makes the name clickable.
        if (mStatus == 0) {
            infoText.setText("!  ");
            infoText.setTextColor(Color.RED);
            infoText.setTypeface(null, Typeface.BOLD);
            // Only apps that can be found can be uninstalled, and thus be "clickable"
            if (isPackageExisted(view.getContext(), mPackageName)) {
                name.setClickable(true);
                name.setFocusable(true);
                name.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // A new dialog is built on every click, so the analytics view in
                        // createDialog is pushed once per click.
                        Dialog dialog = createDialog(view.getContext());
                        dialog.show();
                    }
                });
            }

        } else {
            infoText.setText(view.getResources().getString(R.string.ok));
        }

        // Display the list items
        Calendar cal = GregorianCalendar.getInstance();

        // Each timestamp appends a row to whatever detailSection already holds. A reused view must
        // therefore arrive with an empty section, or rows repeat.
        for (Long time : mTimeList) {
            // Times are epoch milliseconds. A null element fails on unboxing.
            cal.setTimeInMillis(time);
            View row = View.inflate(view.getContext(), R.layout.system_reboots_restarts_item, null);

            TextView date = (TextView)row.findViewById(R.id.date);

            // Formatted with the default locale and time zone.
            date.setText(DateFormat.getDateTimeInstance().format(cal.getTime()));
            detailSection.addView(row);
        }

        return view;
    }

    /**
     * Makes visual item view with only name
     * - no time list is set for this kind of list-item
     *
     * @param view to fill with values
     * @return view to display
     */
    private View makeItem(View view) {
        TextView name = (TextView)view.findViewById(R.id.itemName);

        // Plain items show only the name in itemName. The time list and its divider are hidden.
        view.findViewById(R.id.infoItemList).setVisibility(View.GONE);
        view.findViewById(R.id.dividerInfoItemList).setVisibility(View.GONE);

        name.setText(mName);

        return view;
    }

    /**
     * Title, message and analytics label all follow mIsAppCrash: crash texts when true,
     * not-responding texts otherwise.
     */
    private AlertDialog createDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Pick the correct title and message
        if (mIsAppCrash) {
            builder.setTitle(context.getString(R.string.crashing_application_title));
            builder.setMessage(context.getString(R.string.crashing_application_message));
            GaGtmUtils.pushAppView(context.getApplicationContext(), "InfoItem dialog: "
                    + context.getString(R.string.crashing_application_title));
        } else {
            builder.setTitle(context.getString(R.string.application_not_responding_title));
            builder.setMessage(context.getString(R.string.application_not_responding_message));
            GaGtmUtils.pushAppView(context.getApplicationContext(), "InfoItem dialog: "
                    + context.getString(R.string.application_not_responding_title));
        }

        builder.setPositiveButton(context.getString(R.string.settings),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        try {

                            GaGtmUtils.pushEvent(context.getApplicationContext(),
                                    "Xperia Diagnostics", "Crashing application dialog",
                                    "To Settings performed", null);
                            // ACTION_DELETE with a package URI asks the system to uninstall that
                            // package. If no activity handles it, the manage-applications settings
                            // list opens instead.
                            Intent intent = new Intent(Intent.ACTION_DELETE);
                            intent.setData(Uri.parse("package:" + mPackageName));
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {

                            GaGtmUtils.pushEvent(context.getApplicationContext(),
                                    "Xperia Diagnostics", "Crashing application dialog",
                                    "To Settings failed performed", null);
                            // Fall back to the list of applications in settings.
                            Intent i = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            context.startActivity(i);
                        }
                        // Runs after either branch, so the dialog closes whether the uninstall
                        // screen or settings opened.
                        dialog.dismiss();
                    }
                });

        // Cancel only records an analytics event and closes the dialog.
        builder.setNeutralButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        GaGtmUtils.pushEvent(context.getApplicationContext(), "Xperia Diagnostics",
                                "Crashing application dialog", "To settings cancelled", null);
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    /**
     * Check whether the provided app is still installed.
     *
     * @param context of application
     * @param targetPackage to look for
     * @return true if found, false otherwise
     */
    public boolean isPackageExisted(Context context, String targetPackage) {
        // Flag 0 requests no extra metadata. The match is exact, and a null target never matches,
        // so it returns false.
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage))
                return true;
        }
        return false;
    }
}
