/*
 * Shows a list of stores with an embedded map, loaded either around the device's current location
 * or by a chosen province and district, plus a slide-in panel that filters the loaded stores by
 * text. The StoreListAdapter reports location updates, map touches and picks through its listener;
 * location updates feed loadNearestStores while followLocation is true, and an address search
 * turns followLocation off so later fixes and late nearest-store replies no longer replace the
 * list. Region picks go out to RegionPickerFragment and come back through onNotify, which stores
 * the ids and runs loadStoresByAddress. Both server paths end in storeAdapter.setStores, and the
 * search panel copies those stores each time it finishes opening.
 */
package com.mq.zaldevel.fragment.buy;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.adapter.NearbyStoreAdapter;
import com.mq.zaldevel.adapter.StoreListAdapter;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.dialog.MessageDialog;
import com.zaldevel.fragment.GGMapFragment;
import com.mq.zaldevel.model.ModelSimpleIdName;
import com.mq.zaldevel.model.ModelStore;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.util.Enums;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.HashMap;
import java.util.List;

public class FindStoreFragment extends BaseFragment
{
    // UI VARIABLES DECLARE //
    private View searchResultLayout;
    /**
     * Empty-result message inside the search panel; shown only after the panel's enter animation
     * ends and the filter count is zero, and hidden again at each open and each address search.
     */
    private View emptyMessageView;
    private RecyclerView storeRecyclerView;
    private StoreListAdapter storeAdapter;
    /**
     * Adapter for the search panel; it holds a copy of storeAdapter's stores taken when the panel
     * finishes opening, is cleared when it closes, and is filtered by the header search text.
     */
    private NearbyStoreAdapter searchAdapter;
    private Animation enterAnimation;
    private Animation exitAnimation;

    // DATA VARIABLES DECLARE //
    private List<ModelSimpleIdName> provinceList;
    /**
     * Cached region lists; null or empty means the next picker open for that type fetches from the
     * server first. districtList is dropped on every province pick, since it belongs to the
     * previous province.
     */
    private List<ModelSimpleIdName> districtList;
    /**
     * "-1" means no province chosen yet; loadRegionsThen refuses to open the district picker while
     * it still holds that value.
     */
    private String provinceId = "-1";
    /**
     * Null until a district is picked and reset to null on each province pick, so address searches
     * then send a null districtId.
     */
    private String districtId;
    private String provinceName = "";
    private String districtName = "";
    /**
     * While true, location updates from the adapter trigger nearest-store requests and their
     * replies are applied; loadStoresByAddress sets it false, and only the my-location button or
     * the startup check with location enabled sets it true again.
     */
    private boolean followLocation = true;
    /**
     * True until the first nearest-store request, so only that request shows the loading
     * indicator; later location-driven refreshes run without it.
     */
    private boolean gpsPromptShown = true;
    /**
     * Skips storeAdapter.refresh on the first onResume, which follows the adapter's creation in
     * onCreateView.
     */
    private boolean firstResume = true;
    /**
     * Set just before the address search started from the GPS prompt so that search skips the
     * loading indicator while the dialog is up; loadStoresByAddress resets it.
     */
    private boolean fromGpsPrompt = false;
    /**
     * False while the panel animates in, so filter count callbacks then do not toggle the empty
     * message.
     */
    private boolean searchResultsShown = false;
    /**
     * True from the start of an address search until its reply, letting the GPS dialog restore the
     * loading indicator if it is dismissed while the search is still running.
     */
    private boolean addressSearchActive = false;

    @Override
    public View onCreateView(LayoutInflater object, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        // When rootView is set, it is returned as is and none of the setup below runs again.
        // This includes the delayed location check.
        if (rootView != null) return rootView;
        View view = object.inflate(R.layout.frgmt_find_store, viewGroup, false);
        initHeader(view);

        storeRecyclerView = view.findViewById(R.id.recycleview);
        storeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // The adapter gets two listeners: one for map touches inside the list and one for the
        // location, region and store events that drive every server request in this screen.
        storeAdapter = new StoreListAdapter(this, new GGMapFragment.OnMapTouchListener()
        {
            @Override
            public void onMapTouch()
            {
                // Stops the RecyclerView from intercepting the rest of the gesture, so dragging
                // the map inside a list item pans the map instead of scrolling the list.
                storeRecyclerView.requestDisallowInterceptTouchEvent(true);
            }
        }, new StoreListAdapter.StoreListener()
        {
            @Override
            public void onMyLocationClick()
            {
                // KIEM TRA DIA CHI VI TTRI
                if (!AppHelper.isLocationEnabled(getActivity()))
                {
                    // With location off, a dialog offers the system location settings through its
                    // positive button; nothing is loaded in this case.
                    MessageDialog dialog = new MessageDialog(getActivity());
                    dialog.setDialogTitle(getString(R.string.title_turn_on_gps)).setMessage(getString(R.string.msg_turn_on_gps)).setNegativeButton(getString(R.string.label_btn_close), null).setPositiveButton(getString(R.string.label_btn_config), null).setListener(new MessageDialog.MessageDialogListener()
                    {
                        @Override
                        public void onPositiveClick(MessageDialog dialog)
                        {
                            if (dialog != null) dialog.dismiss();
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    });
                    dialog.show();
                }
                else
                {
                    // Turning following back on also lets nearest-store replies through again
                    // after an address search had made them be ignored; the reload uses the
                    // adapter's last known fix and does nothing when there is none.
                    followLocation = true;
                    if (storeAdapter != null && storeAdapter.getLastLocation() != null) loadNearestStores(storeAdapter.getLastLocation().getLatitude(), storeAdapter.getLastLocation().getLongitude());
                }
            }

            @Override
            public void onSearchTypeSelected(final Enums.LocationType type)
            {
                // The picker needs its item list, so the list is fetched first when not cached;
                // for District this stops with an error while no province is chosen.
                loadRegionsThen(type, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        storeAdapter.clearMap();
                        // The current id of the same type is passed so the picker can mark it as
                        // selected.
                        String id = type == Enums.LocationType.Province ? provinceId : districtId;
                        openFragment(new RegionPickerFragment().setParentId(FindStoreFragment.class.getCanonicalName()).setItems(getRegionItems(type)).setRegionType(type).setSelectedId(id));
                    }
                });
            }

            @Override
            public void onStoreSelected(ModelStore store)
            {
                showStoreDetail(store);
            }

            @Override
            public void onLocationChanged(double latitude, double longitude)
            {
                // Ignored after an address search until following is re-enabled, so movement does
                // not overwrite address results.
                if (!followLocation) return;
                loadNearestStores(latitude, longitude);
            }
        });
        // Pushes the current region names into the new adapter; both start as empty strings.
        storeAdapter.setProvinceName(provinceName);
        storeAdapter.setDistrictName(districtName);
        storeRecyclerView.setAdapter(storeAdapter);

        initSearchViews(view);
        // The location check runs 280 ms later; the isAdded guard skips it if the fragment has
        // been removed by then, since the check needs the activity and its resources.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (!isAdded()) return;
                checkLocationService();
            }
        }, 280);
        return view;
    }

    /**
     * Runs once after view creation: with location off it shows the settings dialog and at the
     * same time loads stores for a fixed province id with no district, so the list is filled while
     * the user decides; with location on it only enables following, so the adapter's location
     * updates load nearby stores.
     */
    private void checkLocationService()
    {
        // KIEM TRA DIA CHI VI TTRI
        if (!AppHelper.isLocationEnabled(getActivity()))
        {
            MessageDialog dialog = new MessageDialog(getActivity());
            dialog.setDialogTitle(getString(R.string.title_turn_on_gps)).setMessage(getString(R.string.msg_turn_on_gps)).setNegativeButton(getString(R.string.label_btn_close), null).setPositiveButton(getString(R.string.label_btn_config), null).setListener(new MessageDialog.MessageDialogListener()
            {
                @Override
                public void onPositiveClick(MessageDialog dialog)
                {
                    if (dialog != null) dialog.dismiss();
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }

                @Override
                public void onNegativeClick(MessageDialog dialog)
                {
                    super.onNegativeClick(dialog);
                    // The dialog closes while the address search may still be pending; its loading
                    // indicator was skipped while the dialog showed, so it is shown now and later
                    // hidden by onAddressStoresResult.
                    if (addressSearchActive) UiUtils.showLoading(getActivity());
                }

                @Override
                public void onCancel(MessageDialog dialog)
                {
                    super.onCancel(dialog);
                    if (addressSearchActive) UiUtils.showLoading(getActivity());
                }
            });
            dialog.show();
            // Must be set before the call below, which reads and clears it to skip the loading
            // indicator while the dialog is showing.
            fromGpsPrompt = true;
            loadStoresByAddress("01", null);
            return;
        }
        followLocation = true;
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // showStoreDetail hides the list before opening the detail screen; it is made visible
        // again here.
        if (storeRecyclerView != null) storeRecyclerView.setVisibility(View.VISIBLE);
        AnalyticsTracker.trackScreen("FindStore");
        // The first resume directly follows the adapter's creation, so only later resumes call
        // refresh.
        if (firstResume) firstResume = false;
        else
        {
            storeAdapter.refresh();
        }
        refreshScreen();
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // storeAdapter is already null here if handleBackPressed released it.
        if (storeAdapter != null)
        {
            storeAdapter.release();
            storeAdapter = null;
        }
    }

    @Override
    protected String getTitle()
    {
        return getString(R.string.label_find_store);
    }

    @Override
    protected void onHeaderButtonClick()
    {
        // The header search icon toggles the panel: showSearchPanel animates it in when hidden and
        // out when already visible.
        showSearchPanel();
    }

    @Override
    public void onNotify(String key, String responseKey, Object selectedObject)
    {
        // Only messages under the picker's key are handled; every such message ends in a new
        // address search with the current province and district ids.
        if (key.equals(RegionPickerFragment.class.getCanonicalName()))
        {
            switch (responseKey)
            {
                case "KEY_DISTRICT":
                    // DATA TU API PROVINCE( DISTRICT...)
                    ModelSimpleIdName district = (ModelSimpleIdName) selectedObject;
                    districtName = district.name;
                    districtId = district.id;
                    storeAdapter.setDistrictName(districtName);
                    break;
                case "KEY_PROVINCE":
                    // DATA TU API PROVINCE( SIMPLE...)
                    ModelSimpleIdName p = (ModelSimpleIdName) selectedObject;
                    provinceName = p.name;
                    provinceId = p.id;
                    storeAdapter.setProvinceName(provinceName);
                    // REST QUAN/HUYEN
                    if (districtList != null) districtList.clear();
                    districtList = null;
                    districtName = "";
                    districtId = null;
                    if (storeAdapter != null) storeAdapter.setDistrictName(districtName);
                    break;
            }
            Log.e(tag, "" + provinceName);
            // After a province pick districtId is null here, so the search sends only the
            // province.
            loadStoresByAddress(provinceId, districtId);
        }
    }

    // UI METHODS //

    private void showStoreDetail(ModelStore store)
    {
        // Clears the map and hides the list before the detail screen opens; onResume shows the
        // list again, and the scroll reset puts the first item back at the top.
        storeAdapter.clearMap();
        storeRecyclerView.setVisibility(View.INVISIBLE);
        if (storeRecyclerView != null) storeRecyclerView.scrollToPosition(0);
        openFragment(new StoreDetailFragment().setStore(store));
    }

    // METHODS //
    private void loadNearestStores(double lat, double lng)
    {
        Log.e("MAPS", "current location is:[" + lat + ":" + lng + "]");
        HashMap<String, Object> params = new HashMap<>();
        params.put("latitude", lat);
        params.put("longitude", lng);

        // Only the very first request shows the loading indicator; later ones, triggered by
        // location updates while following, run without it.
        if(gpsPromptShown)
        {
            gpsPromptShown = false;
            UiUtils.showLoading(getActivity());
        }
        requestList("wsGetNearestStores", params, ModelStore.class, new RequestCallback()
        {
            @Override
            public void onRequestFinish(boolean success, Object result)
            {
                // An address search started meanwhile owns the list and the loading indicator.
                if (!followLocation) return;
                onNearestStoresResult(success, (List<ModelStore>) result, null);
            }
        });
    }
    /**
     * Callers here pass a null message, so a failed request only hides the loading indicator and
     * leaves the current list unchanged.
     */
    private void onNearestStoresResult(boolean success, List<ModelStore> stores, String message)
    {
        UiUtils.hideLoading();
        if (!success)
        {
            if (message != null) UiUtils.showError(getActivity(), message);
            return;
        }
        storeAdapter.setStores(stores);
    }

    private List<ModelSimpleIdName> getRegionItems(Enums.LocationType type)
    {
        // Returns the cached list for the type, which is null before its first successful fetch.
        return type == Enums.LocationType.Province ? provinceList : districtList;
    }
    /**
     * Runs callback once the list for the type is available: at once when a non-empty list is
     * cached, otherwise after a server request, so an empty cached list is fetched again. Province
     * requests send no params; District requests send the chosen provinceId, e.g. after picking a
     * province with id "12" the request carries provinceId "12".
     */
    private void loadRegionsThen(final Enums.LocationType type, final Runnable callback)
    {
        HashMap<String, Object> params = new HashMap<>();
        if (type == Enums.LocationType.District)
        {
            if (provinceId.equals("-1"))
            {
                UiUtils.showError(getActivity(), getString(R.string.msg_select_province_first));
                return;
            }
            params.put("provinceId", provinceId);
        }
        List<ModelSimpleIdName> list = getRegionItems(type);
        if(list != null && list.size() > 0)
        {
            callback.run();
            return;
        }
        UiUtils.showLoading(getActivity());
        requestList(type.getWsMethod(), params, ModelSimpleIdName.class, new RequestCallback()
        {
            @Override
            public void onRequestFinish(boolean success, Object result)
            {
                onRegionsResult(type, success, (List<ModelSimpleIdName>) result, null, callback);
            }
        });
    }

    /**
     * On success the result is cached for its type before callback runs, so getRegionItems inside
     * the callback returns it; on failure the callback never runs and the picker does not open.
     */
    private void onRegionsResult(Enums.LocationType type, boolean success, List<ModelSimpleIdName> result, String message, Runnable callback)
    {
        UiUtils.hideLoading();
        if (!success)
        {
            if (message != null) UiUtils.showError(getActivity(), message);
            return;
        }
        if (type == Enums.LocationType.Province) provinceList = result;
        else districtList = result;

        callback.run();
    }

    @Override
    protected void showSearchPanel()
    {
        // The panel enters only when it is currently GONE; otherwise the same call animates it
        // out.
        super.showSearchPanel();
        // ANIM ENTER/EXIT
        animateSearchPanel(searchResultLayout.getVisibility() == View.GONE);
    }

    @Override
    protected void hideSearchPanel()
    {
        super.hideSearchPanel();
        // ANIM ENTER/EXIT
        animateSearchPanel(false);
    }

    @Override
    protected TextWatcher createSearchWatcher()
    {
        return new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Every text change refilters the panel's copy of the stores; the resulting count
                // drives the empty message through the CountListener.
                searchAdapter.getFilter().filter(s.toString());
            }
            @Override
            public void afterTextChanged(Editable s)
            {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
        };
    }

    private void initSearchViews(View view)
    {
        if (view == null) return;
        searchResultLayout = view.findViewById(R.id.layout_search_result);
        emptyMessageView = searchResultLayout.findViewById(R.id.tv_msg);
        // Touching the panel or its list hides the keyboard; returning false lets the touch
        // continue to scrolling and item clicks.
        searchResultLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                hideKeyboard();
                return false;
            }
        });

        RecyclerView searchRecycler = searchResultLayout.findViewById(R.id.recycleview_search);
        searchRecycler.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                hideKeyboard();
                return false;
            }
        });
        searchRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        searchAdapter = new NearbyStoreAdapter(this, new NearbyStoreAdapter.StoreClickListener()
        {
            @Override
            public void onStoreClicked(ModelStore store)
            {
                showStoreDetail(store);
            }
        }, new NearbyStoreAdapter.CountListener()
        {
            @Override
            public void onCountChanged(int count)
            {
                // Counts reported while the panel is animating in are ignored, so the empty
                // message does not flash before the stores are copied in.
                if (!searchResultsShown) return;
                if (count == 0) emptyMessageView.setVisibility(View.VISIBLE);
                else emptyMessageView.setVisibility(View.GONE);
            }
        });
        searchRecycler.setAdapter(searchAdapter);

        // Both animations are loaded once and reused; each open or close replaces their listener.
        enterAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_down);
        exitAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_up);
    }

    /**
     * The layout becomes visible at the start of the enter animation and gone at the end of the
     * exit animation, so it stays on screen through both.
     */
    private void animateSearchPanel(boolean enter)
    {
        if (enter)
        {
            enterAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation arg0)
                {
                    searchResultLayout.setVisibility(View.VISIBLE);
                    if (emptyMessageView != null) emptyMessageView.setVisibility(View.GONE);
                    searchResultsShown = false;
                }

                @Override
                public void onAnimationRepeat(Animation arg0)
                {

                }

                @Override
                public void onAnimationEnd(Animation arg0)
                {
                    searchResultsShown = true;
                    // The panel gets the stores current at the moment it finishes opening; later
                    // list changes reach it only on the next open.
                    if (storeAdapter != null && searchAdapter != null) searchAdapter.updateStores(storeAdapter.getStores());
                }
            });
            searchResultLayout.startAnimation(enterAnimation);
        }
        else
        {
            exitAnimation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation arg0)
                {

                }

                @Override
                public void onAnimationRepeat(Animation arg0)
                {

                }

                @Override
                public void onAnimationEnd(Animation arg0)
                {
                    searchResultLayout.setVisibility(View.GONE);
                    // Clearing after hiding keeps old results from showing at the next open before
                    // the fresh copy arrives.
                    searchAdapter.clear();
                }
            });
            searchResultLayout.startAnimation(exitAnimation);
        }
    }

    /**
     * Marks an address search as running and stops following location before the request, so
     * location updates and nearest-store replies arriving meanwhile are ignored. The last known
     * fix, if any, is sent along with the province and district ids; without one both coordinates
     * are sent as 999.
     */
    private void loadStoresByAddress(String provinceId, String districtId)
    {
        addressSearchActive = true;
        followLocation = false;

        Location location = storeAdapter.getLastLocation();
        double lat = 999;
        double lng = 999;
        if (location != null)
        {
            lat = location.getLatitude();
            lng = location.getLongitude();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("latitude", lat);
        params.put("longitude", lng);
        params.put("provinceId", provinceId);
        params.put("districtId", districtId);

        // The GPS prompt path skips the loading indicator
        if (fromGpsPrompt)
        {
            fromGpsPrompt = false;
        }
        else UiUtils.showLoading(getActivity());

        // The empty message belongs to the panel and is hidden before new results arrive.
        emptyMessageView.setVisibility(View.GONE);
        requestList("wsFindStoreByAddr", params, ModelStore.class, new RequestCallback()
        {
            @Override
            public void onRequestFinish(boolean success, Object result)
            {
                onAddressStoresResult(success, (List<ModelStore>) result, null);
            }
        });
    }

    private void onAddressStoresResult(boolean success, List<ModelStore> stores, String message)
    {
        // Cleared first so the GPS dialog's dismiss handlers stop re-showing the loading indicator
        // once the reply has arrived; callers pass a null message, so a failure leaves the list as
        // it was.
        addressSearchActive = false;
        UiUtils.hideLoading();
        if (!success)
        {
            if (message != null) UiUtils.showError(getActivity(), message);
            return;
        }
        storeAdapter.setStores(stores);
    }

    @Override
    protected boolean handleBackPressed()
    {
        // CHECK SEARCH PANEL
        if (searchResultLayout.getVisibility() == View.GONE)
        {
            if (storeAdapter != null)
            {
                storeAdapter.release();
                storeAdapter = null;
            }
            UiUtils.hideLoading();
            if (sessionApi != null) sessionApi.attach(getActivity(), true);

            storeRecyclerView.setVisibility(View.GONE);
            storeRecyclerView.setAdapter(null);
            storeRecyclerView = null;
        }
        return super.handleBackPressed();
    }

    @Override
    protected boolean hasBackButton()
    {
        return true;
    }

    @Override
    protected int getIconRes()
    {
        // Icon of the header button that toggles the search panel.
        return R.drawable.bg_btn_state_search;
    }
}
