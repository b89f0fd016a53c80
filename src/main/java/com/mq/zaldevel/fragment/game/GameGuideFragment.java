/*
 * Builds the game guide screen: the shared game layout with the guide tab selected, and a
 * transparent WebView whose HTML is fetched from the wsGetGuide service in the session language.
 * Creating the view starts the guide, daily prize and weekly prize requests, then wires the tabs
 * and prize buttons through initViews. Each response fills its own part when it returns.
 */
package com.mq.zaldevel.fragment.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.mq.zaldevel.model.ModelDoAction;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.HashMap;
import java.util.Locale;

public class GameGuideFragment extends GameHomeFragment {

    private WebView guideWebView;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // create and destroy a throwaway WebView before setting the locale
        WebView webView = new WebView(getActivity());
        webView.destroy();

        // Runs after the throwaway WebView so that creating it cannot undo the locale set here.
        setAppLocale(getActivity(), new Locale(sessionApi.language));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //load root view for this Fragment
        if (rootView != null) {
            return rootView;
        }

        View view = inflater.inflate(R.layout.frgmt_game_guide, container, false);
        initGuide(view);

        return view;

    }

    private void initGuide(final View root) {


        guideWebView = (WebView) root.findViewById(R.id.view_guide);
        guideWebView.setBackgroundColor(0);
        loadGuide();


        // daily prize
        loadDailyPrize(root);

        // weekly prize
        loadWeeklyPrize(root);

        // select tab4
        LinearLayout tab4 = (LinearLayout) root.findViewById(R.id.tab4);
        tab4.setSelected(true);

        // init
        initViews(root);
    }

    //////////////////////////////////////////////////
    // info
    private void loadGuide() {
        // The spinner is shown only here, but the guide, prize and ad callbacks all call
        // UiUtils.hideLoading, so whichever of them returns first already calls it.
        UiUtils.showLoading(getActivity());
        HashMap<String, Object> params = new HashMap<>();
        params.put("language", sessionApi.language);
        request("wsGetGuide", params, null, new RequestCallback() {
            @Override
            public void onRequestFinish(boolean isSuccess, Object responseObj) {
                UiUtils.hideLoading();
                if (isSuccess) {
                    if (responseObj != null) {
                        ModelDoAction m = (ModelDoAction) responseObj;
                        // A null data field loads an empty string, clearing the page; a failed or
                        // null response leaves the WebView as it was.
                        String content = m.data != null ? m.data : "";
                        UiUtils.loadHtml(content, guideWebView);
                    }
                }
            }
        });
    }


    // onback pressed
    @Override
    protected boolean handleBackPressed() {
        openFragment(GamePlayFragment.class.getCanonicalName());
        return true;
    }

}
