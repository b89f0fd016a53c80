// Stand-in for Google Maps' BitmapDescriptor (play-services-maps, not served; a map renderer cannot
// run here). It only remembers which drawable resource a marker icon comes from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
