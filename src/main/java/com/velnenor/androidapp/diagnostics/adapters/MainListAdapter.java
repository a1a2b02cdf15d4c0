package com.velnenor.androidapp.diagnostics.adapters;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.utilities.Colorize;

/**
 * Class that defines the content of the main list view.
 */
public class MainListAdapter extends ArrayAdapter<String> {
    /** The context of the view. */
    private final Context context;

    /** The string array which defines the views list items. */
    private final String[] values;

    /**
     * Creates the adapter for the main list items.
     *
     * @param context
     *            Context of running view.
     * @param values
     *            A string array that defines the list of items for the main list view.
     */
    public MainListAdapter(Context context, String[] values) {
        super(context, R.layout.main_list_item, values);

        this.context = context;
        // The superclass keeps the caller's array, while getView reads this copy. Later changes to
        // the caller's array therefore change the row count but not the text or icons shown.
        this.values = values.clone();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is never reused.
        View rowView = layoutInflater.inflate(R.layout.main_list_item, parent, false);

        // Get and set correct text and image for list item
        TextView textView = (TextView) rowView.findViewById(R.id.mainListItemText);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.mainListItemImage);
        String value = "";

        // A position past the end of the copy shows empty text and no icon.
        if (values.length >  position) {
            value = values[position];
        }
        textView.setText(value);

        // The icon is chosen by comparing the row text with localized strings, so only those exact
        // labels get an icon. The drawables must be LayerDrawables, or the cast throws.
        if (value.contentEquals(context.getString(R.string.menu_item_test_phone))) {
            imageView.setImageDrawable(
                    Colorize.colorizeAccent((LayerDrawable) context.getResources().getDrawable(R.drawable.run_all), context));
        } else if (value.contentEquals(context.getString(R.string.menu_item_phone_facts))) {
            imageView.setImageDrawable(Colorize.colorizeAccent(
                    (LayerDrawable) context.getResources().getDrawable(R.drawable.phone_facts_multilayer), context));
        } else if (value.contentEquals(context.getString(R.string.menu_item_test_results))) {
            imageView.setImageDrawable(Colorize.colorizeAccent(
                    (LayerDrawable) context.getResources().getDrawable(R.drawable.test_results_multilayer), context));
        }

        return rowView;
    }
}
