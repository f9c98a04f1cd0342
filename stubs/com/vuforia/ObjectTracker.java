/* Stand-in for the Vuforia AR engine (com.vuforia), which cannot be had here: only the members the app calls. */
package com.vuforia;

import java.util.ArrayList;
import java.util.List;

/** Creates data sets and keeps which of them exist and which are active. */
public class ObjectTracker extends Tracker {

    private final List<DataSet> dataSets = new ArrayList<DataSet>();

    public static int getClassType() {
        return 1;
    }

    public DataSet createDataSet() {
        DataSet dataSet = new DataSet();
        dataSets.add(dataSet);
        return dataSet;
    }

    /** An active data set must be deactivated first. */
    public boolean destroyDataSet(DataSet dataSet) {
        if (!dataSets.contains(dataSet) || dataSet.active)
            return false;
        dataSets.remove(dataSet);
        return true;
    }

    public boolean activateDataSet(DataSet dataSet) {
        if (!dataSets.contains(dataSet) || dataSet.active || dataSet.getNumTrackables() == 0)
            return false;
        dataSet.active = true;
        return true;
    }

    public boolean deactivateDataSet(DataSet dataSet) {
        if (!dataSets.contains(dataSet) || !dataSet.active)
            return false;
        dataSet.active = false;
        return true;
    }
}
