/*
 * Shows a store list whose position 0 is a header with province and district pickers and a Google
 * map, followed by rows drawn from stores. The header loads a GGMapFragment as a child fragment
 * after a short delay. Once the map is ready it draws one marker per store and passes
 * connectRunnable, with the fine location permission, to the fragment's runWithPermissions; the
 * runnable connects a GoogleApiClient for fused location updates. The markersAdded flag decides
 * when refreshMarkers redraws, and release tears everything down.
 */
package com.mq.zaldevel.adapter;

import android.Manifest;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mq.zaldevel.base.BaseFragment;
import com.zaldevel.fragment.GGMapFragment;
import com.mq.zaldevel.model.ModelStore;
import com.mq.zaldevel.util.Enums;
import com.mq.zaldevel.util.Logger;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StoreListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = com.mq.zaldevel.adapter.StoreListAdapter.class.getCanonicalName();
    /**
     * True once markers for the current stores are on the map. Every path that changes the stores
     * or reloads the map sets it false, so the next refreshMarkers redraws.
     */
    public boolean markersAdded = false;
    /**
     * This class never fills it. The row click handler prefers it over stores when it has entries,
     * which lets a subclass bind rows from it.
     */
    protected List<ModelStore> filteredStores = new ArrayList<>();
    protected List<ModelStore> stores = new ArrayList<>();
    /**
     * Handed to runWithPermissions in onMapReady. The client is built on the first run only, and
     * every run calls connect.
     */
    public Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            if (com.mq.zaldevel.adapter.StoreListAdapter.this.apiClient == null) {
                com.mq.zaldevel.adapter.StoreListAdapter.this.apiClient = new GoogleApiClient.Builder(com.mq.zaldevel.adapter.StoreListAdapter.this.fragment.getActivity())
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(Bundle bundle) {
                                Logger.error(com.mq.zaldevel.adapter.StoreListAdapter.TAG, "GoogleApiClient onConnected");
                                try {
                                    if (com.mq.zaldevel.adapter.StoreListAdapter.this.map != null) {
                                        com.mq.zaldevel.adapter.StoreListAdapter.this.map.setMyLocationEnabled(true);
                                    }
                                    if (com.mq.zaldevel.adapter.StoreListAdapter.this.locationRequest == null) {
                                        // Asks for updates every 3000 ms and accepts them as often
                                        // as every 1000 ms. The request and the callback below are
                                        // built once and reused on later connections.
                                        com.mq.zaldevel.adapter.StoreListAdapter.this.locationRequest = LocationRequest.create()
                                                .setPriority(102)
                                                .setInterval(3000L)
                                                .setFastestInterval(1000L);
                                    }

                                    if (com.mq.zaldevel.adapter.StoreListAdapter.this.locationCallback == null) {
                                        com.mq.zaldevel.adapter.StoreListAdapter.this.locationCallback = new LocationListener() {
                                            @Override
                                            public void onLocationChanged(Location location) {
                                                try {
                                                    // Only the first fix, while lastLocation is still
                                                    // empty, reports to the listener and centres the
                                                    // camera at zoom 12. Later fixes just replace
                                                    // lastLocation.
                                                    if (com.mq.zaldevel.adapter.StoreListAdapter.this.lastLocation == null) {
                                                        double langtitude = location.getLatitude();
                                                        double longtitude = location.getLongitude();

                                                        if (com.mq.zaldevel.adapter.StoreListAdapter.this.listener != null) {
                                                            com.mq.zaldevel.adapter.StoreListAdapter.this.listener.onLocationChanged(langtitude, longtitude);
                                                        }

                                                        if (com.mq.zaldevel.adapter.StoreListAdapter.this.map != null) {
                                                            com.mq.zaldevel.adapter.StoreListAdapter.this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(langtitude, longtitude), 12));
                                                        }
                                                    }
                                                    com.mq.zaldevel.adapter.StoreListAdapter.this.lastLocation = location;
                                                } catch (Exception e) {
                                                    Log.e(com.mq.zaldevel.adapter.StoreListAdapter.TAG, "location change error!");
                                                }
                                            }
                                        };
                                    }

                                    // Runs on every successful connect, and any exception thrown
                                    // here is logged instead of propagated.
                                    LocationServices.FusedLocationApi.requestLocationUpdates(com.mq.zaldevel.adapter.StoreListAdapter.this.apiClient, com.mq.zaldevel.adapter.StoreListAdapter.this.locationRequest, com.mq.zaldevel.adapter.StoreListAdapter.this.locationCallback);
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }

                            @Override
                            public void onConnectionSuspended(int i) {
                                Logger.error(com.mq.zaldevel.adapter.StoreListAdapter.TAG, "GoogleApiClient onConnectionSuspended " + i);
                            }
                        })
                        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult connectionResult) {
                                Logger.error(com.mq.zaldevel.adapter.StoreListAdapter.TAG, "GoogleApiClient onConnectionFailed " + connectionResult);
                            }
                        })
                        .build();
            }

            // Connects on every run, including when the client already existed from an earlier
            // run.
            com.mq.zaldevel.adapter.StoreListAdapter.this.apiClient.connect();

            if (com.mq.zaldevel.adapter.StoreListAdapter.this.map != null) {
                com.mq.zaldevel.adapter.StoreListAdapter.this.map.setMyLocationEnabled(true);
            }
        }
    };
    private BaseFragment fragment;
    private GGMapFragment.OnMapTouchListener mapOptions;
    private StoreListener listener;
    private GGMapFragment mapFragment;
    private TextView loadingText;
    private SearchViewHolder headerHolder;
    private String provinceName;
    private String districtName;
    private GoogleApiClient apiClient;
    private GoogleMap map;
    private FrameLayout mapLayout;
    private LocationRequest locationRequest;
    private LocationListener locationCallback;
    private Location lastLocation;
    /**
     * Set when the My Location button pans to the user, so the next refreshMarkers does not jump
     * the camera to the first store.
     */
    private boolean skipFirstCamera = false;
    /**
     * Once clear sets this, getItemCount returns 0; nothing in this class sets it back.
     */
    private boolean cleared = false;

    public StoreListAdapter(BaseFragment frag, GGMapFragment.OnMapTouchListener mapOptions, StoreListener l) {
        this.fragment = frag;
        this.mapOptions = mapOptions;

        this.listener = l;
    }

    public void setStores(List<ModelStore> newStores) {
        if (stores == null) {
            stores = new ArrayList<>();
        }
        // s1 and s2 are the list sizes before and after the swap. Going from 0 to 0 skips
        // notifyDataSetChanged, and any other case rebinds. Either way the loading text is hidden,
        // and refreshMarkers redraws because markersAdded was reset.
        int s1 = stores.size();
        stores.clear();

        if (newStores != null && newStores.size() > 0) {
            stores.addAll(newStores);
        }
        int s2 = stores.size();

        markersAdded = false;

        // refreshMarkers returns without touching the map when there are no stores, so the old
        // markers are removed here.
        if (s2 == 0 && map != null) {
            map.clear();
        }

        if (s1 == 0 && s2 == 0) {
            if (loadingText != null) {
                loadingText.setVisibility(View.GONE);
            }
        } else {
            notifyDataSetChanged();

            if (loadingText != null) {
                loadingText.setVisibility(View.GONE);
            }
        }

        refreshMarkers();
    }

    /**
     * Shows the map again after another screen covered it: the header reloads it and redraws the
     * markers.
     */
    public void refresh() {
        if (headerHolder != null) {
            headerHolder.fragmentAdded = false;
        }
        markersAdded = false;
        notifyDataSetChanged();
    }

    public List<ModelStore> getStores() {
        // Returns the live list, so changes made by the caller show up on the next bind.
        return stores;
    }

    public void clear() {
        if (stores != null) {
            stores.clear();
        }
        cleared = true;
        notifyDataSetChanged();
    }

    public void release() {
        // The callback is only created inside onConnected, so a non-null callback means apiClient
        // was built. Updates are removed before clearMap disconnects the client.
        if (locationCallback != null && locationRequest != null && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationCallback);
        }
        clearMap();
        clear();
        // After these nulls the adapter cannot load a map or report events again. loadMap returns
        // early once mapLayout and loadingText are null.
        mapFragment = null;
        mapOptions = null;
        map = null;
        fragment = null;
        headerHolder = null;
        mapLayout = null;
        listener = null;
        apiClient = null;
        loadingText = null;
        locationRequest = null;
        locationCallback = null;
        lastLocation = null;
        districtName = null;
        provinceName = null;
    }

    public void disconnectClient() {
        // Disconnects only when connected; the client object is kept so a later connect can reuse
        // it.
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    /**
     * Null until the first location fix, and null again after release.
     */
    public Location getLastLocation() {
        return lastLocation;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is the header at position 0, as getItemViewType returns.
        if (viewType == 1) {
            return createHeaderViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }
        return createItemViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    public RecyclerView.ViewHolder createHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.cell_find_store_00, parent, false);
        // Kept so setProvinceName and setDistrictName can update the header text directly.
        headerHolder = new com.mq.zaldevel.adapter.StoreListAdapter.SearchViewHolder(view);
        return headerHolder;
    }

    public RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.cell_find_store_01, parent, false);
        return new com.mq.zaldevel.adapter.StoreListAdapter.StoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every bind of the header calls showMap. Store rows are shifted by the header, so
        // position 1 shows stores[0].
        if (holder instanceof com.mq.zaldevel.adapter.StoreListAdapter.SearchViewHolder) {
            ((com.mq.zaldevel.adapter.StoreListAdapter.SearchViewHolder) holder).showMap();
        } else {
            ((com.mq.zaldevel.adapter.StoreListAdapter.StoreViewHolder) holder).bind(stores.get(position - 1));
        }
    }

    // Releases the map together with the header holder
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof com.mq.zaldevel.adapter.StoreListAdapter.SearchViewHolder) {
            ((com.mq.zaldevel.adapter.StoreListAdapter.SearchViewHolder) holder).fragmentAdded = false;
            // Reset so the markers are drawn again when a new header reloads the map. clearMap
            // also disconnects the location client.
            markersAdded = false;
            clearMap();
        }
    }

    @Override
    public int getItemCount() {
        if (cleared) {
            return 0;
        }
        // Header plus one row per store; for example, 4 stores give 5 rows. With no list only the
        // header is counted.
        return stores != null ? stores.size() + 1 : 1;
    }

    public void clearMap() {
        if (map != null) {
            map.clear();
        }
        // The client itself is kept, so loadMap can connect it again.
        disconnectClient();
    }

    public void setProvinceName(String name) {
        // Stored as well, so a header created later shows the name from its constructor.
        provinceName = name;
        if (headerHolder != null) {
            headerHolder.provinceView.setText(name);
        }
    }

    public void setDistrictName(String name) {
        districtName = name;
        if (headerHolder != null) {
            headerHolder.districtView.setText(name);
        }
    }

    public void refreshMarkers() {
        // An empty list leaves markersAdded false, so the markers are drawn once stores arrive.
        if (markersAdded) return;
        if (stores.size() > 0) {
            // The flag is set even while map is still null and no marker can be drawn. onMapReady
            // resets it and calls this method again.
            markersAdded = true;
            // The markers drawn are those of this list only.
            if (map != null) {
                map.clear();
            }

            // One icon descriptor is shared by every marker.
            BitmapDescriptor storeIcon = BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_store_item_n);
            for (int i = 0; i < stores.size(); i++) {
                MarkerOptions marker = new MarkerOptions()
                        .position(new LatLng(
                                stores.get(i).latitude,
                                stores.get(i).longitude
                        ))
                        .title(stores.get(i).name)
                        .snippet(stores.get(i).addr)
                        .icon(storeIcon);

                if (map != null) {
                    map.addMarker(marker);
                }

                // Only the first store moves the camera, at zoom 11. When skipFirstCamera is true,
                // i = 0 takes the else branch and clears it, so the skip lasts one refresh. For i
                // > 0 the else branch just clears it again.
                if (!skipFirstCamera && i == 0 && map != null) {
                    map.moveCamera(CameraUpdateFactory
                            .newLatLngZoom(new LatLng(
                                    stores.get(i).latitude,
                                    stores.get(i).longitude
                            ), 11));
                } else {
                    skipFirstCamera = false;
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header (type 1); every other position is a store row (type 2).
        return position == 0 ? 1 : 2;
    }

    public interface StoreListener {
        void onSearchTypeSelected(Enums.LocationType locationType);

        void onMyLocationClick();

        void onLocationChanged(double langtitude, double longtitude);

        void onStoreSelected(ModelStore store);
    }

    class SearchViewHolder extends RecyclerView.ViewHolder {
        TextView provinceView;
        TextView districtView;

        RelativeLayout mapContainer;
        /**
         * True once the map fragment was added for this header. refresh and recycling set it false
         * so loadMap runs its setup again.
         */
        boolean fragmentAdded = false;

        public SearchViewHolder(View itemView) {
            super(itemView);

            TextView provTv = (TextView) itemView.findViewById(R.id.label_province);
            provTv.setText(R.string.label_province);
            TextView distTv = (TextView) itemView.findViewById(R.id.label_distric);
            distTv.setText(R.string.label_distric);
            provinceView = (TextView) itemView.findViewById(R.id.value_province);
            districtView = (TextView) itemView.findViewById(R.id.value_distric);

            provinceView.setText(provinceName);
            districtView.setText(districtName);

            View provinceBtn = itemView.findViewById(R.id.btn_search_province);
            View districtBtn = itemView.findViewById(R.id.btn_search_district);

            provinceBtn.setOnTouchListener(touchListener);
            districtBtn.setOnTouchListener(touchListener);

            // These views go into adapter fields, so the fields point at the views of the most
            // recently created header.
            loadingText = (TextView) itemView.findViewById(R.id.loading_map_tv);
            mapContainer = (RelativeLayout) itemView.findViewById(R.id.container_map);
            mapLayout = (FrameLayout) itemView.findViewById(R.id.map_layout);

        }

        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts on ACTION_UP only. Returning false leaves the event to the button's own
                // handling.
                if (listener != null && event.getAction() == MotionEvent.ACTION_UP) {
                    switch (v.getId()) {
                        case R.id.btn_search_province:
                            listener.onSearchTypeSelected(Enums.LocationType.Province);
                            break;
                        case R.id.btn_search_district:
                            listener.onSearchTypeSelected(Enums.LocationType.District);
                            break;
                    }
                }
                return false;
            }
        };

        public void showMap() {
            try {
                updateMapLayout();

                // The layout change applies at once, and the map is loaded 270 ms later through a
                // Handler on the calling thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMap();
                    }
                }, 270);
            } catch (Exception e) {

            }
        }

        private void updateMapLayout() {
            // With no stores the header fills the parent. Otherwise the map takes the fixed height
            // find_store_map_height and the rows follow below it.
            if (stores == null || stores.size() == 0) {
                itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

                mapContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            } else {
                itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                mapContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        itemView.getContext().getResources().getDimensionPixelSize(R.dimen.find_store_map_height)));
            }
        }

        private void loadMap() {
            // These fields are null after release, so a delayed load that fires afterwards does
            // nothing.
            if (loadingText == null || mapLayout == null) {
                return;
            }
            if (!fragmentAdded) {
                loadingText.setVisibility(View.VISIBLE);
                // Cleared so the markers are drawn again once the map shows.
                markersAdded = false;
                mapLayout.setVisibility(View.INVISIBLE);

                // On the first load this creates the map fragment, waits for its map through
                // getMapAsync and adds it into mapLayout as a child fragment with a back stack
                // entry. fragmentAdded is set only if the transaction was made.
                if (mapFragment == null) {
                    mapFragment = new GGMapFragment().setTouchListener(mapOptions);

                    mapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap gMap) {
                            SearchViewHolder.this.onMapReady(gMap);
                        }
                    });

                    if (fragment != null) {
                        FragmentTransaction transaction = fragment.getChildFragmentManager().beginTransaction();
                        transaction.add(mapLayout.getId(), mapFragment);
                        transaction.addToBackStack(GGMapFragment.class.getCanonicalName());
                        transaction.commit();
                        fragmentAdded = true;
                    }
                } else {
                    // The fragment already exists, for example after refresh or recycling. This
                    // branch reconnects location, redraws the markers and shows the map without
                    // waiting for a new onMapReady.
                    if (apiClient != null) {
                        apiClient.connect();
                    }

                    refreshMarkers();

                    if (loadingText != null) {
                        loadingText.setVisibility(View.GONE);
                    }
                    if (mapLayout != null) {
                        mapLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        private void onMapReady(GoogleMap gMap) {
            map = gMap;

            if (map == null) {
                return;
            }

            if (loadingText != null) loadingText.setVisibility(View.GONE);
            markersAdded = false;

            // The button pans to the last fix at zoom 12 and sets skipFirstCamera. Returning false
            // also lets the map run its default My Location handling.
            map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    Log.e("MAPS", "My location click!");
                    if (lastLocation != null) {
                        skipFirstCamera = true;
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 12));
                    }
                    if (listener != null) {
                        listener.onMyLocationClick();
                    }
                    return false;
                }
            });

            // Markers go on before location is requested, so the first store sets the camera
            // first.
            refreshMarkers();

            if (fragment != null) {
                fragment.runWithPermissions(new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION
                        }
                        , connectRunnable, null);
            }

            if (mapLayout != null) {
                mapLayout.setVisibility(View.VISIBLE);
            }

            // Runs after refreshMarkers, so a known fix overrides the first-store camera position.
            if (lastLocation != null) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), 12));
            }
        }
    }

    class StoreViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView addressView;
        TextView distanceView;

        public StoreViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.txt_name);
            addressView = (TextView) itemView.findViewById(R.id.txt_address);
            distanceView = (TextView) itemView.findViewById(R.id.txt_distance);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps on rows that are no longer in the adapter. Both lists are
                    // indexed at position minus one to skip the header. filteredStores is used
                    // when it has entries, because the subclass binds its rows from that list.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        if (filteredStores.size() != 0) {
                            listener.onStoreSelected(filteredStores.get(getAdapterPosition() - 1));
                        } else {
                            listener.onStoreSelected(stores.get(getAdapterPosition() - 1));
                        }
                    }
                }
            });
        }

        void bind(ModelStore model) {
            nameView.setText(model.name);
            addressView.setText(model.addr);
            // Locale.US keeps the dot as the decimal separator; for example, a distance of 3.456
            // shows as "3.46 Km".
            distanceView.setText(String.format(Locale.US, "%.2f Km", model.distance));
        }
    }
}
