// Stand-in for Google Maps' GoogleMap (play-services-maps, not served; a map renderer cannot run
// here). Written from StoreListAdapter and StoreDetailFragment: it draws nothing, but keeps its
// markers, camera position and my-location setting so the screens and tests can read them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMyLocationButtonClickListener {
        /** Returns true when the click is handled; false lets the map centre on the user as well. */
        boolean onMyLocationButtonClick();
    }

    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition;
    private boolean myLocationEnabled;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    /** Nothing is drawn here, so the animation ends at once where moveCamera would. */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Nothing is drawn here, so the padding changes nothing. */
    public void setPadding(int left, int top, int right, int bottom) {
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    /** Stand-in only: the markers added since the last clear(), for tests. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /**
     * Stand-in only: a tap on the my-location button, for tests. Returns the listener's answer
     * (false when no listener is set).
     */
    public boolean clickMyLocationButton() {
        return myLocationButtonClickListener != null && myLocationButtonClickListener.onMyLocationButtonClick();
    }
}
