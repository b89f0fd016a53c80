/*
 * Shows one advertisement's HTML body in a transparent WebView inside the game screens' shared
 * layout: header, daily and weekly prize buttons and tab bar, with tab5 highlighted. The HTML is
 * handed in through setContent before the fragment is shown, as openAdvertisement in
 * GameHomeFragment does, and back leads to the play screen.
 */
package com.mq.zaldevel.fragment.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.Locale;

public class GameContentFragment extends GameHomeFragment {

    /**
     * Starts empty but may be set to null by setContent, which is why initContent checks it before
     * loading.
     */
    private String content = "";
    private WebView contentWebView;


    /**
     * Returns this so creating the fragment and giving it content fit in one expression.
     */
    public GameContentFragment setContent(String content) {
        this.content = content;
        return this;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // create and destroy a throwaway WebView before setting the locale
        WebView webView = new WebView(getActivity());
        webView.destroy();

        // Creating a WebView can reset the resources to the system locale, so the throwaway one
        // comes first and the session language is applied after it.
        setAppLocale(getActivity(), new Locale(sessionApi.language));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //load root view for this Fragment
        if (rootView != null) {
            return rootView;
        }

        View view = inflater.inflate(R.layout.frgmt_game_content_link, container, false);
        initHeader(view);

        initContent(view);

        return view;

    }

    private void initContent(final View root) {


        contentWebView = (WebView) root.findViewById(R.id.wv_content);
        contentWebView.setBackgroundColor(0);
        if (content != null) {
            UiUtils.loadHtml(content, contentWebView);
        }


        // daily prize
        loadDailyPrize(root);

        // weekly prize
        loadWeeklyPrize(root);

        // select tab5
        LinearLayout tab5 = (LinearLayout) root.findViewById(R.id.tab5);
        tab5.setSelected(true);

        // init
        initViews(root);
    }


    // onback pressed
    @Override
    protected boolean handleBackPressed() {
        openFragment(GamePlayFragment.class.getCanonicalName());
        return true;
    }

}
