package com.mq.zaldevel.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

/**
 * Opens the directions to a place in the device's maps application.
 */
public class DirectionsHelper {

    public static void openDirections(Activity activity, LatLng destination) {
        Uri uri = Uri.parse("https://www.google.com/maps/dir/?api=1&destination="
                + destination.latitude + "," + destination.longitude);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
