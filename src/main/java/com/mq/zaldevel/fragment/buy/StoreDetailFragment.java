/*
 * Shows one store's distance, opening hours and address with a map centred on it, plus buttons to
 * call the store or get directions. setStore must run before the view is created, since
 * onCreateView and the map callback read store and storeLatLng. Once the map is ready, a marker is
 * placed and the fine-location permission is requested; when it is available, a Play services
 * location client is built and connected and the my-location layer is turned on. onResume and
 * onPause then connect and disconnect that client, and skip it before it exists.
 */
package com.mq.zaldevel.fragment.buy;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.dialog.MessageDialog;
import com.zaldevel.fragment.GGMapFragment;
import com.mq.zaldevel.model.ModelStore;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.DirectionsHelper;
import com.mq.zaldevel.util.Logger;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.Locale;

public class StoreDetailFragment extends BaseFragment {
    // GG MAP INSTANCE //
    private GoogleMap map;

    // GOOGLE PLAY SERVICE //
    private GoogleApiClient googleApiClient;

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

    public StoreDetailFragment setStore(ModelStore store) {
        this.store = store;
        // Coordinates are captured here so the map marker and directions use them without reading
        // the store again.
        storeLatLng = new LatLng(store.latitude, store.longitude);
        return this;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {

        @Override
        public void onConnected(Bundle bundle) {
            Logger.error(tag, "GoogleApiClient onConnected");
            // Enabling the my-location layer throws SecurityException without the location
            // permission; it is logged rather than allowed to crash the screen.
            try {
                map.setMyLocationEnabled(true);
                map.setPadding(0, getResources().getDimensionPixelSize(R.dimen.dimen20dp), 0, 0);
            } catch (SecurityException ex) {
                Logger.logException(ex);
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            Logger.error(tag, "GoogleApiClient onConnectionSuspended " + cause);
        }
    };
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            Logger.error(tag, "GoogleApiClient onConnectionFailed " + result);
        }
    };

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle savedInstanceState) {
        View view = layoutinflater.inflate(R.layout.frgmt_find_store_detail, viewgroup, false);
        initHeader(view);
        headerView.setBackgroundResource(R.drawable.header_splitter);
        GGMapFragment mapFragment = (GGMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                if (map == null) return;
                // CAU HINH GG MAP
                map.setPadding(0, getResources().getDimensionPixelSize(R.dimen.dimen20dp), 0, 0);
                // LOCATION MARKER
                if (storeLatLng != null) {
                    // Centres the camera on the store at zoom 12, then adds its marker with name
                    // and address.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(storeLatLng, 12.0f));
                    BitmapDescriptor iconStore = BitmapDescriptorFactory.fromResource(R.drawable.ic_store_item_n);
                    MarkerOptions markerTo = new MarkerOptions().position(storeLatLng).title(store.name).snippet(store.addr).icon(iconStore);
                    map.addMarker(markerTo);
                }
                // START LOCATION LISTENER
                runWithPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, connectLocationRunnable, null);
            }
        });
        // BUTTONS ACTION
        int[] actionBtnIds = new int[]{R.id.btn_direction, R.id.btn_call_shop};
        for (int id : actionBtnIds) view.findViewById(id).setOnClickListener(onActionClickListener);
        // TEXVIEWS
        TextView distance = (TextView) view.findViewById(R.id.txt_distance);
        TextView openTime = (TextView) view.findViewById(R.id.txt_time_open);
        // Distance below is shown with two decimals in US format whatever the device locale, e.g.
        // 1.5 becomes "1.50 Km".
        TextView address = (TextView) view.findViewById(R.id.txt_address);
        // BIND DATA
        distance.setText(String.format(Locale.US, "%.02f Km", store.distance));
        openTime.setText(store.openTime);
        address.setText(store.addr);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // googleApiClient is only created once the permission is available, so before that these
        // lifecycle calls skip it.
        if (googleApiClient != null) googleApiClient.connect();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (googleApiClient != null && googleApiClient.isConnected()) googleApiClient.disconnect();
    }

    @Override
    public void onDestroyView() {
        // The map is cleared of markers when the view goes; a new view adds the marker again in
        // onMapReady.
        super.onDestroyView();
        // CLEAN
        if (map != null) map.clear();
    }

    /**
     * Queued only from onMapReady, so map is set when it runs; it builds the client with the
     * LocationServices API and both callbacks, connects it, and enables the my-location layer
     * directly.
     */
    private Runnable connectLocationRunnable = new Runnable() {
        @Override
        public void run() {
            // LOCATION SERVICE
            googleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(LocationServices.API).addConnectionCallbacks(connectionCallbacks).addOnConnectionFailedListener(connectionFailedListener).build();
            googleApiClient.connect();
            map.setMyLocationEnabled(true);
            map.setPadding(0, getResources().getDimensionPixelSize(R.dimen.dimen20dp), 0, 0);
        }
    };
}
