/*
 * Lists each cell reported by the telephony service together with its signal level, as a screen
 * either embedded in an activity or shown as a dialog. The list is built once in onCreateView, so
 * it reflects the moment the view was created and is not refreshed on resume. onResume sets the
 * title on the dialog when one exists, and otherwise on the activity.
 */
package com.velnenor.androidapp.diagnostics.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velnenor.androidapp.diagnostics.R;
import com.velnenor.androidapp.diagnostics.adapters.RadioReceptionListItemAdapter;
import com.velnenor.androidapp.diagnostics.list.RadioReceptionListItem;
import com.velnenor.androidapp.diagnostics.utilities.Constants;

import java.util.ArrayList;
import java.util.List;

public class RadioReceptionFragment extends AbstractDialogFragment implements View.OnClickListener {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the system reboots detail layout, which must contain a ListView with the id
        // android.R.id.list. Without it, no cell query is made and the view shows no list.
        View view = inflater.inflate(R.layout.system_reboots_restarts_detail_fragment,
                null);

        RadioReceptionListItemAdapter adapter = new RadioReceptionListItemAdapter(getActivity());
        ListView listView = view.findViewById(android.R.id.list);

        if (listView != null) {
            adapter.addRange(getListOfAvailableRadioAntennaWithSignalStrength());
            listView.setAdapter(adapter);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        String title = getString(R.string.radio_reception);

        // getDialog returns null when the fragment is embedded rather than shown as a dialog, so
        // the title goes to the activity instead.
        if (getDialog() == null) {
            getActivity().setTitle(title);
        } else {
            getDialog().setTitle(title);
            // Lets the back key dismiss the dialog.
            getDialog().setCancelable(true);
        }

    }

    @Override
    protected int getHelpId() {
        return Constants.HELP_ABOUT_RADIO_RECEPTION;
    }

    @Override
    public void onClick(View view) {
        // The only case is default, so every click is logged as unhandled.
        switch (view.getId()) {
            default:
                Log.e("CLIENT", "Unhandled view click " + view);
        }

    }


    /**
     * Get the Cell antennas information and translate them to strings.
     *
     * @return all the cellular antennas available
     */
    @SuppressLint("NewApi")
    private ArrayList<RadioReceptionListItem> getListOfAvailableRadioAntennaWithSignalStrength() {
        ArrayList<RadioReceptionListItem> dataList = new ArrayList<RadioReceptionListItem>();

        // getAllCellInfo exists only from JELLY_BEAN_MR1 (API 17), so older devices get an empty
        // list.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            TelephonyManager telephonyManager =
                    (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

            List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
            // Some devices do not report any cell information
            if (cellInfos == null) {
                // A null result from getAllCellInfo yields an empty list instead of failing in the
                // loop.
                return dataList;
            }

            // Only GSM, CDMA, WCDMA and LTE cells are turned into rows; any other CellInfo subtype
            // is skipped.
            for(CellInfo cellInfo : cellInfos) {
                if (cellInfo instanceof CellInfoGsm) {
                    CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                    // getLevel returns a bucket from 0 (none or unknown) to 4 (great) rather than
                    // a raw dBm value.
                    int signalLevel = cellInfoGsm.getCellSignalStrength().getLevel();
                    // The label joins the network name with the cell's identifiers; for example, a
                    // GSM cell with cid 1234 and lac 56 becomes the gsm string followed by " (cid
                    // = 1234 lac = 56)". Unavailable identity fields show as Integer.MAX_VALUE.
                    dataList.add(new RadioReceptionListItem(getString(R.string.gsm) + " (cid = "
                            + cellInfoGsm.getCellIdentity().getCid()
                            + " lac = " + cellInfoGsm.getCellIdentity().getLac() + ")",
                            signalLevel));
                } else if (cellInfo instanceof CellInfoCdma) {
                    CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                    int signalLevel = cellInfoCdma.getCellSignalStrength().getLevel();
                    dataList.add(new RadioReceptionListItem(getString(R.string.cdma) + " (basestation id = "
                            + cellInfoCdma.getCellIdentity().getBasestationId() + ")",
                            signalLevel));
                } else if (cellInfo instanceof CellInfoWcdma) {
                    CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                    int signalLevel = cellInfoWcdma.getCellSignalStrength().getLevel();
                    dataList.add(new RadioReceptionListItem(getString(R.string.wcdma) + " (cid = "
                            + cellInfoWcdma.getCellIdentity().getCid()
                            + " lac = " + cellInfoWcdma.getCellIdentity().getLac() + ")",
                            signalLevel));
                } else if (cellInfo instanceof CellInfoLte) {
                    CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                    int signalLevel = cellInfoLte.getCellSignalStrength().getLevel();
                    dataList.add(new RadioReceptionListItem(getString(R.string.lte) + " (cell id = "
                            + cellInfoLte.getCellIdentity().getCi()
                            + " tac = " + cellInfoLte.getCellIdentity().getTac() + ")",
                            signalLevel));
                }
            }
        }
        // Holds one row per recognised cell, in the order the telephony service reported them.
        return dataList;
    }
}
