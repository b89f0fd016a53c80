// Stand-in for Google Maps' CameraPosition (play-services-maps, not served; a map renderer cannot
// run here): where the stand-in GoogleMap's camera points after moveCamera/animateCamera.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
