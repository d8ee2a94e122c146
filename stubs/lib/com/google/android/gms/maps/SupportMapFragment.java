// Stand-in for com.google.android.gms.maps.SupportMapFragment of the Google Maps SDK, a renderer
// that needs Google Play services (not available here). This is a stand-in: an androidx Fragment
// showing an empty view, whose getMapAsync hands over a stand-in GoogleMap that only keeps state.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** Calls back on the main looper with this fragment's map (the same one on every call). */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) map = new GoogleMap(Resources.getSystem().getDisplayMetrics().density);
        final GoogleMap ready = map;
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(ready));
    }
}
