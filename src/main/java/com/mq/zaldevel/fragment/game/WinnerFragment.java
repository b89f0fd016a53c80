/*
 * Shows prize winner lists in three tabs (daily, weekly and telecom) in one RecyclerView by
 * swapping adapters. Each tab loads pages from its own web service through requestList. Scrolling
 * to the end asks for the next page, while swipe-to-refresh and the tab buttons reload from page
 * one. The shared fields page, loading and requestId track paging for whichever tab is active, and
 * requestId lets only the newest reply change state. Back always opens the game play screen.
 */
package com.mq.zaldevel.fragment.game;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mq.zaldevel.game.adapter.PrizesDailyAdapter;
import com.mq.zaldevel.game.adapter.WinnerAdapter;
import com.mq.zaldevel.listener.EndlessScrollListener;
import com.mq.zaldevel.model.game.ModelPrizes;
import com.mq.zaldevel.model.game.ModelWinner;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.HashMap;
import java.util.List;

public class WinnerFragment extends GameHomeFragment implements View.OnClickListener {
    private Button dailyButton;
    private Button weeklyButton;
    private Button telecoButton;
    private WinnerAdapter telecoAdapter;
    private PrizesDailyAdapter dailyAdapter;
    private PrizesDailyAdapter weeklyAdapter;
    private RecyclerView winnerList;
    /**
     * Next page to request for the active tab, starting at 1; -1 means the last page was reached,
     * and scrolling loads nothing more until a reload sets it back to 1.
     */
    private int page = 1;
    /**
     * Active tab; it selects the loader in onLoadMore and the adapter in reloadPrizes.
     */
    private PrizeTab tab = PrizeTab.daily;
    /**
     * True while the newest list request is pending, and onLoadMore ignores scroll events then;
     * tab switches and refreshes do not check it.
     */
    private boolean loading = false;
    /** Id of the latest list request. Replies to older requests are ignored. */
    private int requestId = 0;

    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout winnerHeader;
    private LinearLayout dailyHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained view is returned without rebuilding it, so the lists and listeners already
        // set up are kept.
        if (rootView != null) {
            return rootView;
        }
        View v = inflater.inflate(R.layout.frgmt_game_winner, container, false);

        // setup title
        setupTitle(v);

        ((TextView) v.findViewById(R.id.txt_guide)).setText(R.string.label_top_winner);
        ((TextView) v.findViewById(R.id.btn_prizes)).setText(R.string.label_btn_daily);
        ((TextView) v.findViewById(R.id.btn_lucky_code)).setText(R.string.label_btn_weekly);
        ((TextView) v.findViewById(R.id.btn_transactions)).setText(R.string.label_btn_top_winner);

        ((TextView) v.findViewById(R.id.txtWinner1)).setText(R.string.label_winner_time);
        ((TextView) v.findViewById(R.id.txtWinner2)).setText(R.string.label_winner_phone);
        ((TextView) v.findViewById(R.id.txtWinner3)).setText(R.string.label_winner_prize);

        ((TextView) v.findViewById(R.id.txtDaily1)).setText(R.string.label_winner_date);
        ((TextView) v.findViewById(R.id.txtDaily2)).setText(R.string.label_winner_phone_daily);
        ((TextView) v.findViewById(R.id.txtDaily3)).setText(R.string.label_winner_prize);
        // setup daily prize
        setupDailyPrize(v);

        // setup tab
        initViews(v);

        LinearLayout tab2 = (LinearLayout) v.findViewById(R.id.tab2);
        tab2.setSelected(true);

        return v;
    }

    @SuppressLint("WrongConstant")
    private void setupDailyPrize(View v){
        dailyButton = (Button) v.findViewById(R.id.btn_prizes);
        dailyButton.setOnClickListener(this);
        weeklyButton = (Button) v.findViewById(R.id.btn_lucky_code);
        weeklyButton.setOnClickListener(this);
        telecoButton = (Button) v.findViewById(R.id.btn_transactions);
        telecoButton.setOnClickListener(this);
        // Daily is the starting tab, matching the initial value of tab and the adapter attached
        // below.
        dailyButton.setSelected(true);
        winnerHeader = (LinearLayout) v.findViewById(R.id.linear_header);
        dailyHeader = (LinearLayout) v.findViewById(R.id.linear_header_daily);

        telecoAdapter = new WinnerAdapter();
        dailyAdapter = new PrizesDailyAdapter();
        weeklyAdapter = new PrizesDailyAdapter();
        winnerList = (RecyclerView) v.findViewById(R.id.list_winner);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(v.getContext(), LinearLayoutManager.VERTICAL, false);
        winnerList.setLayoutManager(layoutManager);
        winnerList.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                // Scroll events during a pending load are dropped; otherwise page would advance
                // twice for one request.
                if(loading) return;

                // page is -1 after a short page, for example when page 3 returned 10 items, so no
                // further request is made.
                if (page != -1) {
                    page++;
                    switch (tab){
                        case daily: loadDailyPrizes(); break;
                        case weekly: loadWeeklyPrizes(); break;
                        case teleco: loadTelecoPrizes(); break;
                    }
                }
            }
        });
        winnerList.setAdapter(dailyAdapter);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        // Scheme colors for animation
        swipeRefresh.setColorSchemeResources(
                com.brirodor.R.color.colorPrimary);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);
                reloadPrizes();
            }
        });

        loadDailyPrizes();

        loadDailyPrize(v);
        loadWeeklyPrize(v);
    }

    private void reloadPrizes() {
        // Starting again from page 1 also clears a -1 left after the end of a list was reached.
        page = 1;

        switch (tab){
            case daily:
                // The current tab's adapter is emptied before its first page is requested, and
                // only then attached to the list.
                dailyAdapter.clear();
                loadDailyPrizes();
                winnerList.setAdapter(dailyAdapter);
                break;
            case weekly:
                weeklyAdapter.clear();
                loadWeeklyPrizes();
                winnerList.setAdapter(weeklyAdapter);
                break;
            case teleco:
                telecoAdapter.clear();
                loadTelecoPrizes();
                winnerList.setAdapter(telecoAdapter);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_prizes) {
            tab = PrizeTab.daily;
            reloadPrizes();
            dailyButton.setSelected(true);
            weeklyButton.setSelected(false);
            telecoButton.setSelected(false);
            // Only the telecom tab uses the winner header; daily and weekly hide it.
            winnerHeader.setVisibility(View.GONE);
        } else if (id == R.id.btn_lucky_code) {
            tab = PrizeTab.weekly;
            reloadPrizes();
            dailyButton.setSelected(false);
            weeklyButton.setSelected(true);
            telecoButton.setSelected(false);
            winnerHeader.setVisibility(View.GONE);
        } else if (id == R.id.btn_transactions) {
            tab = PrizeTab.teleco;
            reloadPrizes();
            dailyButton.setSelected(false);
            weeklyButton.setSelected(false);
            telecoButton.setSelected(true);
            winnerHeader.setVisibility(View.VISIBLE);
        }
    }

    private HashMap<String, Object> buildPrizeParams(int page) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("msisdn", sessionApi.getIsdn());
        // from and to are sent empty and sendsms is always 1, so only page and the session values
        // vary between calls.
        params.put("from", "");
        params.put("to", "");
        params.put("page", page);
        params.put("sendsms", "1");
        params.put("language", sessionApi.language);

        return params;
    }

    private void loadTelecoPrizes() {
        loading = true;
        // Each call takes a new id, and the callback compares it with requestId, so a reply
        // overtaken by a later load, such as after a tab switch or refresh, is dropped.
        final int request = ++requestId;
        // Later pages show the adapter's load-more row, while the first page uses the full-screen
        // loading indicator.
        if (page > 1) {
            telecoAdapter.showLoadMore();
        } else {
            UiUtils.showLoading(getActivity());
        }
        requestList("wsGetTelecomPrizeList", buildPrizeParams(page), ModelWinner.class, new RequestCallback() {

            @Override
            public void onRequestFinish(boolean success, Object data) {
                // A stale reply only removes its own load-more row and leaves loading, the
                // spinners and page to the newer request.
                if (request != requestId) {
                    telecoAdapter.hideLoadMore();
                    return;
                }
                loading = false;
                UiUtils.hideLoading();
                swipeRefresh.setRefreshing(false);
                telecoAdapter.hideLoadMore();

                if (success && data != null) {
                    List<ModelWinner> items = (List<ModelWinner>) data;
                    telecoAdapter.addItems(items);

                    // Fewer than 15 items marks the last page; a page with 9 items sets page to -1
                    // and stops further loading.
                    if(items.size() < 15){
                        page = -1;
                    }
                } else if (page > 1) {
                    page--;
                }
            }
        });
    }

    /**
     * Same paging, stale-reply and last-page rules as loadTelecoPrizes, applied to the daily
     * service and dailyAdapter.
     */
    private void loadDailyPrizes() {
        loading = true;
        final int request = ++requestId;
        if(page > 1) {
            dailyAdapter.showLoadMore();
        } else {
            UiUtils.showLoading(getActivity());
        }
        requestList("wsGetDailyPrizeList", buildPrizeParams(page), ModelPrizes.class, new RequestCallback() {

            @Override
            public void onRequestFinish(boolean success, Object data) {
                if (request != requestId) {
                    dailyAdapter.hideLoadMore();
                    return;
                }
                loading = false;
                UiUtils.hideLoading();
                swipeRefresh.setRefreshing(false);
                dailyAdapter.hideLoadMore();

                if (success && data != null) {
                    List<ModelPrizes> items = (List<ModelPrizes>) data;
                    dailyAdapter.addItems(items);

                    if(items.size() < 15){
                        page = -1;
                    }
                } else if (page > 1) {
                    page--;
                }
            }
        });
    }

    /**
     * Same paging, stale-reply and last-page rules as loadTelecoPrizes, applied to the weekly
     * service and weeklyAdapter.
     */
    private void loadWeeklyPrizes() {
        loading = true;
        final int request = ++requestId;
        if(page > 1) {
            weeklyAdapter.showLoadMore();
        } else {
            UiUtils.showLoading(getActivity());
        }
        requestList("wsGetWeeklyPrizeList", buildPrizeParams(page), ModelPrizes.class, new RequestCallback() {

            @Override
            public void onRequestFinish(boolean success, Object data) {
                if (request != requestId) {
                    weeklyAdapter.hideLoadMore();
                    return;
                }
                loading = false;
                UiUtils.hideLoading();
                swipeRefresh.setRefreshing(false);
                weeklyAdapter.hideLoadMore();

                if (success && data != null) {
                    List<ModelPrizes> items = (List<ModelPrizes>) data;
                    weeklyAdapter.addItems(items);

                    if(items.size() < 15){
                        page = -1;
                    }
                } else if (page > 1) {
                    page--;
                }
            }
        });
    }

    /**
     * Keys for the switch statements that pick the loader and adapter.
     */
    private enum PrizeTab{
        daily, weekly, teleco
    }

    @Override
    protected boolean handleBackPressed() {
        // Back opens the play screen by its class name and is always consumed.
        openFragment(GamePlayFragment.class.getCanonicalName());
        return true; // handled
    }

    protected void setupTitle(View v) {
        // no title setup on this screen
    }
}
