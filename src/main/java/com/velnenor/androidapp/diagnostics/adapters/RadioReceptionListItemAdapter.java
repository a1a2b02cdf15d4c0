package com.velnenor.androidapp.diagnostics.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.list.RadioReceptionListItem;

import java.util.ArrayList;

/**
 * Class that handles the radio reception information list
 */
public class RadioReceptionListItemAdapter extends ArrayAdapter<RadioReceptionListItem> {
    public RadioReceptionListItemAdapter(Context context) {
        super(context, R.layout.radio_reception_list_item);
    }

    /**
     * Adds a range.
     *
     * @param listItems
     *            The new array of radio reception list item
     */
    public void addRange(ArrayList<RadioReceptionListItem> listItems) {
        /* Adds all listItems into the radio reception list adapter. */
        for (RadioReceptionListItem listItem : listItems) {
            // Items are appended without clearing. ArrayAdapter.add notifies the list itself
            // unless setNotifyOnChange(false) was called.
            add(listItem);
        }
    }

    /**
     * Determines the enabled state.
     * <p>
     * Defines whether or not the view should be clickable.
     *
     * @param position
     *            Item to check for ability to be clicked.
     * @return Always returns false, since there is no task business behind this list item.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Defines a view that displays the signal strength of an antenna.
     *
     * @param position
     *            The list item position
     * @param convertView
     *            The view to add the signal strength to
     * @param parent
     *            The parent view associated with this view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView != null) {
            view = convertView;
        } else {
            view = View.inflate(parent.getContext(), R.layout.radio_reception_list_item, null);
        }

        Context context = view.getContext();
        // There is no null check here, so a null item throws when its antenna is read.
        RadioReceptionListItem item = super.getItem(position);
        String antenna = item.getAntenna();
        TextView antennaName = (TextView) view.findViewById(R.id.antennaName);
        antennaName.setText(antenna);
        ImageView signalStrengthImage = (ImageView) view.findViewById(R.id.signalStrengthImage);
        String signalReception;

        // Levels 0 to 4 each pick a label and an image. For example, strength 3 gives "medium"
        // with signal_3_large. Level 0 and any other value, including negatives or anything above
        // 4, both show "no value", but with the one-bar and five-bar images respectively.
        switch (item.getSignalStrength()) {
        case 0:
            signalReception = view.getResources().getString(R.string.no_value);
            signalStrengthImage.setImageResource(R.drawable.signal_1_large);
            break;
        case 1:
            signalReception = view.getResources().getString(R.string.low);
            signalStrengthImage.setImageResource(R.drawable.signal_1_large);
            break;
        // Levels 2 and 3 share the same label and differ only in their image.
        case 2:
            signalReception = view.getResources().getString(R.string.medium);
            signalStrengthImage.setImageResource(R.drawable.signal_2_large);
            break;
        case 3:
            signalReception = view.getResources().getString(R.string.medium);
            signalStrengthImage.setImageResource(R.drawable.signal_3_large);
            break;
        case 4:
            signalReception = view.getResources().getString(R.string.high);
            signalStrengthImage.setImageResource(R.drawable.signal_4_large);
            break;
        default:
            signalReception = view.getResources().getString(R.string.no_value);
            signalStrengthImage.setImageResource(R.drawable.signal_5_large);
            break;
        }

        TextView signalStrengthTextView = (TextView) view.findViewById(R.id.signalStrength);
        signalStrengthTextView.setText(signalReception);
        // Styles and visibility are set again on every bind because the row may be recycled.
        signalStrengthTextView.setTextAppearance(context, R.style.text_small_unclickable);
        antennaName.setTextAppearance(context, R.style.text_medium_unclickable);
        signalStrengthTextView.setVisibility(View.VISIBLE);

        return view;
    }
}
