// Stand-in for Google Maps' Marker (play-services-maps, not served; a map renderer cannot run here).
// A marker added to the stand-in GoogleMap keeps what its MarkerOptions said, so screens and tests
// can read it back.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private Object tag;
    private boolean visible = true;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
