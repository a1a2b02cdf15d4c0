/*
 * Binds PhoneFact items to rows of a device facts list, drawing each row as one of four kinds
 * chosen by comparing the fact's item type with integer resources: a category header, a memory
 * usage bar, a software update entry or a plain fact. getView reuses one inflated layout for every
 * kind and toggles the visibility of its child views, so each branch resets the views it relies
 * on. isEnabled reads each fact's clickable flag, which getView itself sets for software update
 * facts whose status is 2. The update-software click listener is held in a field and attached to
 * the download button whenever a row with status 0 is drawn.
 */
package com.velnenor.androidapp.diagnostics.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.content.PhoneFact;

import java.util.List;

/**
 * Class that handles the info test information list
 *
 */
public class DeviceFactsListAdapter extends ArrayAdapter<PhoneFact> {
    /** The on update software click listener */
    private View.OnClickListener onUpdateSoftwareClickListener;

    /**
     * Instantiates a new device facts list adapter.
     *
     * @param context
     *            The context to run in
     */
    public DeviceFactsListAdapter(Context context) {
        super(context, R.layout.test_category_list_item);
    }

    /**
     * Adds a range.
     *
     * @param phoneFacts
     *            The list of phone facts to add
     */
    public void addRange(List<PhoneFact> phoneFacts) {
        // Adds all phone facts into the phone fact list adapter.
        for (PhoneFact fact : phoneFacts) {
            // Appends to whatever the adapter already holds; nothing is cleared first, so calling
            // this twice with the same list shows each fact twice.
            add(fact);
        }

        // Refreshes the attached list once, after the whole batch has been added.
        notifyDataSetChanged();
    }

    /**
     * An abstraction of an item that can be checked.
     *
     * @param position
     *            The item to check for
     * @return True if the item can be selected or clicked. Otherwise false
     */
    @Override
    public boolean isEnabled(int position) {
        // The enabled state comes from the fact itself. For software update facts with status 2
        // the flag becomes true only after getView has drawn that row, because getView calls
        // setClickable(true) on the fact.
        PhoneFact fact = super.getItem(position);
        return fact.isClickable();
    }

    /**
     * Prints information about the current phone fact test to UI
     *
     * @param position
     *            The list item position
     * @param convertView
     *            The view to add the information to
     * @param parent
     *            The parent view associated with this view.
     */
    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated without a parent. A recycled convertView keeps the visibility, text styles
            // and colours left by whichever row kind used it last, which is why each branch below
            // sets them again.
            view = View.inflate(parent.getContext(), R.layout.device_fact_list_item, null);
        }

        LinearLayout reportListItem = (LinearLayout) view.findViewById(R.id.reportListItem);
        TextView categoryNameTextView = (TextView) view.findViewById(R.id.categoryNameText);
        TextView reportHeadline = (TextView) view.findViewById(R.id.reportHeadline);
        TextView reportMessage = (TextView) view.findViewById(R.id.reportMessage);
        TextView reportStatus = (TextView) view.findViewById(R.id.reportStatus);
        ImageView dividerImage = (ImageView) view.findViewById(R.id.divider);
        final TextView reportStatusSingleLine = (TextView) view
                .findViewById(R.id.reportStatusSingleLine);
        final TextView reportHeadlineStaticPart = (TextView) view
                .findViewById(R.id.reportHeadlineStaticPart);
        final ImageView deviceFactFirstRowImage = (ImageView) view
                .findViewById(R.id.deviceFactFirstRowImage);
        View reportCompleteLineLayout = view.findViewById(R.id.reportHeadLineCompleteLine);
        View memoryUsageItemLayout = view.findViewById(R.id.memoryUsageItem);
        View updateSoftwareItemLayout = view.findViewById(R.id.updateSoftwareItem);
        TextView updateSoftwareHeadline = (TextView) view.findViewById(R.id.software_version);
        TextView updateSoftwareVersion = (TextView) view
                .findViewById(R.id.current_software_version);
        View verticalLine = view.findViewById(R.id.vertical_divider);
        ImageView updateSoftwareButton = (ImageView) view
                .findViewById(R.id.software_version_download);
        // If the entry at this position is null, the whole body is skipped and the view is
        // returned as it is.
        PhoneFact fact = super.getItem(position);
        if (null != fact) {
            // Here we check the type of the item to set layout
            // categories, Memory, normal, update software
            int type = fact.getItemType();
            // Item types are compared against integer resources, so the four kinds are defined
            // there; a type matching none of them leaves the row as it was recycled or inflated.
            if (type == view.getResources().getInteger(R.integer.phone_fact_item_type_category)) {
                // Category

                // Hide all other view items
                reportListItem.setVisibility(View.GONE);
                categoryNameTextView.setVisibility(View.VISIBLE);
                reportHeadline.setVisibility(View.GONE);
                reportMessage.setVisibility(View.GONE);
                reportStatus.setVisibility(View.GONE);
                dividerImage.setVisibility(View.GONE);
                reportCompleteLineLayout.setVisibility(View.GONE);
                reportHeadlineStaticPart.setVisibility(View.GONE);
                deviceFactFirstRowImage.setVisibility(View.GONE);
                memoryUsageItemLayout.setVisibility(View.GONE);
                updateSoftwareItemLayout.setVisibility(View.GONE);
                updateSoftwareHeadline.setVisibility(View.GONE);
                updateSoftwareVersion.setVisibility(View.GONE);
                updateSoftwareButton.setVisibility(View.GONE);
                verticalLine.setVisibility(View.GONE);

                // A header row shows only the category name; every other child was hidden above.
                categoryNameTextView.setText(fact.getCategory());
            } else if (type == view.getResources()
                    .getInteger(R.integer.phone_fact_item_type_memory)) {
                // Memory

                // Hide all other view items
                reportListItem.setVisibility(View.GONE);
                categoryNameTextView.setVisibility(View.GONE);
                reportHeadline.setVisibility(View.GONE);
                reportMessage.setVisibility(View.GONE);
                reportStatus.setVisibility(View.GONE);
                dividerImage.setVisibility(View.GONE);
                reportCompleteLineLayout.setVisibility(View.GONE);
                reportHeadlineStaticPart.setVisibility(View.GONE);
                deviceFactFirstRowImage.setVisibility(View.GONE);
                updateSoftwareItemLayout.setVisibility(View.GONE);
                updateSoftwareHeadline.setVisibility(View.GONE);
                updateSoftwareVersion.setVisibility(View.GONE);
                updateSoftwareButton.setVisibility(View.GONE);
                verticalLine.setVisibility(View.GONE);
                memoryUsageItemLayout.setVisibility(View.VISIBLE);
                ProgressBar pb = (ProgressBar) view.findViewById(R.id.progressBar1);
                TextView memoryUsageValueView = (TextView) view
                        .findViewById(R.id.memoryUsageValueText);
                TextView memoryUsageTextView = (TextView) view.findViewById(R.id.memoryUsageText);
                memoryUsageTextView.setText(fact.getLabel());

                String total = fact.getTotalValue();
                String used = fact.getUsedValue();
                int progress = fact.getProgress();
                // ProgressBar clamps the value to its own range, so an out-of-range progress still
                // draws a full or empty bar.
                pb.setProgress(progress);
                // If the progress is larger than the threshold, i.e. the internal memory left is
                // low, display a warning sign.
                if (progress > view.getResources().getInteger(
                        R.integer.internal_memory_treshold_in_procent)) {
                    // Only a progress strictly above the threshold warns; a progress equal to it
                    // takes the plain branch. The SPANNABLE buffer type is what lets the next line
                    // cast getText() to Spannable.
                    memoryUsageValueView.setText(used + " / " + total, TextView.BufferType.SPANNABLE);
                    Spannable usedFacts = (Spannable) memoryUsageValueView.getText();

                    // Colours only the used part red: with used "12 GB" and total "16 GB" the text
                    // is "12 GB / 16 GB" and the span covers indices 0 to 5, leaving the separator
                    // and the total uncoloured.
                    usedFacts.setSpan(new ForegroundColorSpan(Color.RED), 0, used.length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    final Configuration config = view.getResources().getConfiguration();

                    // Align the warning sign correctly, depending on layout direction (RIGHT_TO_LEFT
                    // or LEFT_TO_RIGHT)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                            && config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        // getLayoutDirection exists only from API 17, hence the version check and
                        // the NewApi suppression on getView. In right-to-left layouts the triangle
                        // goes in the right slot, otherwise in the left.
                        memoryUsageTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.warning_triangle, 0);
                    } else {
                        memoryUsageTextView.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.warning_triangle, 0, 0, 0);
                    }
                } else {
                    // Else just show the string
                    memoryUsageValueView.setText(used + " / " + total);
                    // Clears a warning triangle that a recycled memory row may still carry.
                    memoryUsageTextView.setCompoundDrawables(null, null, null, null);
                }
            } else if (type == view.getResources().getInteger(
                    R.integer.phone_fact_item_type_software_update_available)) {
                // Software update available

                // Hide all other view items
                reportListItem.setVisibility(View.GONE);
                categoryNameTextView.setVisibility(View.GONE);
                reportHeadline.setVisibility(View.GONE);
                reportMessage.setVisibility(View.GONE);
                reportStatus.setVisibility(View.GONE);
                dividerImage.setVisibility(View.GONE);
                reportCompleteLineLayout.setVisibility(View.GONE);
                reportHeadlineStaticPart.setVisibility(View.GONE);
                deviceFactFirstRowImage.setVisibility(View.GONE);
                memoryUsageItemLayout.setVisibility(View.GONE);
                updateSoftwareItemLayout.setVisibility(View.VISIBLE);
                updateSoftwareHeadline.setVisibility(View.VISIBLE);
                updateSoftwareVersion.setVisibility(View.VISIBLE);
                // The download button and its divider start hidden; only status 0 shows them, and
                // any other status keeps this default.
                updateSoftwareButton.setVisibility(View.GONE);
                verticalLine.setVisibility(View.GONE);

                // If new software available
                if (fact.getStatus() == 0) {
                    // Status 0 means an update is available: the button gets the listener
                    // currently held in the field, and the version text is hidden so only the
                    // headline and button remain.
                    updateSoftwareButton.setVisibility(View.VISIBLE);
                    verticalLine.setVisibility(View.VISIBLE);
                    updateSoftwareButton.setClickable(true);
                    updateSoftwareButton.setOnClickListener(onUpdateSoftwareClickListener);
                    updateSoftwareHeadline.setTextAppearance(view.getContext(),
                            R.style.text_medium_unclickable);
                    updateSoftwareVersion.setVisibility(View.GONE);
                } else if (fact.getStatus() == 1) {
                    updateSoftwareButton.setVisibility(View.GONE);
                    verticalLine.setVisibility(View.GONE);
                    updateSoftwareHeadline.setTextAppearance(view.getContext(),
                            R.style.text_medium_unclickable);
                    updateSoftwareVersion.setTextAppearance(view.getContext(),
                            R.style.text_small_unclickable);
                } else if (fact.getStatus() == 2) {
                    updateSoftwareButton.setVisibility(View.GONE);
                    verticalLine.setVisibility(View.GONE);
                    // Marks the fact itself clickable, so isEnabled returns true for this row; the
                    // change stays on the fact after the row scrolls away.
                    fact.setClickable(true);
                    updateSoftwareHeadline.setTextAppearance(view.getContext(),
                            R.style.text_medium_clickable);
                    updateSoftwareVersion.setTextAppearance(view.getContext(),
                            R.style.text_small_clickable);
                }

                updateSoftwareHeadline.setText(fact.getLabel());
                updateSoftwareVersion.setText(fact.getValue());
            } else if (type == view.getResources().getInteger(
                    R.integer.phone_fact_item_type_fact)) {
                // Fact information item

                // Hide all other view items
                reportListItem.setVisibility(View.VISIBLE);
                categoryNameTextView.setVisibility(View.GONE);
                memoryUsageItemLayout.setVisibility(View.GONE);
                updateSoftwareItemLayout.setVisibility(View.GONE);
                updateSoftwareHeadline.setVisibility(View.GONE);
                updateSoftwareVersion.setVisibility(View.GONE);
                updateSoftwareButton.setVisibility(View.GONE);
                reportHeadline.setVisibility(View.VISIBLE);
                reportMessage.setVisibility(View.VISIBLE);
                reportCompleteLineLayout.setVisibility(View.VISIBLE);

                // The single-line layout needs a non-null value. It hides the message line and
                // shows the static headline part beside the status.
                if (fact != null && fact.getValue() != null && fact.isSingleLine()) {
                    reportMessage.setVisibility(View.GONE);
                    reportStatusSingleLine.setVisibility(View.VISIBLE);
                    reportStatus.setVisibility(View.GONE);
                    reportHeadlineStaticPart.setVisibility(View.VISIBLE);
                    // Rebinds the local reference, so every later write to reportStatus in this
                    // call, both text and colour, goes to the single-line view instead.
                    reportStatus = reportStatusSingleLine;
                } else {
                    reportMessage.setVisibility(View.VISIBLE);
                    reportHeadlineStaticPart.setVisibility(View.GONE);
                    reportStatusSingleLine.setVisibility(View.GONE);
                }

                // Use the clickable text styles if the info test is clickable
                if (fact.isClickable()) {
                    reportMessage.setTextAppearance(view.getContext(),
                            R.style.text_small_clickable);
                    reportHeadline.setTextAppearance(view.getContext(),
                            R.style.text_medium_clickable);
                } else {
                    reportMessage.setTextAppearance(view.getContext(),
                            R.style.text_small_unclickable);
                    reportHeadline.setTextAppearance(view.getContext(),
                            R.style.text_medium_unclickable);
                }

                // Don't show the divider if the next item is a category
                if (super.getCount() > position + 1) {
                    // The divider under a fact is hidden when the next item is a category header.
                    // For items [fact, category], position 0 sees getCount() 2 > 1 and a category
                    // next, so no divider is drawn.
                    PhoneFact nextFact = super.getItem(position + 1);

                    if (nextFact != null
                            && nextFact.getItemType() == view.getResources().getInteger(
                                    R.integer.phone_fact_item_type_category)) {
                        dividerImage.setVisibility(View.GONE);
                    } else {
                        dividerImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The last row has no successor, so its divider is always shown.
                    dividerImage.setVisibility(View.VISIBLE);
                }

                reportHeadline.setText(fact.getLabel());

                if (fact.showCollectionTime()) {
                    // With collection time shown, the message holds the period text formatted with
                    // "10" and the value moves to the status view.
                    reportMessage.setText(view.getResources().getString(R.string.last_x_days,
                            "10"));
                    reportStatus.setVisibility(View.VISIBLE);
                    reportStatus.setText(fact.getValue());
                } else if (reportStatus == reportStatusSingleLine) {
                    // On a single line the value shows in the status view beside the headline.
                    reportStatus.setText(fact.getValue());
                } else {
                    // In the multi-line case the value goes in the message line and the status
                    // view is hidden.
                    reportMessage.setText(fact.getValue());
                    reportStatus.setVisibility(View.GONE);
                }

                // If warning, set ! label
                if (fact.getStatus() == 0) {
                    // Status 0 marks a warning: the exclamation image is shown and whichever view
                    // holds the value is turned red.
                    deviceFactFirstRowImage.setVisibility(View.VISIBLE);

                    if (fact.showCollectionTime()) {
                        reportStatus.setTextColor(Color.RED);
                        // The other view is reset to the headline's default colour. That colour is
                        // read after the headline's text appearance was set above, so it matches
                        // the current clickable or unclickable style; without the reset a recycled
                        // row could stay red.
                        reportMessage.setTextColor(reportHeadline.getTextColors().getDefaultColor());
                    } else {
                        reportMessage.setTextColor(Color.RED);
                        reportStatus.setTextColor(reportHeadline.getTextColors().getDefaultColor());
                    }
                } else {
                    // Without a warning the exclamation image is hidden and the value view gets
                    // the headline's default colour back.
                    deviceFactFirstRowImage.setVisibility(View.GONE);

                    if (fact.showCollectionTime()) {
                        reportStatus.setTextColor(reportHeadline.getTextColors().getDefaultColor());
                    } else {
                        reportMessage.setTextColor(reportHeadline.getTextColors().getDefaultColor());
                    }
                }
            }
        }
        return view;
    }

    /**
     * Sets the on update software click listener.
     *
     * @param onUpdateSoftwareClickListener
     *            the new on update software click listener
     */
    public void setOnUpdateSoftwareClickListener(View.OnClickListener onUpdateSoftwareClickListener) {
        // Only stored here. A row picks the listener up when a status 0 update row is next drawn,
        // so rows already on screen keep the listener they were given until they are redrawn.
        this.onUpdateSoftwareClickListener = onUpdateSoftwareClickListener;
    }
}
