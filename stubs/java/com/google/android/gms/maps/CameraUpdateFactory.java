// Stand-in for Google Maps' CameraUpdateFactory (play-services-maps, not served; a map renderer
// cannot run here). The store screens centre the camera on a point at a zoom level.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(new CameraPosition(latLng, zoom));
    }
}
