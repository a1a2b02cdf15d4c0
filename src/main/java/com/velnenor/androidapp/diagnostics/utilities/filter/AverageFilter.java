package com.velnenor.androidapp.diagnostics.utilities.filter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * A simple average value float-array data filter
 */
public class AverageFilter {

    private int filterHistory = 30;

    private ArrayList<LinkedList<Number>> dataLists = new ArrayList<LinkedList<Number>>();

    private boolean initData = false;

    /**
     * Filters a float-array
     *
     * @param data array to filter
     * @return filtered data array
     */
    public float[] filterFloat(float[] data) {

        for (int i = 0; i < data.length; i++) {
            // Lists are created only on the first call, so later arrays must be no longer than the
            // first; shorter arrays leave the extra channels repeating their old average.
            if (!initData) {
                dataLists.add(new LinkedList<Number>());
            }

            dataLists.get(i).addLast(data[i]);

            // At most one old sample is dropped per call, so a smaller history set later shrinks
            // each list by one sample per call.
            if (dataLists.get(i).size() > filterHistory) {
                dataLists.get(i).removeFirst();
            }
        }

        initData = true;

        float[] average = new float[dataLists.size()];

        for (int i = 0; i < dataLists.size(); i++) {
            average[i] = getAverage(dataLists.get(i));
        }

        return average;
    }

    private float getAverage(List<Number> data) {
        float average = 0;
        float count = 0;

        for (int i = 0; i < data.size(); i++) {
            average += data.get(i).floatValue();
            count++;
        }

        // An empty list averages to 0.
        if (count != 0) {
            average = average / count;
        }

        return average;
    }

    /**
     * Sets the filter history size
     *
     * @param size full sensor cycles of the averaging. Defaults to 30
     */
    public void setHistorySize(int size) {
        filterHistory = size;
    }
}
