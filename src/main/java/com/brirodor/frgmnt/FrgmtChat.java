/*
 * Shows a chat page in a WebView inside the base's full-screen retained dialog. Each onStart
 * checks the network and, when online and attached, wires the back button and WebView settings. It
 * then loads an HTML asset whose {domain}, {chatUrl} and {username} placeholders are filled from
 * the config and setUserName. The layout comes from onCreateView, so chatView exists before those
 * lookups run. When offline, the inherited dialog offers a recheck or closes the fragment.
 */
package com.brirodor.frgmnt;

import android.app.Dialog;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.brirodor.BriroDor;
import com.brirodor.R;
import com.brirodor.util.Const;
import com.brirodor.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class FrgmtChat extends BaseFrgmt {

    private View chatView;
    private WebView webViewChat;
    private String userName;
    private String domain;
    private String chatUrl;

    public FrgmtChat() {
        this.setRetainInstance(true);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Dismisses directly, skipping goBack's keyboard hiding and focus clearing.
     */
    View.OnClickListener onBackButtonListenner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the page is set up and reloaded each time the fragment starts.
        this.checkNetWorkConnection();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        if (dialog != null && getRetainInstance())
            dialog.setDismissMessage(null);

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null container, as a dialog fragment normally gets, inflate returns the layout
        // itself, which initChatView then searches.
        chatView = inflater.inflate(R.layout.chat_view, container);
        return chatView;
    }

    @Override
    protected void checkNetWorkConnection() {
        if (!isNetworkConnected()) {
            showNotConnectNetworkDialog();
        } else if (getContext() != null && isAdded()){
            this.initChatView();
            this.loadDataWebView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.MY_DIALOG);
    }

    private void initChatView(){
        ImageView ivBack = (ImageView) chatView.findViewById(R.id.iv_back);
        webViewChat = (WebView) chatView.findViewById(R.id.wv_chat);
        ivBack.setOnClickListener(onBackButtonListenner);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webViewChat.setWebViewClient(new WebViewClient());
        webViewChat.setWebChromeClient(new WebChromeClient());

        // DOM storage gives the page's scripts localStorage and sessionStorage, which stay
        // unavailable unless enabled.
        webViewChat.getSettings().setDomStorageEnabled(true);

        // Enable javascripts
        webViewChat.getSettings().setJavaScriptEnabled(true);
        webViewChat.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }

    private void loadDataWebView(){
        AssetManager assetManager = getContext().getAssets();
        try {
            // ACCESS_BUFFER asks for the whole asset to be read into memory in one piece.
            InputStream inputStream = assetManager.open(Const.CHAT_HTML_FILE, AssetManager.ACCESS_BUFFER);
            if(inputStream == null){
                return;
            }
            String htmlData = convertStreamToString(inputStream);
            // String.replace replaces every occurrence. A null userName makes it throw, which is
            // caught and logged, and no page is loaded.
            htmlData = htmlData.replace("{domain}", BriroDor.instance.getConfig().domainHtml);
            htmlData = htmlData.replace("{chatUrl}", BriroDor.instance.getConfig().chatUrl);
            htmlData = htmlData.replace("{username}", userName);
            inputStream.close();
            // A null base URL gives the page the about:blank origin.
            webViewChat.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
        } catch (Exception e){
            LogUtil.d("", e);
        }
    }

    /**
     * Reads the stream as UTF-8 in 1024-character chunks and returns "" for a null stream. An
     * IOException partway through returns the text read so far. The stream is left for the caller
     * to close.
     */
    public static String convertStreamToString(InputStream is)
            throws UnsupportedEncodingException {
        if (is == null) return "";

        Writer writer = new StringWriter();

        char[] buffer = new char[1024];

        Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        try {
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (IOException e) {
            LogUtil.d("", e);
        }

        return writer.toString();
    }
}
