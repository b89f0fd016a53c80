package com.mq.zaldevel.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.vtg.app.mymytel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * App-wide helpers. The language and the user name are kept in the shared preferences file
 * through PrefsHelper.
 */
public final class AppHelper {

    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_USER_NAME = "KEY_USER_NAME";

    /**
     * "en" or "my"; Myanmar until a language is chosen.
     */
    public static String getCurrentLanguage(Context context) {
        return PrefsHelper.getString(context, KEY_LANGUAGE, "my");
    }

    public static void setCurrentLanguage(Context context, String language) {
        PrefsHelper.putString(context, KEY_LANGUAGE, language);
    }

    /**
     * The phone number last signed in with, or null.
     */
    public static String getCurrentUserName(Context context) {
        return PrefsHelper.getString(context, KEY_USER_NAME, null);
    }

    public static void setCurrentUserName(Context context, String userName) {
        PrefsHelper.putString(context, KEY_USER_NAME, userName);
    }

    public static String getCarrierName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Tints the icon in the app's icon colour.
     */
    public static void tintIcon(Resources resources, ImageView imageView) {
        imageView.setColorFilter(resources.getColor(R.color.icon_tint_color));
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the app, or opens url (its store page) when it has no launcher entry.
     */
    public static void launchAppOrInstall(Context context, String packageName, String url) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        } else {
            openUrl(context, url);
        }
    }

    /**
     * Cuts the text at the first '&' or '?': "com.example.app&hl=en" gives "com.example.app".
     */
    public static String stripQueryParams(String text) {
        return text.split("[&?]", 2)[0];
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The contact picked from the contacts list: name = contact id, title = display name,
     * description = its first phone number (null when it has none). Null when the contact is not
     * found.
     */
    public static ServiceInfo getContactInfo(Uri contactUri, Context context) {
        Cursor contact = context.getContentResolver().query(contactUri,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        if (contact == null) return null;
        try {
            if (!contact.moveToFirst()) return null;
            String id = contact.getString(0);
            String name = contact.getString(1);
            String number = null;
            Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
            if (phones != null) {
                if (phones.moveToFirst()) number = phones.getString(0);
                phones.close();
            }
            return new ServiceInfo(id, name, number, null);
        } finally {
            contact.close();
        }
    }

    /**
     * Nested arrays become lists and nested objects maps.
     */
    public static List<Object> jsonArrayToList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.get(i)));
        }
        return list;
    }

    public static Map<String, Object> jsonToMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONArray) return jsonArrayToList((JSONArray) value);
        if (value instanceof JSONObject) return jsonToMap((JSONObject) value);
        return value;
    }
}
