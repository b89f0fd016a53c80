// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps, not served; a map renderer cannot
// run here): SupportMapFragment.getMapAsync hands the map to it.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
