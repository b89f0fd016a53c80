/*
 * Lists the user's notifications with pull-to-refresh and scroll-driven paging, and reacts to a
 * tap by logging it and opening a related screen. refreshNotifications clears the list and asks
 * for the first page. The scroll listener moves a window of positions tracked by currentPage and
 * pageEnd, and loadNotifications turns the window start into a server page number. Each request
 * gets a number in requestSeq, and onNotificationsLoaded runs only for the latest one; isLoading
 * blocks load-more until that reply is handled. handleNotification chooses the screen from
 * notificationType and serviceCode.
 */
package com.mq.zaldevel.fragment.info;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zaldevel.fragment.ServicesFragment;
import com.mq.zaldevel.adapter.NotificationAdapter;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.base.SwipeRefreshFragment;
import com.mq.zaldevel.fragment.buy.CardTopUpFragment;
import com.mq.zaldevel.fragment.buy.ChangeDataPackageFragment;
import com.mq.zaldevel.fragment.buy.ChargeSummaryFragment;
import com.mq.zaldevel.fragment.service.ServiceDetailAltFragment;
import com.mq.zaldevel.listener.EndlessScrollListener;
import com.mq.zaldevel.model.ModelNews;
import com.mq.zaldevel.model.ModelNotification;
import com.mq.zaldevel.model.ModelServiceItem;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationFragment extends SwipeRefreshFragment {

    private NotificationAdapter notificationAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private AnimationDrawable loadingAnimation;
    private ImageView loadingImage;

    /**
     * Starts true so scrolling can't request more before the first reply arrives.
     */
    boolean isLoading = true;
    private int currentPage = 1;
    /**
     * Last position of the current window, or -1 once a short page has shown there is nothing
     * more; -1 also blocks load-more.
     */
    private int pageEnd = -1;
    /**
     * Incremented for every page request; only the reply to the latest request is handled.
     */
    private int requestSeq = 0;
    private int pageSize = 10;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the view kept from the first creation, so views, listeners and the first load are
        // set up once.
        if (rootView != null) return rootView;
        View view = inflater.inflate(R.layout.frgmt_notification, container, false);
        initHeader(view);
        initViews(view);
        setHeaderTitle(headerView, getString(R.string.label_more_noti));

        // The first load is posted to run 250 ms later instead of during view creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshNotifications();
            }
        }, 250);
        return view;
    }

    private void initViews(View view) {
        loadingImage = view.findViewById(R.id.img_loading);
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();

        recyclerView = view.findViewById(R.id.recycleview_noti);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        notificationAdapter = new NotificationAdapter();
        recyclerView.setAdapter(notificationAdapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                // Worked case with pageSize 10: pageEnd 10 gives currentPage 11 and pageEnd 20,
                // and loadNotifications(11) asks for server page 2.
                if (isLoading) return;
                if (pageEnd == -1) return;
                currentPage = pageEnd + 1;
                pageEnd = currentPage + pageSize - 1;
                loadNotifications(currentPage);
            }
        });

        notificationAdapter.setListener(new NotificationAdapter.OnNotificationClickListener() {
            @Override
            public void onNotificationClick(ModelNotification notification) {
                // The item is marked read on screen before the click is logged and the target
                // screen opens.
                notificationAdapter.markAsRead(recyclerView, notification.notificationId);
                logNotificationClick(notification.notificationId);
                handleNotification(notification);
            }
        });

        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(com.brirodor.R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshNotifications();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sessionApi.attach(getActivity(), true);
    }

    // Logs a notification click on the server
    private void logNotificationClick(int notificationId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("isdn", sessionApi.getIsdn());
        params.put("notificationId", notificationId);
        request("wsLogClickNotification",
                params,
                null,
                new BaseFragment.RequestCallback() {
                    @Override
                    public void onRequestFinish(boolean success, Object data) {
                        // The reply is not read; it only clears the global loading indicator.
                        UiUtils.hideLoading();
                    }
                }
        );
    }

    @Override
    protected void initHeader(View view) {
        // rootView is set even when the layout has no header view, in which case the base header
        // setup is skipped.
        rootView = view;
        View header = view.findViewById(R.id.header);
        if (header == null) {
            return;
        }
        headerView = header;
        super.initHeader(view);
    }

    private void loadNotifications(int pageNum) {
        // Set loading state
        isLoading = true;

        HashMap<String, Object> params = new HashMap<>();
        params.put("isdn", sessionApi.getIsdn());
        params.put("pageSize", pageSize);
        // Integer division maps the window start to a page: 1 gives 1/10+1 = 1, 11 gives 2, 21
        // gives 3.
        int pageNumValue = pageNum / pageSize + 1;
        final int seq = ++requestSeq;
        params.put("pageNum", pageNumValue);
        // The first window shows the swipe spinner; later windows show the list's load-more footer
        // instead.
        if (pageNum == 1) {
            refreshLayout.setRefreshing(true);
        } else {
            notificationAdapter.showLoadMore();
        }
        requestList("wsGetListNotificationByIsdn",
                params,
                ModelNotification.class,
                new BaseFragment.RequestCallback() {
                    @Override
                    public void onRequestFinish(boolean success, Object data) {
                        // A reply to an older request is dropped and leaves isLoading as the newer
                        // request set it.
                        if (seq != requestSeq) {
                            return;
                        }
                        onNotificationsLoaded(success, data);
                    }
                });
    }

    protected void onNotificationsLoaded(boolean success, Object data) {
        // Failures while hiding the spinners are swallowed, so the result is still handled.
        try {
            UiUtils.hideLoading();
            notificationAdapter.hideLoadMore();
            refreshLayout.setRefreshing(false);
        } catch (Exception ex) {
        }
        if (success) {
            loadingImage.setVisibility(View.GONE);
            loadingAnimation.stop();
            hideLoading();
            // A successful reply with null data adds nothing and keeps pageEnd, so the next scroll
            // asks for the following window.
            if (data != null) {
                List<ModelNotification> result = (List<ModelNotification>) data;
                //Check end point
                if(result.size()<pageSize){
                    pageEnd = -1;
                }
                notificationAdapter.addItems(result);
            }
        } else {
            loadingImage.setVisibility(View.GONE);
            loadingAnimation.stop();
            // Step back so the next load-more asks for the same positions again.
            pageEnd = currentPage - 1;
        }

        // Reset loading state
        isLoading = false;
    }

    /**
     * Sets the window to positions 1 to 10 and empties the list; a load-more reply still in flight
     * is then dropped by its older sequence number.
     */
    private void refreshNotifications() {
        currentPage = 1;
        pageEnd = currentPage + pageSize - 1;
        if (notificationAdapter != null) {
            notificationAdapter.clear();
        }
        // gọi load dữ liêu
        loadNotifications(currentPage);
    }

    private void handleNotification(final ModelNotification notification) {
        // serviceCode carries the service code, the news id or the target key, depending on the
        // type; type 3 and unknown types do nothing.
        switch (notification.notificationType) {
            case 1:
                //Mở service detail
                openServiceDetail(notification.serviceCode);
                break;
            case 2:
                //Mở chi tiết tin tức
                openNews(notification.serviceCode);
                break;
            case 3:
                //Không xử lý gì
                break;
            case 4:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //Mở màn ứng với target
                        openTarget(notification.serviceCode);
                    }
                }, 200);
                break;
            default:
                break;
        }
    }

    private void openServiceDetail(String serviceCode) {
        // The detail screen takes a list, so a one-item list holding only the code is passed with
        // index 0; nothing opens when the code is null.
        List<ModelServiceItem> list = new ArrayList<>();
        ModelServiceItem item = new ModelServiceItem();
        item.code = serviceCode;
        list.add(item);
        if(serviceCode != null){
            openFragment(new ServiceDetailAltFragment()
                    .showItems(list, 0)
                    .setCategory(ServicesFragment.ServiceTab.Recommend));
        }
    }

    private void openNews(String newId) {
        // A one-item list built from the id lets the detail pager fetch that article by id; the
        // two other constructor arguments are empty strings.
        ArrayList<ModelNews> list = new ArrayList<>();
        list.add(new ModelNews(newId, "", ""));
        openFragment(new NewsDetailFragment().setNews(list, 0).setSearchText(""));
    }

    private void openTarget(String serviceCode) {
        // Two keys return to the home screen and pick main tab 3 or 2, three open their own
        // fragments, and any other key opens nothing.
        switch (serviceCode) {
            case "buy_packs":
                goToHome();
                selectMainTab(3);
                break;
            case "charge_his":
                openFragment(new ChargeSummaryFragment());
                break;
            case "Services":
                goToHome();
                selectMainTab(2);
                break;
            case "data_plans":
                openFragment(new ChangeDataPackageFragment());
                break;
            case "recharge":
                openFragment(new CardTopUpFragment());
                break;
            default:
                return;
        }
    }
}
