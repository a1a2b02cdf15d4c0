/*
 * Flattens an array of TestInfo into list rows, adding a header row wherever a test's category id
 * differs from the previous test's. setTests stores the array and clears the header map. The first
 * later call to getCount, getItem, getItemId or isSectionHead then rebuilds the row mapping
 * through findSections: row-to-test positions, item ids, header positions and row count. getView
 * binds headers with a category name and test rows with name, icon, last result with date, and a
 * divider.
 */
package com.velnenor.androidapp.diagnostics.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.tests.TestInfo;
import com.velnenor.androidapp.diagnostics.utilities.Constants;

import java.util.Date;

/**
 * List adapter showing tests grouped under category section headers
 */
public class TestCategoryListAdapter extends BaseAdapter {

    /**
     * The two view-type values must stay below getViewTypeCount.
     */
    private static final int VIEW_TYPE_SECTION_HEADER = 0;

    private static final int VIEW_TYPE_TEST_LIST_ITEM = 1;

    /**
     * The array reference is stored as given.
     */
    private TestInfo[] mTests;

    /**
     * Keys are the row positions of headers. null marks the row mapping as stale.
     */
    private SparseBooleanArray mSectionHeadPositions;

    /**
     * Test rows use their test index, and headers use -(index) - 1 of the test they precede.
     * Headers are therefore always negative and never collide with test ids, so a header before
     * test 3 gets -4.
     */
    private long[] mItemIds;

    /**
     * Maps each row to an index in mTests. A header maps to the first test of its category.
     */
    private int[] mArrayPositions;

    /**
     * Total number of rows, headers included.
     */
    private int mSize;

    /**
     * Only invalidates the mapping; it is rebuilt lazily on the next query. A null array is later
     * treated as empty.
     */
    public void setTests(TestInfo... tests) {
        mTests = tests;
        mSectionHeadPositions = null;
        notifyDataSetChanged();
    }

    private void findSections() {

        if (mTests == null) {
            mTests = new TestInfo[0];
        }

        mSectionHeadPositions = new SparseBooleanArray();

        // Starting at 0 means a leading test with category id 0 gets no header. Only neighbours
        // are compared, so categories [1,2,1] produce three headers.
        int prevHeading = 0;

        // Each test adds at most one header and one row, so twice the test count is an upper
        // bound.
        long[] itemIds = new long[mTests.length * 2];
        int[] arrayPositions = new int[mTests.length * 2];
        int totCount = 0;

        // Example: categories [1,1,2] give rows H,T0,T1,H,T2 with positions [0,0,1,2,2], ids
        // [-1,0,1,-3,2], headers at 0 and 3, and a size of 5.
        for (int position = 0; position < mTests.length; position++) {
            long dbId = position;
            int newHeading = mTests[position].getCategoryId();

            if (newHeading != prevHeading) {
                arrayPositions[totCount] = position;
                prevHeading = newHeading;
                itemIds[totCount] = -1 * dbId + -1;
                if (mSectionHeadPositions != null) {
                    mSectionHeadPositions.append(totCount, true);
                }
                totCount++;

            }

            arrayPositions[totCount] = position;
            itemIds[totCount] = dbId;
            totCount++;

        }

        // The arrays are trimmed to the real row count so their lengths match mSize for the bounds
        // checks.
        mSize = totCount;

        mItemIds = new long[mSize];
        System.arraycopy(itemIds, 0, mItemIds, 0, mSize);

        mArrayPositions = new int[mSize];
        System.arraycopy(arrayPositions, 0, mArrayPositions, 0, mSize);

    }

    @Override
    public int getCount() {
        initializeSectionHeadersIfNeeded();
        return mSize;
    }

    @Override
    public Object getItem(int i) {
        initializeSectionHeadersIfNeeded();

        // Out-of-range rows return null. A header row returns the first test of its category.
        return mTests != null && mArrayPositions != null
                && mArrayPositions.length > i
                && mTests.length > mArrayPositions[i] ?
                mTests[mArrayPositions[i]] : null;
    }

    @Override
    public long getItemId(int i) {
        initializeSectionHeadersIfNeeded();

        // Rows outside the mapping report id 0.
        return mItemIds != null && mItemIds.length > i ?
                mItemIds[i] : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cellView = convertView;
        // getItemViewType goes through isSectionHead, which builds the mapping if needed. With two
        // declared types, the list supplies convertViews of the matching type.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_SECTION_HEADER:
                if (cellView == null) {
                    cellView = View.inflate(parent.getContext(),
                            R.layout.test_category_list_item, null);
                }
                TextView categoryName = (TextView) cellView.findViewById(R.id.categoryNameText);
                // The header text is the category name of the test the header precedes.
                if (mTests != null && mArrayPositions.length > position
                        && mTests.length > mArrayPositions[position]) {

                    categoryName.setText(mTests[mArrayPositions[position]]
                            .getCategoryName(parent.getContext()));
                }

                break;

            case VIEW_TYPE_TEST_LIST_ITEM:
                TestInfo info = null;
                if (mTests != null && mArrayPositions.length > position
                        && mTests.length > mArrayPositions[position]) {

                    info = mTests[mArrayPositions[position]];
                }
                // Without a test, the view is returned as received, possibly null.
                if (info != null) {

                    if (cellView == null) {
                        cellView = View.inflate(parent.getContext(),
                                R.layout.test_list_item, null);
                    }

                    Context context = cellView.getContext();

                    TextView testName = (TextView) cellView.findViewById(R.id.testItemNameText);
                    if (info.getTestResources(parent.getContext()) != null) {
                        testName.setText(info.getTestResources(parent.getContext()).
                                getTestDisplayName(parent.getContext()));
                    }
                    // The same two conditions drive isEnabled, so the style matches whether the
                    // row accepts taps.
                    if (info.isClickable() && info.getHasCorrectPermission()) {
                        testName.setTextAppearance(context, R.style.text_medium_clickable);
                    } else {
                        testName.setTextAppearance(context, R.style.text_medium_unclickable);
                    }

                    ImageView testItemImage = (ImageView) cellView
                            .findViewById(R.id.testItemImage);

                    TextView testResultText = (TextView)cellView.findViewById(R.id.testResultText);
                    ImageView warningImageView = (ImageView) cellView.findViewById(R.id.warningImageView);

                    // The display name is read again to choose the icon by text match.
                    String testDisplayName = "";
                    if (mTests[mArrayPositions[position]].getTestResources(parent.getContext()) != null) {
                        testDisplayName = mTests[mArrayPositions[position]].getTestResources(parent.getContext())
                                .getTestDisplayName(parent.getContext());
                    }

                    int latestTestResult = info.getLatestTestResult();
                    long longTimeEnd = info.getLatestTestEndTime();

                    // Reset because views are recycled; only a failed result shows the warning
                    // again.
                    testItemImage.setVisibility(View.VISIBLE);
                    warningImageView.setVisibility(View.INVISIBLE);

                    // To format the date we use DateFormat
                    Date dateTimeEnd = new Date(longTimeEnd);
                    // The end time is formatted as a date only, in the device's short date format.
                    String stringTimeEnd = DateFormat.getDateFormat(context).format(dateTimeEnd);

                    setTestIcon(context, testItemImage, testDisplayName);

                    // Set the time and result text views
                    testResultText.setVisibility(View.VISIBLE);

                    // An unknown result hides the result text. Any other value keeps the text
                    // already on the view.
                    switch (latestTestResult) {
                        // A failure shows the date, the fail text and the warning image.
                        case Constants.TEST_RESULT_FAIL:
                            testResultText.setText(stringTimeEnd + " | " +
                                    cellView.getContext().getString(R.string.test_result_fail));
                            testResultText.setVisibility(View.VISIBLE);
                            warningImageView.setVisibility(View.VISIBLE);
                            break;
                        case Constants.TEST_RESULT_OK:
                            testResultText.setText(stringTimeEnd + " | " +
                                    cellView.getContext().getString(R.string.passed));
                            testResultText.setVisibility(View.VISIBLE);
                            break;
                        case Constants.TEST_RESULT_UNKNOWN:
                            testResultText.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }

                    ImageView divider = (ImageView) cellView.findViewById(R.id.divider);

                    // Hides the divider before the next header. For the last row, the header map
                    // holds no next position, so the check below hides it.
                    if (getItemViewType(position + 1) == VIEW_TYPE_SECTION_HEADER) {
                        divider.setVisibility(View.GONE);
                    } else {
                        divider.setVisibility(View.VISIBLE);
                    }

                    if (position == mSize - 1) {
                        divider.setVisibility(View.GONE);
                    }
                }

                break;

            default:
                cellView = null;
                break;
        }

        return cellView;
    }

    /*
    * setTestIcon sets the icon for each single test
    */
    private void setTestIcon(Context context, ImageView testItemImage, String testName) {

        // Matches the display name against localized strings, so a translation change keeps the
        // icons working. An unmatched name makes the icon invisible while it keeps its space.
        if (testName.contentEquals(context.getString(R.string.test_displayname_camera))) {
            testItemImage.setImageResource(R.drawable.camera_multilayer);
        } else if (testName.contentEquals(context.getString(R.string.test_displayname_camera_front))) {
            testItemImage.setImageResource(R.drawable.front_camera_multilayer);
        } else if (testName.contentEquals(context.getString(R.string.test_displayname_flash))) {
            testItemImage.setImageResource(R.drawable.flash_multilayer);
        } else if (testName.contentEquals(context.getString(R.string.camera_button))) {
            testItemImage.setImageResource(R.drawable.camera_button_multilayer);
        } else if (testName.contentEquals(context.getString(R.string.test_displayname_charging))) {
            testItemImage.setImageResource(R.drawable.charging_multilayer);
        } else if (testName.contentEquals(context.getString(R.string.test_displayname_vibrator))) {
            testItemImage.setImageResource(R.drawable.vibration_multilayer);
        } else if (testName.contentEquals(context.getString(R.string.light_sensor))) {
            testItemImage.setImageResource(R.drawable.ambient_light_multilayer);
        } else if (testName.contentEquals(context.getString(R.string.test_displayname_proximity_sensor))) {
            testItemImage.setImageResource(R.drawable.ear_proximity_multilayer);
        } else if (testName.contentEquals(context.getString(R.string.volume_up_button))) {
            testItemImage.setImageResource(R.drawable.volume_up);
        } else if (testName.contentEquals(context.getString(R.string.volume_down_button))) {
            testItemImage.setImageResource(R.drawable.volume_down);
        } else if (testName.contentEquals(context.getString(R.string.test_displayname_display))) {
            testItemImage.setImageResource(R.drawable.display_multilayer);
        } else if (testName.contentEquals(context.getString(R.string.test_displayname_touchscreen))) {
            testItemImage.setImageResource(R.drawable.touch_multilayer);
        } else if (testName.contentEquals(context.getString(R.string.test_displayname_ear_speaker))) {
            testItemImage.setImageResource(R.drawable.ear_speaker_multilayer);
        } else if (testName.contentEquals(context.getString(R.string.test_displayname_speaker))) {
            testItemImage.setImageResource(R.drawable.loudspeaker_multilayer);
        } else if (testName.contentEquals(context.getString(R.string.test_displayname_mic))) {
            testItemImage.setImageResource(R.drawable.microphone_multilayer);
        } else if (testName.contentEquals(context.getString(R.string.gyroscope))) {
            testItemImage.setImageResource(R.drawable.gyroscope_multilayer);
        } else if (testName.contentEquals(context.getString(R.string.gps))) {
            testItemImage.setImageResource(R.drawable.gps_multilayer);
        } else if (testName.contentEquals(context.getString(R.string.accelerometer))) {
            testItemImage.setImageResource(R.drawable.accelerometer_multilayer);
        } else if (testName.contentEquals(context.getString(R.string.compass))) {
            testItemImage.setImageResource(R.drawable.compass_multilayer);
        } else if (testName.contentEquals(context.getString(R.string.bluetooth))) {
            testItemImage.setImageResource(R.drawable.bluetooth_multilayer);
        } else if (testName.contentEquals(context.getString(R.string.nfc))) {
            testItemImage.setImageResource(R.drawable.nfc_multilayer);
        } else if (testName.contentEquals(context.getString(R.string.wlan_wi_fi))) {
            testItemImage.setImageResource(R.drawable.wifi_multilayer);
        } else {
            testItemImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions that are not headers, including ones past the end, count as test rows.
        return isSectionHead(position) ? VIEW_TYPE_SECTION_HEADER : VIEW_TYPE_TEST_LIST_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two view-type constants above.
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers are never enabled. A test row is enabled only when it is clickable and has the
        // right permission.
        return !isSectionHead(position) && mTests != null
                && mArrayPositions != null && mArrayPositions.length > position
                && mTests.length > mArrayPositions[position]
                && mTests[mArrayPositions[position]].isClickable()
                && mTests[mArrayPositions[position]].getHasCorrectPermission();
    }

    public boolean isSectionHead(int position) {
        initializeSectionHeadersIfNeeded();
        // SparseBooleanArray returns false for positions that are not stored.
        return mSectionHeadPositions != null ? mSectionHeadPositions.get(position) : false;
    }

    private void initializeSectionHeadersIfNeeded() {
        // The mapping is built at most once per setTests call.
        if (mSectionHeadPositions == null) {
            findSections();
        }
    }
}
