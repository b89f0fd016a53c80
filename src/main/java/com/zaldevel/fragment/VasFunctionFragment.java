/*
 * Shows a server-provided service page in a WebView with pull-to-refresh. It also exposes a
 * JavaScript bridge named "Android" that lets the page dial USSD codes, confirm and run service
 * actions, and load a further function page. Callers set the title and service code before the
 * view is created. setupWebView then stores type "ASP" with the request params and calls
 * refreshData, which calls loadPage with those stored fields. loadPage shows the cached page
 * unless a refresh is forced, and otherwise requests the page and caches the reply per service
 * code. Starting a pull-to-refresh sets forceRefresh so that later loads skip the cache.
 */
package com.zaldevel.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.Logger;
import com.mq.zaldevel.util.PrefsHelper;
import com.mq.zaldevel.util.UiUtils;
import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.base.SwipeRefreshFragment;
import com.brirodor.observer.ObserverManager;
import com.mq.zaldevel.dialog.MessageDialog;
import com.mq.zaldevel.model.ModelAdvancedServiceInfo;
import com.mq.zaldevel.model.ModelServiceFunctionPage;
import com.vtg.app.mymytel.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class VasFunctionFragment extends SwipeRefreshFragment {
    /**
     * Taken from the inflater on every onCreateView, even when the existing root view is returned,
     * and handed to the JavaScript bridge.
     */
    private Context context;

    private WebView webView;

    private String title;

    /**
     * Set to "ASP" in setupWebView. It selects which branch of loadPage refreshData runs.
     */
    private String serviceType;
    private HashMap<String, Object> params;
    private String serviceCode;
    /**
     * Set false by setupWebView and true by onRefreshStart. refreshData passes its current value
     * to loadPage.
     */
    private boolean forceRefresh;

    private ModelAdvancedServiceInfo advancedServiceInfo;
    private ModelServiceFunctionPage functionPage;

    /**
     * Parses the JSON string that the page sends through the bridge into a map.
     */
    public ObjectMapper mapper = new ObjectMapper();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = inflater.getContext();
        // The context is captured before this early return, so the bridge's context is refreshed
        // even when the view is reused.
        if (rootView != null) return rootView;

        return inflatePage(R.layout.frgmt_vas_function, inflater, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("VasFunct");
    }

    @Override
    protected String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Must be called before the view is created, because setupWebView copies it into the request
     * params at that time and getCacheKey reads it.
     */
    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    private View inflatePage(int id, LayoutInflater inflater, ViewGroup container) {
        View result = inflater.inflate(id, container, false);
        setupSwipeRefresh(result);
        initHeader(result);

        setupWebView(result);

        return result;
    }

    private void setupWebView(View rootView) {
        webView = (WebView) rootView.findViewById(R.id.vasfunctwebview);

        webView.setWebChromeClient(new VasChromeClient());
        // Exposed to page scripts as "Android". WebView calls these annotated methods on its own
        // background thread, not the main thread.
        webView.addJavascriptInterface(new VasJsBridge(context), "Android");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        UiUtils.setupWebView(webView);

        HashMap<String, Object> params = new HashMap<>();
        params.put("serviceCode", serviceCode);

        serviceType = "ASP";
        this.params = params;
        forceRefresh = false;

        // The first load happens during view creation and uses the cache when one exists.
        refreshData();
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        // Reuses the stored type and params, so a refresh repeats the same request with the
        // current forceRefresh value.
        loadPage(serviceType, params, forceRefresh);
    }

    @Override
    protected void onRefreshStart() {
        super.onRefreshStart();
        forceRefresh = true;
    }

    // Shows the cached page unless a refresh is forced, otherwise requests it from the server
    public void loadPage(final String serviceType, HashMap<String, Object> params, final Boolean refresh) {
        Logger.debug(tag, "getFilterData");
        final String language = AppHelper.getCurrentLanguage(getActivity());

        // The "ASP" branch caches a page URL per service code in preferences. Any other type, such
        // as "SFP" sent by the bridge, uses the model's own cache and loads HTML.
        if (serviceType.equalsIgnoreCase("ASP")) {
            // The loading overlay is only shown for non-forced loads. It is posted to the UI
            // thread because the bridge can call loadPage from its background thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!refresh) {
                        showLoading();
                    }
                }
            });
            final ModelAdvancedServiceInfo advancedServiceInfo_cache;
            if (!refresh) {
                // An empty default means there is no cache entry, so Gson is skipped and the cache
                // stays null.
                String json = PrefsHelper.getString(getContext(), getCacheKey(), "");
                advancedServiceInfo_cache = json.isEmpty() ? null : new Gson().fromJson(json, ModelAdvancedServiceInfo.class);
            } else {
                advancedServiceInfo_cache = null;
            }

            // The cache is used only when it yields a page for the current language. Otherwise a
            // request is made.
            if (null != advancedServiceInfo_cache && null != advancedServiceInfo_cache.getServicePage(language) && !refresh) {
                // The load is posted so that loadUrl runs on the WebView's own thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(advancedServiceInfo_cache.getServicePage(language));
                    }
                });
                hideLoading();
                stopRefreshing();
            } else {
                request("wsGetAdvancedServiceInfo", params, ModelAdvancedServiceInfo.class, new BaseFragment.RequestCallback() {
                    @Override
                    public void onRequestFinish(boolean success, Object result) {
                        Logger.debug(tag, "onRequestFinish");
                        hideLoading();
                        stopRefreshing();

                        if (success) {
                            advancedServiceInfo = (ModelAdvancedServiceInfo) result;
                            // A failed reply, or one without a page, leaves both the WebView
                            // content and the cache unchanged.
                            if (null != advancedServiceInfo && null != advancedServiceInfo.servicePage) {
                                // The language is stamped before saving, and the saved JSON
                                // replaces any earlier entry under this service code's key.
                                advancedServiceInfo.language = language;
                                PrefsHelper.putString(getContext(), getCacheKey(), new Gson().toJson(advancedServiceInfo));

                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.loadUrl(advancedServiceInfo.servicePage);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        } else {
            // This lookup takes only the model class, not the service code or params. A forced
            // refresh skips it entirely.
            final ModelServiceFunctionPage functionPage_cache = refresh ? null : (ModelServiceFunctionPage) ModelServiceFunctionPage.loadModelFromCache(getContext(), ModelServiceFunctionPage.class);

            if (null != functionPage_cache && !refresh) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.loadHtml(functionPage_cache.serviceFunctionPage, webView);
                    }
                });
                hideLoading();
                stopRefreshing();
            } else {
                // Pages fetched here are loaded into the WebView but not written to the cache.
                request("wsGetServiceFuntionPage", params, ModelServiceFunctionPage.class, new BaseFragment.RequestCallback() {
                    @Override
                    public void onRequestFinish(boolean success, Object result) {
                        stopRefreshing();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });

                        if (success) {
                            functionPage = (ModelServiceFunctionPage) result;
                            // A success with a null result, or one without page HTML, loads
                            // nothing.
                            if (null != result && null != functionPage.serviceFunctionPage) {
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UiUtils.loadHtml(functionPage.serviceFunctionPage, webView);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Each service code keeps its own cached page.
     */
    private String getCacheKey() {
        // For example, service code "AIRTIME" gives "KEY_CACHE_" followed by the model's fully
        // qualified class name and "_AIRTIME", so each code keeps a separate entry.
        return "KEY_CACHE_" + ModelAdvancedServiceInfo.class.getName() + "_" + serviceCode;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    /**
     * Adds nothing, so the WebView gets default chrome behaviour.
     */
    class VasChromeClient extends WebChromeClient {
    }

    class VasJsBridge {
        Context context;

        VasJsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void sendUssd(String frame, String action, String ussd) {
            // Each '#' is URI-encoded before dialing so that it is not read as the start of a URI
            // fragment. For example, "*101#" becomes "*101%23".
            ussd = ussd.replace("#", Uri.encode("#"));
            UiUtils.dialNumber(context, ussd);
        }

        @JavascriptInterface
        public void doActionService(final String frame, final String action, final String message, final String successMes, final String errorMes, final String actionType, final String serviceCode, final String params) {
            // The page supplies the confirmation text. Only the confirm button runs the action,
            // after showing the global loading indicator, while close just dismisses the dialog.
            new MessageDialog(getActivity()).setMessage(message).setNegativeButton(getString(R.string.label_btn_close), null).setPositiveButton(getString(R.string.label_btn_confirm_agree), null).setListener(new MessageDialog.MessageDialogListener() {
                @Override
                public void onPositiveClick(MessageDialog dialog) {
                    if (null != dialog) dialog.dismiss();
                    UiUtils.showLoading(getActivity());
                    performAction(frame, action, actionType, serviceCode, params, successMes, errorMes);
                }
            }).show();
        }

        /**
         * Always sends actionType and serviceCode, and adds params only when the string is
         * non-null and non-empty.
         */
        private void performAction(final String frame, String action, String actionType, String serviceCode, String params, final String successMes, final String errorMes) {
            HashMap<String, Object> requestParams = new HashMap<>();
            requestParams.put("actionType", actionType);
            requestParams.put("serviceCode", serviceCode);
            if (null != params && !params.isEmpty()) {
                requestParams.put("params", params);
            }

            // "performDoActionService" runs requestAction with actionType parsed as an int, which
            // throws NumberFormatException for non-numeric text. "requestObject" calls the
            // endpoint named by frame. Any other action name sends nothing.
            if (action.equalsIgnoreCase("performDoActionService")) {
                requestAction(frame, Integer.parseInt(actionType), serviceCode, requestParams, new BaseFragment.ActionCallback() {
                    @Override
                    public void onResult(boolean success, Object result) {
                        // requestAction has shown the action's own message; success refreshes home.
                        if (success) {
                            // Notifies the home activity observer with the same arguments that
                            // showResult uses on success.
                            ObserverManager.notifyOne(ObserverManager.ObserverId.ACTIVITY_HOME, 6, 0);
                        }
                    }
                });
            } else if (action.equalsIgnoreCase("requestObject")) {
                UiUtils.showLoading(getActivity());
                request(frame, requestParams, null, new BaseFragment.RequestCallback() {
                    @Override
                    public void onRequestFinish(boolean success, Object result) {
                        UiUtils.hideLoading();
                        // Passes along the page's own success and error texts from
                        // doActionService.
                        showResult(success, successMes, errorMes);
                    }
                });
            }
        }

        private void showResult(boolean success, String successMes, String errorMes) {
            UiUtils.hideLoading();
            if (!success) {
                // A failure with a null error text shows nothing. A success shows the success text
                // and notifies home.
                if (null != errorMes) UiUtils.showError(getActivity(), errorMes);
            } else {
                UiUtils.showMessage(getActivity(), successMes);
                ObserverManager.notifyOne(ObserverManager.ObserverId.ACTIVITY_HOME, 6, 0);
            }
        }

        @JavascriptInterface
        public void wsGetServiceFuntionPage(String result) {
            Logger.debug(tag, "wsGetServiceFuntionPage");
            try {
                // Expects a JSON object. Its entries are copied into the HashMap that loadPage
                // takes, and the page is loaded as type "SFP" without forcing a refresh.
                Map<String, Object> response = mapper.readValue(result, Map.class);
                HashMap<String, Object> requestParams = new HashMap<>();
                for (String key : response.keySet()) {
                    requestParams.put(key, response.get(key));
                }
                loadPage("SFP", requestParams, false);
            } catch (IOException e) {
                // Malformed JSON is caught here as an IOException and only logged, so nothing is
                // loaded.
                Logger.debug("DevTag", e.getMessage());
            }
        }

        @JavascriptInterface
        public void closePage(String frame) {
        }

    }
}
