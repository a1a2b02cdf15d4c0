package com.velnenor.androidapp.diagnostics.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.list.ListItem;

import java.util.List;

/**
 * Read-only rows that show a headline and a value.
 */
public class ListItemAdapter extends ArrayAdapter<ListItem> {
    public ListItemAdapter(Context context) {
        super(context, R.layout.phone_fact_list_item);
    }

    /**
     * Adds a range.
     *
     * @param listItems
     *            The list items to add
     */
    public void addRange(List<ListItem> listItems) {
        // Adds all listItems into the list adapter.
        for (ListItem listItem : listItems) {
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
     * Defines a view that displays the headline and value of a list item.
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
        View view;
        if (convertView != null) {
            view = convertView;
        } else {
            view = View.inflate(parent.getContext(), R.layout.phone_fact_list_item, null);
        }

        Context context = view.getContext();
        // There is no null check here, so a null item throws when its headline is read.
        ListItem item = super.getItem(position);
        String headline = item.getHeadline();
        TextView headlineTextView = (TextView) view.findViewById(R.id.headline);
        headlineTextView.setText(headline);
        TextView valueTextView = (TextView) view.findViewById(R.id.value);
        valueTextView.setText(item.getValue());
        // Styles are set again on every bind because a recycled row may carry different ones.
        valueTextView.setTextAppearance(context, R.style.text_small_unclickable);
        headlineTextView.setTextAppearance(context, R.style.text_medium_unclickable);
        valueTextView.setVisibility(View.VISIBLE);

        return view;
    }
}
