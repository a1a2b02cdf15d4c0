package com.velnenor.androidapp.diagnostics.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.androidapp.diagnostics.R;

/**
 * Shows the notices of the open-source parts the application ships (Android Open Source Project,
 * Gson, Protocol Buffers and ZXing), opened from the licence row of the About page.
 */
public class LicenseFragment extends Fragment {

    public LicenseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The *_link views of the layout turn their web addresses into links themselves.
        return inflater.inflate(R.layout.license_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.software_license);
    }
}
