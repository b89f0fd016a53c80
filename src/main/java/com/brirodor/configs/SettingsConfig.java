package com.brirodor.configs;

import android.content.Context;

import com.brirodor.R;

/**
 * The call centre the app's settings name: each value from the SharedPreferences file PREFS when
 * its key is set there, else from the string resource (callcentre_*, pointed at this machine).
 * BriroDor.init picks it. The host reads the account id and API token it passes to the show
 * methods the same way: get(context, KEY_ACCOUNT_ID, R.string.callcentre_account_id).
 */
public class SettingsConfig extends Config {
    public static final String PREFS = "callcentre";
    public static final String KEY_BASE_URL = "base_url";
    public static final String KEY_SIP_PROXY = "sip_proxy";
    public static final String KEY_CHAT_URL = "chat_url";
    public static final String KEY_DOMAIN_ID = "domain_id";
    public static final String KEY_ACCOUNT_ID = "account_id";
    public static final String KEY_API_TOKEN = "api_token";

    public SettingsConfig(Context context) {
        super();
        baseUrl = get(context, KEY_BASE_URL, R.string.callcentre_base_url);
        sipProxy = get(context, KEY_SIP_PROXY, R.string.callcentre_sip_proxy);
        chatUrl = get(context, KEY_CHAT_URL, R.string.callcentre_chat_url);
        domainHtml = get(context, KEY_DOMAIN_ID, R.string.callcentre_domain_id);
    }

    public static String get(Context context, String key, int defaultResId) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(key, context.getString(defaultResId));
    }
}
