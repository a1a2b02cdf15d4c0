/*
 * Binds StartFact items into one recycled row layout that holds four alternative sections: device
 * summary, plain fact, software update and memory usage. getView compares the item's type with
 * integer resources, shows the matching section and hides the other three. The software-update and
 * memory sections are filled by two private helpers. Both helpers attach the listener stored by
 * setOnStartPageButtonClickListener while they bind, so the listener should be set before rows are
 * bound. isEnabled takes clickability from each item, and addRange appends items and notifies once
 * at the end.
 */
package com.velnenor.androidapp.diagnostics.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.content.DeviceSummaryFact;
import com.velnenor.androidapp.diagnostics.content.MemoryFact;
import com.velnenor.androidapp.diagnostics.content.PhoneFact;
import com.velnenor.androidapp.diagnostics.content.SoftwareAvailableFact;
import com.velnenor.androidapp.diagnostics.content.StartFact;

import java.util.List;

/**
 * ListAdapter for the StartPage
 */
public class StartPageDeviceFactsListAdapter extends ArrayAdapter<StartFact> {
    /**
     * Shared by the download view, the software-version row and the transfer-data button. It is
     * read only while a row is bound, so rows bound before a listener is set keep the old value
     * until they are bound again.
     */
    private View.OnClickListener onStartPageButtonClickListener;

    /**
     *
     * @param context The context
     */
    public StartPageDeviceFactsListAdapter(Context context) {
        // getView is overridden and inflates this same layout itself.
        super(context, R.layout.device_fact_list_item_extended);
    }

    /**
     * Add a collection to the adapter
     *
     * @param range the items to add
     */
    public void addRange(List<StartFact> range) {
        // An empty list adds nothing but still notifies; a null list throws from the for-each
        // loop.
        for (StartFact fact : range) {
            add(fact);
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows whose fact is not clickable are disabled, so the list ignores taps on them.
        StartFact fact = super.getItem(position);
        return fact.isClickable();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view may have been any of the four kinds, so every branch below sets the
        // visibility of all four sections.
        View deviceFactsView = convertView;

        if (deviceFactsView == null) {
            deviceFactsView = View.inflate(parent.getContext(), R.layout.device_fact_list_item_extended, null);
        }

        // Get the inflated item layout container
        LinearLayout deviceSummaryRow = (LinearLayout) deviceFactsView.findViewById(R.id.device_summary);
        LinearLayout deviceFactRow = (LinearLayout) deviceFactsView.findViewById(R.id.device_fact);
        LinearLayout softwareUpdateRow = (LinearLayout) deviceFactsView.findViewById(R.id.software_update);
        LinearLayout memoryUsageRow = (LinearLayout) deviceFactsView.findViewById(R.id.memory_fact);
        // Get all the references of the inflated layout
        TextView title = (TextView) deviceFactsView.findViewById(R.id.deviceFactFirstRowText);
        TextView detail = (TextView) deviceFactsView.findViewById(R.id.deviceFactSecondRowText);
        ImageView warning = (ImageView) deviceFactsView.findViewById(R.id.deviceFactFirstRowImage);
        TextView collectionTime = (TextView) deviceFactsView.findViewById(R.id.deviceFactResultText);

        Resources res = deviceFactsView.getResources();

        // Fill the layout with the values from the item
        StartFact info = super.getItem(position);

        // With no item or no resources, the view is returned untouched, still showing whatever a
        // recycled row held.
        if (info != null && res != null) {
            // The type is matched against integer resources in order; a type that matches none
            // also leaves the view as it came.
            int itemType = info.getItemType();

            if (itemType == res.getInteger(R.integer.phone_fact_item_type_device_info_summary)) {

                DeviceSummaryFact deviceSummaryFact = info.getDeviceSummaryFact();
                deviceFactRow.setVisibility(View.GONE);
                softwareUpdateRow.setVisibility(View.GONE);
                deviceSummaryRow.setVisibility(View.VISIBLE);
                memoryUsageRow.setVisibility(View.GONE);

                TextView commercialNameAndModel = (TextView) deviceFactsView.findViewById(R.id.commercial_and_model_name);
                commercialNameAndModel.setText(deviceSummaryFact.getCommercialNameAndModel());

                TextView imei = (TextView) deviceFactsView.findViewById(R.id.imei_value);
                String imeiNumber = deviceSummaryFact.getImeiNumber();

                // When the IMEI is null or empty, the idid value is shown and the heading switches
                // to the idid label. For example, an IMEI of "" with idid "X" shows "X" under that
                // label. If idid is also null, value and heading keep what the view already had.
                if (imei != null) {
                    if (imeiNumber == null || imeiNumber.isEmpty()) {
                        String idid = deviceSummaryFact.getIdidNumber();
                        if (idid != null) {
                            imei.setText(idid);
                            TextView imeiHeading = (TextView) deviceFactsView.findViewById(R.id.imei_heading);
                            if (imeiHeading != null) {
                                imeiHeading.setText(R.string.idid);
                            }
                        }
                    } else {
                        imei.setText(imeiNumber);
                    }
                }

                TextView capacity = (TextView) deviceFactsView.findViewById(R.id.capacity_value);

                if (capacity != null) {
                    capacity.setText(deviceSummaryFact.getCapacity());
                }

                TextView data = (TextView) deviceFactsView.findViewById(R.id.data_value);

                if (data != null) {
                    data.setText(deviceSummaryFact.getData());
                }

            } else if (itemType == res.getInteger(R.integer.phone_fact_item_type_software_update_available)) {
                // Set software update visible
                deviceFactRow.setVisibility(View.GONE);
                deviceSummaryRow.setVisibility(View.GONE);
                softwareUpdateRow.setVisibility(View.VISIBLE);
                memoryUsageRow.setVisibility(View.GONE);

                // The helper sets texts, click targets and the download option from the fact's
                // status and update-center flag.
                updateSoftwareUpdateAvailable(deviceFactsView, info.getSoftwareUpdate());

            } else if (itemType == res.getInteger(R.integer.phone_fact_item_type_memory)) {

                deviceFactRow.setVisibility(View.GONE);
                deviceSummaryRow.setVisibility(View.GONE);
                softwareUpdateRow.setVisibility(View.GONE);
                memoryUsageRow.setVisibility(View.VISIBLE);

                // The helper fills the bar and text and adds the warning styling when usage is
                // above the threshold.
                updateMemoryUsage(deviceFactsView, info.getMemoryFact());

            } else if (itemType == res.getInteger(R.integer.phone_fact_item_type_fact)) {
                // Set fact visible
                deviceFactRow.setVisibility(View.VISIBLE);
                deviceSummaryRow.setVisibility(View.GONE);
                softwareUpdateRow.setVisibility(View.GONE);
                memoryUsageRow.setVisibility(View.GONE);

                // Set data
                PhoneFact pf = info.getPhoneFact();

                // With collection time shown, detail carries the fixed "last x days" text
                // formatted with "10", and the fact's value moves to the collectionTime view.
                // Otherwise the value sits in detail and collectionTime is hidden.
                if(pf.showCollectionTime()){
                    collectionTime.setVisibility(View.VISIBLE);
                    detail.setText(deviceFactsView.getResources().getString(R.string.last_x_days,"10"));
                    collectionTime.setText(pf.getValue());
                } else {
                    collectionTime.setVisibility(View.GONE);
                    detail.setText(pf.getValue());
                }
                title.setText(pf.getLabel());
                // Set status image or hide status image
                if (pf.getStatus() == 0) {
                    // A status of 0 counts as a warning. The value turns red in whichever view
                    // holds it: with collection time, collectionTime is red and detail takes the
                    // title's default color, and without it detail is red.
                    warning.setVisibility(View.VISIBLE);
                    if(pf.showCollectionTime()){
                        collectionTime.setTextColor(Color.RED);
                        detail.setTextColor(title.getTextColors().getDefaultColor());
                    } else {
                        detail.setTextColor(Color.RED);
                    }
                } else {
                    // Any other status hides the warning image and returns the value text to the
                    // title's default color.
                    warning.setVisibility(View.GONE);
                    if(pf.showCollectionTime()){
                        // Resets both to the title's default color so a recycled view does not
                        // stay red.
                        collectionTime.setTextColor(title.getTextColors().getDefaultColor());
                        detail.setTextColor(title.getTextColors().getDefaultColor());
                    } else {
                        detail.setTextColor(title.getTextColors().getDefaultColor());
                    }
                }
            }
        }
        return deviceFactsView;
    }

    /**
     * Configures the software-update section from the fact's status, then applies the
     * update-center check, which can override the status.
     */
    private void updateSoftwareUpdateAvailable(View softwareUpdateView, SoftwareAvailableFact info) {

        final int swUpdateStatus = info.getStatus();

        final View downloadSW = softwareUpdateView.findViewById(R.id.software_version_download);
        final View softwareVersionRow = softwareUpdateView.findViewById(R.id.software_version_row);
        final View verticalDivider = softwareUpdateView.findViewById(R.id.vertical_divider);

        final TextView title = (TextView) softwareUpdateView.findViewById(R.id.software_version);
        final TextView message = (TextView) softwareUpdateView.findViewById(R.id.current_software_version);

        // Status 0 shows the download option with the listener and the divider, and sets the "new
        // software available" title with the message hidden. Status 1 shows "up to date" plus the
        // build version and hides the download option. Status 2 makes the whole version row
        // clickable and shows "information not available".
        switch (swUpdateStatus) {
            case 0:
                if (softwareVersionRow != null) {
                    softwareVersionRow.setClickable(false);
                }

                if (downloadSW != null) {
                    downloadSW.setVisibility(View.VISIBLE);
                    downloadSW.setClickable(true);
                    downloadSW.setOnClickListener(onStartPageButtonClickListener);
                }

                if (verticalDivider != null) {
                    verticalDivider.setVisibility(View.VISIBLE);
                }

                String titleString = softwareUpdateView.getResources().getString(
                        R.string.new_software_available);

                title.setText(titleString);
                message.setVisibility(View.GONE);

                break;
            case 1:

                if (softwareVersionRow != null) {
                    softwareVersionRow.setClickable(false);
                }

                if (downloadSW != null) {
                    downloadSW.setClickable(false);
                    downloadSW.setVisibility(View.GONE);
                }

                if (verticalDivider != null) {
                    verticalDivider.setVisibility(View.GONE);
                }

                // The message is the localized "version" label, ": ", then Build.ID.
                String returnString = softwareUpdateView.getResources().getString(R.string.version) + ": " + Build.ID;
                titleString = softwareUpdateView.getResources().getString(
                        R.string.software_up_to_date);

                message.setVisibility(View.VISIBLE);
                message.setText(returnString);
                title.setText(titleString);

                break;
            case 2:
                if (softwareVersionRow != null) {
                    softwareVersionRow.setClickable(true);
                    softwareVersionRow.setOnClickListener(onStartPageButtonClickListener);
                }

                if (downloadSW != null) {
                    downloadSW.setVisibility(View.GONE);
                    downloadSW.setClickable(false);
                }

                if (verticalDivider != null) {
                    verticalDivider.setVisibility(View.GONE);
                }

                returnString = softwareUpdateView.getResources().getString(R.string.information_not_available);
                titleString = softwareUpdateView.getResources().getString(
                        R.string.latest_software);

                message.setVisibility(View.VISIBLE);
                message.setText(returnString);
                title.setText(titleString);

                break;
            // Unknown statuses get the same texts as status 2, but the clickability and visibility
            // of row, download option and divider stay as the recycled view had them.
            default:
                returnString = softwareUpdateView.getResources().getString(R.string.information_not_available);
                titleString = softwareUpdateView.getResources().getString(
                        R.string.latest_software);

                message.setVisibility(View.VISIBLE);
                message.setText(returnString);
                title.setText(titleString);
                break;
        }

        // Hide the download option when no update center is present
        if (info.getUpdateCenterExists() == 0) {

            // This runs after the switch, so a missing update center hides the download option and
            // divider even when status 0 just showed them.
            if (downloadSW != null) {
                downloadSW.setClickable(false);
                downloadSW.setVisibility(View.GONE);
            }

            if (verticalDivider != null) {
                verticalDivider.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The lint suppression covers getLayoutDirection, which is called only behind the SDK check
     * below.
     */
    @SuppressLint("NewApi")
    private void updateMemoryUsage(View memoryUsageView, MemoryFact memoryFact) {
        ProgressBar pb = (ProgressBar) memoryUsageView.findViewById(R.id.progressBar1);
        TextView memoryUsageText = (TextView) memoryUsageView.findViewById(R.id.memoryUsageText);
        TextView value = (TextView) memoryUsageView.findViewById(R.id.memoryUsageValueText);
        TextView alertInfo = (TextView) memoryUsageView.findViewById(R.id.memoryUsageAlertInfoText);
        Button transferData = (Button) memoryUsageView.findViewById(R.id.transferDataButton);
        // The listener is attached on every bind, whether or not the button ends up visible.
        transferData.setOnClickListener(onStartPageButtonClickListener);

        String totalInternalMemory = memoryFact.getTotalMemory();
        String usedInternalMemory = memoryFact.getUsedMemory();

        // The bar gets the truncated value (87.9 becomes 87), while the threshold test uses the
        // full double, so 80.5 passes a threshold of 80.
        double progress = memoryFact.getProgress();

        pb.setProgress((int) progress);
        if (progress > memoryUsageView.getResources().getInteger(R.integer.internal_memory_treshold_in_procent)) {
            // The SPANNABLE buffer type lets getText be cast to Spannable. For example, used "12
            // GB" and total "32 GB" give "12 GB / 32 GB" with only the first five characters red.
            value.setText(usedInternalMemory + " / " + totalInternalMemory, TextView.BufferType.SPANNABLE);
            Spannable span = (Spannable) value.getText();
            span.setSpan(new ForegroundColorSpan(Color.RED), 0, usedInternalMemory.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            Configuration config = memoryUsageView.getResources().getConfiguration();
            // The drawable slots are absolute left and right. In a right-to-left layout the icon
            // goes in the right slot so it still leads the text.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)) {
                memoryUsageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.warning_triangle,
                        0);
            } else {
                memoryUsageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warning_triangle,
                        0, 0, 0);
            }

            if (memoryFact.getTransferDataExists()) {
                // The fact supplies a View visibility constant, which is applied to both the alert
                // text and the button.
                int visible = memoryFact.getTransferDataToSDCardVisibility();
                alertInfo.setVisibility(visible);
                transferData.setVisibility(visible);
            } else {
                transferData.setVisibility(View.GONE);
                alertInfo.setVisibility(View.GONE);
            }
        } else {
            value.setText(usedInternalMemory + " / " + totalInternalMemory);
            // Clears a warning icon a recycled row may still carry.
            memoryUsageText.setCompoundDrawables(null, null, null, null);
            alertInfo.setVisibility(View.GONE);
            transferData.setVisibility(View.GONE);

        }
    }

    /**
     * Sets a listener which handles clicks on button views in the content
     * view (declared in the XML-layout).
     *
     * @param l the listener
     */
    public void setOnStartPageButtonClickListener(View.OnClickListener l) {
        // Stored only; rows already bound keep the previous listener until rebound.
        onStartPageButtonClickListener = l;
    }

}
