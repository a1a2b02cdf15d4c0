package com.velnenor.androidapp.diagnostics.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.list.InfoItem;

import java.util.List;

/**
 * Class that inflates ApplicationCrashAnrList view and enables user investigation of crashing or
 * anring of app.
 *
 */
public class ApplicationCrashAnrDetailListAdapter extends ArrayAdapter<InfoItem> {

    /**
     * getView inflates the row itself, so this layout id is only what ArrayAdapter's own default
     * views would use.
     */
    public ApplicationCrashAnrDetailListAdapter(Context context) {
        super(context, R.layout.application_crash_anr_detail_list_item);
    }

    /**
     * Adds a range of info items to the list adapter.
     *
     * @param infoItems
     *            The info items range to add
     */
    public void addRange(List<InfoItem> infoItems) {
        // Existing rows are dropped first, so each call replaces the list rather than appending to
        // it. An empty list leaves the adapter empty.
        clear();
        // Adds all info items to the current list adapter.
        for (InfoItem infoItem : infoItems) {
            add(infoItem);
        }
        // Updates the user interface
        notifyDataSetChanged();
    }

    /**
     * Determines the enabled state.
     *
     * @param position
     *            The item to check for
     * @return Always returns false, since there is no task business behind this list item.
     */
    @Override
    public boolean isEnabled(int position) {
        // Rows as a whole never take selection or clicks. The action image still gets taps through
        // its own listener.
        return false;
    }

    /**
     * Get a application icon
     * @param context The context used to reach the package manager
     * @param applicationPackageName The package name of the application that is requested
     * @return The drawable image for the application
     */
    private Drawable getApplicationIcon(final Context context,
            final String applicationPackageName) {
        final PackageManager pm = context.getPackageManager();
        Drawable appIcon = null;
        try {
            // NameNotFoundException is thrown when the package is not installed on the device, for
            // example an app removed after its incidents were recorded. The method then returns
            // null.
            appIcon = pm.getApplicationIcon(applicationPackageName);
        } catch (NameNotFoundException e) {
            // Just don't add a icon then
        }

        return appIcon;
    }

    /**
     * Prints information about the current info test to UI
     *
     * @param position
     *            The list item position
     * @param convertView
     *            The view to add the information to
     * @param parent
     *            The parent view associated with this view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the icon, image and listener of the item it showed before, so every
        // branch below sets all of them again.
        View view = convertView;
        if (view == null) {
            view = View.inflate(parent.getContext(),
                    R.layout.application_crash_anr_detail_list_item, null);
        }

        ImageView applicationIcon = (ImageView) view.findViewById(R.id.applicationIcon);
        TextView applicationName = (TextView) view.findViewById(R.id.applicationName);
        TextView applicationNumberOfIncidents = (TextView) view
                .findViewById(R.id.numberOfIncidents);
        final ImageView applicationActionImage = (ImageView) view
                .findViewById(R.id.applicationActionImage);

        // If the item is null, the recycled row is returned unchanged and still shows its previous
        // content.
        final InfoItem item = super.getItem(position);
        if (null != item) {
            applicationName.setText(item.getName());
            applicationNumberOfIncidents.setText(view.getResources().getString(
                    R.string.x_incidents, item.getNumberOfIncidents()));

            // Displays a icon (if found) for each processed crashing or anring app
            Drawable appIcon = getApplicationIcon(view.getContext(), item.getPackageName());
            if (appIcon != null) {
                applicationIcon.setImageDrawable(appIcon);
                applicationIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so the name stays in the same
                // column on rows with no icon.
                applicationIcon.setVisibility(View.INVISIBLE);
            }

            // Displays a trash icon for user deletable apps or a dialog info icon for non
            // deletable system apps.
            if (item.getIsDeletableApp()) {
                applicationActionImage.setImageDrawable(view.getResources().getDrawable(
                        R.drawable.trashcan));
                applicationActionImage.setClickable(true);
                // The listener captures this row's item and is replaced on every bind, so a
                // recycled row never acts on a previous package.
                applicationActionImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ask the system to uninstall the app.
                        Intent intent = new Intent(Intent.ACTION_DELETE);
                        // ACTION_DELETE takes a "package:" URI, for example
                        // "package:com.example.app". The system then asks the user to confirm the
                        // uninstall.
                        intent.setData(Uri.parse("package:" + item.getPackageName()));
                        v.getContext().startActivity(intent);
                    }
                });
            } else {
                applicationActionImage.setImageDrawable(view.getResources().getDrawable(
                        R.drawable.menu_info_details));
                applicationActionImage.setClickable(true);
                applicationActionImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder adb = new AlertDialog.Builder(v.getContext());
                        adb.setTitle(item.getName());
                        adb.setMessage(v.getContext().getString(
                                R.string.info_message_about_system_app));

                        adb.setNeutralButton(v.getContext().getString(R.string.close),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // The button only needs to exist; AlertDialog closes
                                        // itself when any of its buttons is pressed.
                                        return;
                                    }
                                });

                        adb.show();
                    }
                });
            }
        }
        return view;
    }
}
