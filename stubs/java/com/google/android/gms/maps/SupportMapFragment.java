// Stand-in for Google Maps' SupportMapFragment (play-services-maps, not served; a map renderer cannot
// run here). GGMapFragment extends it: its view is a plain FrameLayout (GGMapFragment adds its touch
// layer to it), and getMapAsync hands a stand-in GoogleMap to the callback on the main thread once
// the view exists.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mapView = new FrameLayout(inflater.getContext());
        mapView.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        return mapView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : pendingCallbacks) {
            postMapReady(callback);
        }
        pendingCallbacks.clear();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) {
            postMapReady(callback);
        } else {
            pendingCallbacks.add(callback);
        }
    }

    private void postMapReady(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
