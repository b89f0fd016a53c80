/*
 * Decodes raw response bytes with the handler's charset and passes the resulting string to the
 * string-based onSuccess and onFailure that subclasses implement. Both byte callbacks go through
 * getResponseString.
 */
package com.loopj.android.http;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * Response handler that passes the response body on as a string.
 */
public abstract class TextHttpResponseHandler extends AsyncHttpResponseHandler {

    public TextHttpResponseHandler(String encoding) {
        super();
        // Stores the given encoding as the charset, which getCharset returns when the byte
        // callbacks decode the body.
        setCharset(encoding);
    }

    public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

    public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onSuccess(statusCode, headers, getResponseString(responseBody, getCharset()));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onFailure(statusCode, headers, getResponseString(responseBody, getCharset()),
                error);
    }

    public static String getResponseString(byte[] stringBytes, String charset) {
        try {
            // Null bytes give null. A decoded string that starts with U+FEFF loses only that first
            // character, so text U+FEFF followed by "ok" comes back as "ok".
            String toReturn = (stringBytes == null) ? null : new String(stringBytes, charset);
            if (toReturn != null && toReturn.startsWith("\uFEFF")) {
                // Remove the byte order mark if present.
                return toReturn.substring(1);
            }
            return toReturn;
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name is logged and the method returns null, so the string
            // callback receives null rather than an exception.
            Log.e("TextHttpResponseHandler", "Encoding response into string failed", e);
            return null;
        }
    }

}
