/*
 * Renders rows of earlier test results in a two-level expandable list. SimpleExpandableListAdapter
 * builds the group rows, and each child row is built here from a map of testName, date and success
 * strings. getChildView turns the stored test identifier into a display name through
 * getTestDisplayName. That method resolves each identifier once, via a resource id and
 * TestFactory, and then serves it from mDisplayNameMap. The display name then selects a pass or
 * fail label and, by comparison with localized test names, an icon; no child row can be selected.
 */
package com.velnenor.androidapp.diagnostics.adapters;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.tests.TestFactory;
import com.velnenor.androidapp.diagnostics.tests.TestResources;
import com.velnenor.androidapp.diagnostics.utilities.Colorize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * Used to display results of previously run tests
 */
public class TestResultExpandableListAdapter extends SimpleExpandableListAdapter {
    /** Map between test name and test display name */
    private HashMap<String, String> mDisplayNameMap;
    /**
     * The same nested list handed to the superclass, kept so getChildView can read each child's
     * string map by group and child position.
     */
    private List<List<Map<String, String>>> mChildData;

    /** Adapter constructor */
    public TestResultExpandableListAdapter(Context context,
            List<? extends Map<String, ?>> groupData,
            int groupLayout, String[] groupFrom, int[] groupTo,
            List<List<Map<String, String>>> childData, int childLayout,
            String[] childFrom, int[] childTo) {
        super(context, groupData, groupLayout, groupFrom, groupTo, childData,
                childLayout, childFrom, childTo);

        mChildData = childData;
        // Starts empty and fills lazily, with one entry per distinct test identifier passed to
        // getTestDisplayName, and lives as long as the adapter.
        mDisplayNameMap = new HashMap<String, String>();
    }

    /**
     * If children are selectable or not
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false; //we don't want any selections, so we disable them all
    }

    /**
     * Create view for each result item
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        // Positions from the list view index straight into mChildData, so rows agree with the
        // superclass's child count only while both refer to the same list.
        List<Map<String, String>> children = mChildData.get(groupPosition);
        Map<String, String> curChildMap = children.get(childPosition);

        //Use TestResultItem as view for result
        View view = View.inflate(parent.getContext(), R.layout.test_result_list_item, null);

        // Resolved with the parent's context. The result also drives the icon choice below, so a
        // fallback to the raw identifier leaves the row without an icon unless it happens to equal
        // one of the localized names.
        final String displayName = getTestDisplayName(parent.getContext(),
                curChildMap.get("testName"));

        TextView testName = (TextView) view.findViewById(R.id.testTitle);
        testName.setText(displayName);

        TextView date = (TextView) view.findViewById(R.id.testEndDate);
        date.setText(curChildMap.get("date"));

        TextView testStatusText = (TextView) view.findViewById(R.id.testStatus);
        // Any value containing the substring "pass" counts as a pass; for example "passed" shows
        // the result and ok strings joined by a space, and every other value shows the result and
        // fail strings.
        if (curChildMap.get("success").contains("pass")) {
            testStatusText.setText(view.getResources().getString(R.string.result) + " " + view.getResources().getString(R.string.ok));
        } else {
            testStatusText.setText(view.getResources().getString(R.string.result) + " " + view.getResources().getString(R.string.test_result_fail));
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.testImage);

        final Context context = view.getContext();
        // Icons are chosen by comparing the display name with localized strings in order, so this
        // chain depends on getTestDisplayName returning exactly those strings. Each matching
        // branch passes a multi-layer drawable through Colorize.colorizeAccent before setting it
        // on the image view.
        if (displayName.contentEquals(view.getContext().getString(R.string.test_displayname_camera))) {
            imageView.setImageDrawable(Colorize.colorizeAccent(
                    (LayerDrawable)context.getResources().getDrawable(R.drawable.camera_multilayer), context));
        } else if (displayName.contentEquals(view.getContext().getString(R.string.test_displayname_camera_front))) {
            imageView.setImageDrawable(Colorize.colorizeAccent(
                    (LayerDrawable)context.getResources().getDrawable(R.drawable.front_camera_multilayer), context));
        } else if (displayName.contentEquals(view.getContext().getString(R.string.test_displayname_flash))) {
            imageView.setImageDrawable(Colorize.colorizeAccent(
                    (LayerDrawable)context.getResources().getDrawable(R.drawable.flash_multilayer), context));
        } else if (displayName.contentEquals(view.getContext().getString(R.string.test_displayname_charging))) {
            imageView.setImageDrawable(Colorize.colorizeAccent(
                    (LayerDrawable)context.getResources().getDrawable(R.drawable.charging_multilayer), context));
        } else if (displayName.contentEquals(view.getContext().getString(R.string.test_displayname_vibrator))) {
            imageView.setImageDrawable(Colorize.colorizeAccent(
                    (LayerDrawable)context.getResources().getDrawable(R.drawable.vibration_multilayer), context));
        } else if (displayName.contentEquals(view.getContext().getString(R.string.test_displayname_proximity_sensor))) {
            imageView.setImageDrawable(Colorize.colorizeAccent(
                    (LayerDrawable)context.getResources().getDrawable(R.drawable.ear_proximity_multilayer), context));
        } else if (displayName.contentEquals(view.getContext().getString(R.string.volume_up_button))) {
            imageView.setImageDrawable(Colorize.colorizeAccent(
                    (LayerDrawable)context.getResources().getDrawable(R.drawable.volume_up_multilayer_large), context));
        } else if (displayName.contentEquals(view.getContext().getString(R.string.volume_down_button))) {
            imageView.setImageDrawable(Colorize.colorizeAccent(
                    (LayerDrawable)context.getResources().getDrawable(R.drawable.volume_down_multilayer_large), context));
        } else if (displayName.contentEquals(view.getContext().getString(R.string.test_displayname_display))) {
            imageView.setImageDrawable(Colorize.colorizeAccent(
                    (LayerDrawable)context.getResources().getDrawable(R.drawable.display_multilayer), context));
        } else if (displayName.contentEquals(view.getContext().getString(R.string.test_displayname_touchscreen))) {
            imageView.setImageDrawable(Colorize.colorizeAccent(
                    (LayerDrawable)context.getResources().getDrawable(R.drawable.touch_multilayer), context));
        } else if (displayName.contentEquals(view.getContext().getString(R.string.test_displayname_ear_speaker))) {
            imageView.setImageDrawable(Colorize.colorizeAccent(
                    (LayerDrawable)context.getResources().getDrawable(R.drawable.ear_speaker_multilayer), context));
        } else if (displayName.contentEquals(view.getContext().getString(R.string.test_displayname_speaker))) {
            imageView.setImageDrawable(Colorize.colorizeAccent(
                    (LayerDrawable)context.getResources().getDrawable(R.drawable.loud_speaker_multilayer), context));
        } else if (displayName.contentEquals(view.getContext().getString(R.string.test_displayname_mic))) {
            imageView.setImageDrawable(Colorize.colorizeAccent(
                    (LayerDrawable)context.getResources().getDrawable(R.drawable.microphone_multilayer), context));
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so rows with no matching icon
            // keep the same layout as rows that have one.
            imageView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * Get display name for test name
     * @param context The context
     * @param testIdentifier to get test name from   
     * @return The test display name
     */
    public String getTestDisplayName(Context context, String testIdentifier) {
        String ret;
        // A cache hit skips the resource and factory lookups; identifiers that fell back to
        // themselves are cached too, so they are not looked up again either.
        if (mDisplayNameMap.containsKey(testIdentifier)) {
            ret = mDisplayNameMap.get(testIdentifier);
        } else {
            // getIdentifier looks up a resource of type id by this name in the fixed package and
            // yields 0 when none exists; that id is what TestFactory is asked about.
            int testId = context.getResources().getIdentifier(testIdentifier, "id", 
                    "com.velnenor.androidapp.diagnostics");
            TestResources resources = TestFactory.getInstance().getTestResources(context, testId);
            if (resources != null) {
                ret = resources.getTestDisplayName(context);
            } else {
                // No test resources were found for this id, so the raw identifier is shown; for
                // example, an unknown "foo" is displayed and cached as "foo".
                ret = testIdentifier;
            }
            mDisplayNameMap.put(testIdentifier, ret);
        }

        return ret;

    }

}
