package com.loopj.android.http;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Collection of request parameters: plain string values, streams, files,
 * arrays of files and nested objects (Lists, Maps, arrays and Sets).
 */
public class RequestParams implements Serializable {

    /**
     * Map of url parameters
     */
    protected ConcurrentHashMap<String, String> urlParams;

    /**
     * Map of stream parameters
     */
    protected ConcurrentHashMap<String, Object> streamParams;

    /**
     * Map of files
     */
    protected ConcurrentHashMap<String, Object> fileParams;

    /**
     * Map of arrays of files
     */
    protected ConcurrentHashMap<String, List<Object>> fileArrayParams;

    /**
     * Map of complex objects (e.g. Lists, Maps, arrays, Sets) that are transformed
     * to url params by recursively traversing the object graph, using [] brackets
     * for nested keys and indexes
     */
    protected ConcurrentHashMap<String, Object> urlParamsWithObjects;

    /**
     * Encoding used to format the parameter string
     */
    protected String contentEncoding;

    /**
     * Produces a readable summary rather than a request body. Values are not URL-encoded, and
     * streams and files show only the words STREAM or FILE. Sections come in a fixed order: url
     * params, streams, files, file arrays, then flattened complex params. "&" is added only once
     * the builder holds text, so there is never a leading separator.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        for (ConcurrentHashMap.Entry<String, String> entry : urlParams.entrySet()) {
            if (result.length() > 0)
                result.append("&");

            result.append(entry.getKey());
            result.append("=");
            result.append(entry.getValue());
        }

        for (ConcurrentHashMap.Entry<String, Object> entry : streamParams.entrySet()) {
            if (result.length() > 0)
                result.append("&");

            result.append(entry.getKey());
            result.append("=");
            result.append("STREAM");
        }

        for (ConcurrentHashMap.Entry<String, Object> entry : fileParams.entrySet()) {
            if (result.length() > 0)
                result.append("&");

            result.append(entry.getKey());
            result.append("=");
            result.append("FILE");
        }

        for (ConcurrentHashMap.Entry<String, List<Object>> entry : fileArrayParams.entrySet()) {
            if (result.length() > 0)
                result.append("&");

            result.append(entry.getKey());
            result.append("=");
            result.append("FILE");
        }

        // A null key makes top-level map keys appear bare, e.g. "user" rather than "null[user]".
        List<BasicNameValuePair> params = getParamsList(null, urlParamsWithObjects);
        for (BasicNameValuePair kv : params) {
            if (result.length() > 0)
                result.append("&");

            result.append(kv.getName());
            result.append("=");
            result.append(kv.getValue());
        }

        return result.toString();
    }

    /**
     * Returns the url parameters followed by the flattened complex parameters
     */
    protected List<BasicNameValuePair> getParamsList() {
        // Url params come first, then complex ones. Order within each map follows
        // ConcurrentHashMap iteration, not insertion order.
        List<BasicNameValuePair> lparams = new LinkedList<BasicNameValuePair>();

        for (ConcurrentHashMap.Entry<String, String> entry : urlParams.entrySet()) {
            lparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }

        lparams.addAll(getParamsList(null, urlParamsWithObjects));
        return lparams;
    }

    /**
     * Recursively flattens structure passed in `params`. Keys of nested maps and
     * indexes of lists and arrays are appended in square brackets,
     * e.g. object[nested][0]
     *
     * @param key    current key (null at the top level)
     * @param params current data structure
     * @return list of BasicNameValuePairs data, flattening complex object
     */
    @SuppressWarnings("unchecked")
    private List<BasicNameValuePair> getParamsList(String key, Object params) {
        // Only String map keys are emitted, and null map values are skipped. Example: key "user"
        // holding {name=a, tags=[x, y]} yields user[name]=a, user[tags][0]=x, user[tags][1]=y.
        List<BasicNameValuePair> result = new LinkedList<BasicNameValuePair>();
        if (params instanceof Map) {
            Map<Object, Object> map = (Map<Object, Object>) params;
            List<Object> list = new ArrayList<Object>(map.keySet());

            // Ensure consistent ordering in query string
            if (list.size() > 0 && list.get(0) instanceof Comparable) {
                // Whether to sort is decided from the first key only, so once it is Comparable all
                // keys must be mutually comparable or the sort throws ClassCastException.
                Collections.sort((List) list);
            }

            for (Object nestedKey : list) {
                if (nestedKey instanceof String) {
                    Object nestedValue = map.get(nestedKey);
                    if (nestedValue != null) {
                        result.addAll(getParamsList(
                                (key == null) ? (String) nestedKey : String.format(Locale.US, "%s[%s]", key, nestedKey),
                                nestedValue
                        ));
                    }
                }
            }
        } else if (params instanceof List) {
            List<Object> list = (List<Object>) params;
            for (int i = 0, size = list.size(); i < size; i++) {
                result.addAll(getParamsList(
                        String.format(Locale.US, "%s[%d]", key, i),
                        list.get(i)
                ));
            }
        } else if (params instanceof Object[]) {
            Object[] array = (Object[]) params;
            for (int i = 0, len = array.length; i < len; i++) {
                result.addAll(getParamsList(
                        String.format(Locale.US, "%s[%d]", key, i),
                        array[i]
                ));
            }
        } else if (params instanceof Set) {
            // Set members carry no index and all reuse the same key, e.g. ids=a&ids=b, in the
            // set's iteration order.
            for (Object nested : ((Set<Object>) params)) {
                result.addAll(getParamsList(key, nested));
            }
        } else if (params != null) {
            // A leaf value becomes its toString() text.
            result.add(new BasicNameValuePair(key, params.toString()));
        }
        return result;
    }

    protected String getParamString() {
        // Encodes every name and value with charset contentEncoding and joins pairs as name=value&name=value.
        return URLEncodedUtils.format(getParamsList(), contentEncoding);
    }
}
