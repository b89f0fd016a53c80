// Stand-in for Google Maps' CameraUpdate (play-services-maps, not served; a map renderer cannot run
// here): the camera position a CameraUpdateFactory call asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
