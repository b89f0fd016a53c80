// Stand-in for Google Maps' BitmapDescriptorFactory (play-services-maps, not served; a map renderer
// cannot run here). The store screens make their marker icon from a drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
