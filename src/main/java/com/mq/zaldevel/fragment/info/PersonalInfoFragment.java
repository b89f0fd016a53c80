/*
 * Shows the subscriber's name, ID number and a list of identity-card entries from the
 * WS_getAllSubInfo service, with a button that opens the edit screen. Every onResume calls
 * refreshData, which sends idType and idNo from sessionApi.mainInfo. handleResult passes a
 * successful response to showCustomerInfo, which fills the views, replaces the adapter's items and
 * makes the content visible. Nothing is cached, because onCacheLoaded ignores its argument.
 */
package com.mq.zaldevel.fragment.info;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.adapter.PersonalInfoAdapter;
import com.mq.zaldevel.base.SwipeRefreshFragment;
import com.mq.zaldevel.base.BaseContractView;
import com.mq.zaldevel.base.RequestCallback;
import com.mq.zaldevel.model.ModelAllSubInfo;
import com.mq.zaldevel.model.cache.ModelCacheExt;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.vtg.app.mymytel.R;

import java.util.HashMap;

public class PersonalInfoFragment extends SwipeRefreshFragment implements BaseContractView {

    TextView nameText, passportText;
    PersonalInfoAdapter cardsAdapter;
    RecyclerView cardsList;
    View contentContainer;
    View buttonUpdate;

    private String idType = "";
    private String idNo = "";
    private String customerName = "";
    
    /**
     * Holds the last successful response, which the update button passes to the edit screen. It
     * stays null until the first response arrives, so an earlier click passes null.
     */
    private ModelAllSubInfo customer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An existing rootView is returned as it is, keeping the shown data and skipping a second
        // inflate.
        if(rootView != null)
            return rootView;

        return inflateView(R.layout.frgmt_personal_info_v2, inflater, container);
    }

    @SuppressLint("WrongConstant")
    private View inflateView(int layout, LayoutInflater inflater, ViewGroup container) {
        View mView = inflater.inflate(layout, container, false);

        contentContainer = mView.findViewById(R.id.viewContentContainer);
        initHeader(mView);
        setupSwipeRefresh(mView);

        ((TextView) mView.findViewById(R.id.txt01)).setText(R.string.personal_info_v2_title_name);
        ((TextView) mView.findViewById(R.id.txt02)).setText(R.string.personal_info_v2_title_idNo);
        ((TextView) mView.findViewById(R.id.txt03)).setText(R.string.personal_info_v2_button_update);

        buttonUpdate = mView.findViewById(R.id.buttonUpdate);
        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFragment(PersonalInfoEditV2Fragment.newInstance(customer));
            }
        });
        
        nameText = mView.findViewById(com.brirodor.R.id.textName);
        passportText = mView.findViewById(R.id.textPassportNumber);

        cardsList = mView.findViewById(R.id.recyclerCards);
        cardsList.setLayoutManager(new LinearLayoutManager(mView.getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter is created only once and is reused when the view is rebuilt. Its item clicks
        // do nothing.
        if(cardsAdapter == null) {
            cardsAdapter = new PersonalInfoAdapter(new PersonalInfoAdapter.PersonalInfoClickListener() {
                @Override
                public void onItemClick(int selectedPos, ModelAllSubInfo.DNIItem item) {
                    
                }
            });
        }
        cardsList.setAdapter(cardsAdapter);

        attachView(this);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("SubInfo");
        // Data is fetched on every resume, so the screen shows fresh data after returning from the
        // edit screen.
        refreshData();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_person_info);
    }

    @Override
    protected void refreshData() {
        super.refreshData();

        // The spinner and loading view are shown here only once an earlier result has made the
        // content visible. Before that, the container keeps the visibility the layout gave it.
        if(contentContainer.getVisibility() == View.VISIBLE) {
            swipeRefresh.setRefreshing(true);
            showLoading();
        }

        HashMap<String, Object> params = new HashMap<>();
        // The request uses the session's main info, not the idType and idNo fields, which only
        // store the last response.
        params.put("idType", sessionApi.mainInfo.idType);
        params.put("idNo",  sessionApi.mainInfo.idNo);

        request("WS_getAllSubInfo", params, ModelAllSubInfo.class, new RequestCallback() {
            @Override
            public void onRequestFinish(boolean status, Object data) {
                handleResult(status, data, null);
            }
        });
    }

    @Override
    protected void onRefreshStart() {
        super.onRefreshStart();
    }

    @Override
    protected boolean handleResult(boolean status, Object data, String errorCode) {
        if (super.handleResult(status, data, errorCode))
            return true;

        ModelAllSubInfo info = (ModelAllSubInfo) data;

        showCustomerInfo(info);

        return false;
    }

    private void showCustomerInfo(ModelAllSubInfo info) {
        // A null response leaves the screen as it was.
        if(info == null)
            return;
        // Visibility is set last. If any step above throws, the exception is swallowed and the
        // content container keeps its previous state.
        try {
            customerName = info.customer.name;
            idType = info.customer.idtype;
            idNo = info.customer.idno;

            nameText.setText(info.customer.name);
            passportText.setText(info.customer.idno);

            customer = info;
            cardsAdapter.clear();
            // The list is cleared first, so it always holds only the latest response's entries.
            cardsAdapter.setItems(info.customer.lstdni, false);

            contentContainer.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

    @Override
    public void onCacheLoaded(ModelCacheExt cache) {

    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }
}
