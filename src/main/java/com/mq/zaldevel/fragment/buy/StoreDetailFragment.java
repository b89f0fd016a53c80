package com.mq.zaldevel.fragment.buy;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.dialog.MessageDialog;
import com.zaldevel.fragment.GGMapFragment;
import com.mq.zaldevel.model.ModelStore;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.DirectionsHelper;
import com.mq.zaldevel.util.Logger;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

/**
 * Shows one store's distance, opening time and address, a map with the store's marker, and actions
 * to call or get directions.
 */
public class StoreDetailFragment extends BaseFragment {
    // GG MAP INSTANCE //
    private com.google.android.gms.maps.c map;

    // GOOGLE PLAY SERVICE //
    private com.google.android.gms.common.api.d googleApiClient;

    // DATA VARIABLES DECLARE //
    private ModelStore store;
    private LatLng storeLatLng;
    // EVENT METHODS //
    private View.OnClickListener onActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_call_shop:
                    AnalyticsTracker.trackEvent("Call", "FindStore");
                    final MessageDialog dialog = new MessageDialog(getActivity());
                    dialog.setMessage(String.format(getString(R.string.msg_confirm_call_shop), store.name));
                    dialog.setNegativeButton(getString(R.string.label_btn_close), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton(getString(R.string.label_btn_call_now), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UiUtils.dialNumber(getActivity(), store.isdn);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;
                case R.id.btn_direction:
                    DirectionsHelper.openDirections(getActivity(), storeLatLng);
                    break;
            }
        }
    };

    /**
     * Must be called before the view is created, because onCreateView reads the store's fields
     * directly. A null store throws NullPointerException here.
     */
    public StoreDetailFragment setStore(ModelStore store) {
        this.store = store;
        storeLatLng = new LatLng(store.latitude, store.longitude);
        return this;
    }

    @Override
    protected boolean isRetainable() {
        return true;
    }

    private com.google.android.gms.common.api.d.b_2 connectionCallbacks = new com.google.android.gms.common.api.d.b_2() {

        @Override
        public void a(Bundle bundle) {
            Logger.error(TAG, "GoogleApiClient onConnected");
            try {
                map.a(true);
                map.a(0, getResources().getDimensionPixelSize(R.dimen.dimen20dp), 0, 0);
            } catch (SecurityException ex) {
                Logger.logException(ex);
            }
        }

        @Override
        public void a(int cause) {
            Logger.error(TAG, "GoogleApiClient onConnectionSuspended " + cause);
        }
    };
    private com.google.android.gms.common.api.d.c connectionFailedListener = new com.google.android.gms.common.api.d.c() {
        @Override
        public void a(com.google.android.gms.common.b_2 result) {
            Logger.error(TAG, "GoogleApiClient onConnectionFailed " + result);
        }
    };

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle savedInstanceState) {
        View view = layoutinflater.inflate(R.layout.frgmt_find_store_detail, viewgroup, false);
        bindViews(view);
        headerView.setBackgroundResource(R.drawable.header_splitter);
        GGMapFragment mapFragment = (GGMapFragment) getChildFragmentManager().a(R.id.map_fragment);
        mapFragment.setMapReadyCallback(new com.google.android.gms.maps.e() {
            @Override
            public void a(com.google.android.gms.maps.c googleMap) {
                map = googleMap;
                if (map == null) return;
                // CAU HINH GG MAP
                map.a(0, getResources().getDimensionPixelSize(R.dimen.dimen20dp), 0, 0);
                // LOCATION MARKER
                if (storeLatLng != null) {
                    map.a(com.google.android.gms.maps.b_2.a(storeLatLng, 12.0f));
                    com.google.android.gms.maps.model.a_2 iconStore = com.google.android.gms.maps.model.b_2.a(R.drawable.ic_store_item_n);
                    com.google.android.gms.maps.model.d markerTo = new com.google.android.gms.maps.model.d().a(storeLatLng).a(store.name).b(store.addr).a(iconStore);
                    map.a(markerTo);
                }
                // START LOCATION LISTENER
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, connectLocationRunnable, null);
            }
        });
        // BUTTONS ACTION
        int[] actionBtnIds = new int[]{R.id.btn_direction, R.id.btn_call_shop};
        for (int id : actionBtnIds) view.findViewById(id).setOnClickListener(onActionClickListener);
        // TEXVIEWS
        TextView distance = (TextView) view.findViewById(R.id.txt_distance);
        TextView openTime = (TextView) view.findViewById(R.id.txt_time_open);
        TextView address = (TextView) view.findViewById(R.id.txt_address);
        // BIND DATA
        distance.setText(String.format("%.02f Km", store.distance));
        openTime.setText(store.openTime);
        address.setText(store.addr);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The client exists only after the permission runnable has run. Before that, resuming does
        // nothing here.
        if (googleApiClient != null) googleApiClient.e();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (googleApiClient != null && googleApiClient.j()) googleApiClient.g();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // CLEAN
        if (map != null) map.a();
    }

    private Runnable connectLocationRunnable = new Runnable() {
        @Override
        public void run() {
            // LOCATION SERVICE
            googleApiClient = new com.google.android.gms.common.api.d.a_2(getActivity()).a(com.google.android.gms.location.e.a).a(connectionCallbacks).a(connectionFailedListener).b();
            // Each run builds a new client and replaces the previous reference.
            googleApiClient.e();
            map.a(true);
            map.a(0, getResources().getDimensionPixelSize(R.dimen.dimen20dp), 0, 0);
        }
    };
}
