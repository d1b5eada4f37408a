/*
 * A search screen that finds places either from typed text or from a fixed set of
 * point-of-interest categories, and lets the user pick from recent, category and favorite lists
 * shown in one horizontal list whose adapter is swapped per tab. onCreate pulls shared geo and
 * analytics services from the application's data context. onCreateView builds the views, fetches
 * the settings, address and user services, and starts asynchronous loads of favorites and history;
 * the tabs are added only once history arrives. Results leave the screen through dispatchAction,
 * either as a geocoding result list or as a single-item "addresses" list to show on a map. The
 * fields addressType, homeAddress, workAddress and addressesByType hold the state that the search
 * callbacks and the favorites actions share, and lockScreen covers the UI while a search runs.
 */
package com.renrovel.cast.Controllers.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.gw.swipeback.SwipeBackLayout;
import com.renrovel.cast.BLL.AnalyticsTracker;
import com.renrovel.cast.Controllers.Base.BaseController;
import com.renrovel.cast.Controllers.Base.ControllerListener;
import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.Controllers.HCCoreAppActivity;
import com.renrovel.cast.Controllers.HCSplashController;
import com.renrovel.cast.View.CustomLayout.HCDisableLinearLayoutManager;
import com.renrovel.cast.View.HWImageButton;
import com.renrovel.cast.View.Navigation.AddressResultAdapter;
import com.renrovel.cast.View.Navigation.FavoritesAdapter;
import com.renrovel.cast.View.Navigation.PoiCategoryAdapter;
import com.renrovel.cast.android.R;
import com.renrovel.offline.geoservices.GeoServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import objc.HWCloud.Models.jni.CloudAddress;
import objc.HWGeoCore.jni.HWGeoLocator;
import objc.HWGo.Geo.jni.GeoAddressSearch;
import objc.HWGo.Geo.jni.GeoHelper;
import objc.HWGo.Geo.jni.GeoPOISearch;
import objc.HWGo.Models.jni.Address;
import objc.HWGo.Models.jni.AddressUtil;
import objc.HWGo.Models.jni.UserManager;
import objc.HWSettings.jni.HWSettings;

/**
 * Serves as the callback target for all three list adapters, so taps in any tab come back to the
 * handlers below.
 */
public class SearchController extends BaseController implements FavoritesAdapter.FavoriteActionListener, PoiCategoryAdapter.OnCategoryClickListener, AddressResultAdapter.OnAddressActionListener {

    public static final String ACTION_SHOW = "HCSearchControllerAction_Show";

    private HWGeoLocator geoLocator;
    private TabLayout tabLayout;
    private RecyclerView geocoderList;
    private EditText searchEditText;
    private View rootView;
    private List<HCDisableLinearLayoutManager> layoutManagers;
    private GeoHelper geoHelper;
    private GeoAddressSearch addressSearch;
    private HWSettings settings;
    private AnalyticsTracker analytics;

    private List<PoiCategoryAdapter.PoiCategory> categoryCells;
    private RecyclerView addressList;
    private List<Address> recentAddresses;
    private UserManager userManager;
    private View lockScreen;
    /**
     * Checked before a category search starts; while true, category taps are ignored.
     */
    private boolean busy = false;
    /**
     * Non-null only after configureHome or configureWork. The next address search then stamps a
     * single result with this sub type and adds it as "type" to the result params. showRecentList
     * and showPlacesList set it back to null.
     */
    private String addressType;
    private List<Address> favoriteAddresses;
    /**
     * Home and work addresses keyed by their sub type constants, handed to FavoritesAdapter next
     * to the plain favorites list.
     */
    private HashMap<String, Address> addressesByType;
    private Address homeAddress;
    private Address workAddress;
    private AddressUtil addressUtil;
    private Handler handler;
    /**
     * Set by attach when its params contain the "transite" key.
     */
    private boolean transiting = false;
    public static final String KEY_ADDRESSES = "HCSearchControllerKey_Addresses";
    /**
     * Used both as the dispatched action name and as the params key under which the result list
     * travels.
     */
    public static final String ACTION_GEOCODING_RESULT = "HCSearchControllerAction_GeocodingReult";


    /**
     * The lists are created here rather than in onCreate, so they exist even when onCreate takes
     * the splash branch.
     */
    public SearchController() {
        layoutManagers = new ArrayList<>();
        favoriteAddresses = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addressSearch = new GeoAddressSearch();

        // Without an activity, the splash screen is started and the service lookups are skipped,
        // so geoLocator, recentAddresses, addressesByType and analytics stay null.
        if (getActivity() == null) {
            startActivity(new Intent(getContext(), HCSplashController.class));
        } else {
            // The factory is looked up by a string key; if it is absent, geoHelper stays null.
            GeoServiceFactory builder = (GeoServiceFactory) HCApplication.instance.getDataContext().get("CommonDataContextKeyGeoBuilder");

            if (builder != null) {
                geoHelper = builder.createGeoHelper();
                // The helper is loaded once here, before any search can use it.
                geoHelper.load();
            }

            geoLocator = (HWGeoLocator) HCApplication.instance.getDataContext().get("CommonDataContextKeyGeoLocator");
            recentAddresses = new ArrayList<>();
            addressesByType = new HashMap<>();
            analytics = (AnalyticsTracker) HCApplication.instance.getDataContext().get("AnalyticsCommonDataContextKey");
        }
    }

    @Override
    public void attach(ControllerListener listener, HashMap<String, Object> params) {
        super.attach(listener, params);

        // Only the presence of the key matters; its value is ignored.
        if (params != null && params.containsKey("transite")) {
            transiting = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When attach supplied no listener, the hosting activity is used instead; the cast
        // requires that activity to be an HCCoreAppActivity.
        if (this.listener == null) {
            listener = (HCCoreAppActivity) getActivity();
        }

        rootView = View.inflate(getContext(), R.layout.controller_hcnavigation_search, null);
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        SwipeBackLayout swipeBackLayout = (SwipeBackLayout) rootView.findViewById(R.id.settings_swipeback_layout);

        swipeBackLayout.setSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onViewSwipeFinished(View view, boolean isEnd) {
            }

            @Override
            public void onViewPositionChanged(View view, float fractionAnchor, float fractionScreen) {

                // When the swipe fraction reaches exactly 1, the same back action the back button
                // sends is dispatched.
                if (fractionAnchor == 1f) {
                    SearchController.this.listener.onAction("HCMessagePatternControllerAction_Back");
                }
            }
        });

        searchEditText = (EditText) rootView.findViewById(R.id.editText);
        // Empty text starts no search. Returning false leaves the editor action unconsumed, so
        // default handling still runs.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (!v.getText().toString().isEmpty()) {
                searchAddress(v.getText().toString());
            }

            return false;
        });

        HWImageButton buttonBack = (HWImageButton) rootView.findViewById(R.id.button_back);
        // Before leaving, the keyboard is hidden and the home/work icon and focus are cleared from
        // the search field.
        buttonBack.setOnClickListener(v -> {
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null) {
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                }
            }

            searchEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            searchEditText.clearFocus();

            SearchController.this.listener.onAction("HCMessagePatternControllerAction_Back");
        });

        geocoderList = (RecyclerView) rootView.findViewById(R.id.geocoder_element);
        // A horizontal list; the snap helper aligns items to the start edge after a fling.
        geocoderList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START, false);

        snapHelper.attachToRecyclerView(geocoderList);

        lockScreen = rootView.findViewById(R.id.lockScreen);
        lockScreen.setVisibility(View.INVISIBLE);
        // The empty click listener makes the lock screen consume taps, so the views under it can't
        // be used while a search is pending.
        lockScreen.setOnClickListener(view -> {
        });

        // Categories must exist before any showPlacesList call, which can happen in the history
        // callback below.
        buildCategories();

        tabLayout = (TabLayout) rootView.findViewById(R.id.searchcontroller_pager);

        // Services are fetched and lists refreshed only when both a listener and the data context
        // are present.
        if (listener != null && HCApplication.instance.getDataContext() != null) {
            settings = (HWSettings) HCApplication.instance.getDataContext().get("Settings");
            addressUtil = (AddressUtil) HCApplication.instance.getDataContext().get("AddressUtil");
            userManager = (UserManager) HCApplication.instance.getDataContext().get("UserManager");

            loadAddresses();

            // refreshRecent redraws the list only if tab 0 is selected. The tabs don't exist yet
            // at this point, so its effect depends on whether the second history load below has
            // finished first.
            refreshRecent();
            addressType = null;
        }

        // Load data and renew list
        addressUtil.loadHistoryAddresses(userManager.getCurrentUser().getLocalID(), userManager.getDefaultUser().getLocalID(), (addresses) -> {
            // History is loaded a second time here to build the tabs. The recent tab is added
            // first, and only when history is non-empty, so position 0 is the recent tab only in
            // that case; otherwise the places list is shown first.
            recentAddresses = addresses;

            if (recentAddresses.isEmpty() == false) {
                tabLayout.addTab(tabLayout.newTab().setText(R.string.recent_header));

                // The recent guide opens only when the setting record exists and is false; a
                // missing record skips it.
                if (settings.getPropertyRecord("IS_RECENT_GUIDE_SKIPPED") != null && settings.getPropertyRecord("IS_RECENT_GUIDE_SKIPPED").getBooleanValue() == false) {
                    listener.onAction("HCGuideRecentController");
                }

                showRecentList();
            } else {
                showPlacesList();
            }

            // The places and favorites tabs are always added, after the optional recent tab.
            tabLayout.addTab(tabLayout.newTab().setText(R.string.places_header));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.favorites_header));
            // Tabs are identified by comparing their text with the resource strings rather than by
            // position, because the recent tab may be missing.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (tab.getText().equals(HCApplication.appContext.getResources().getString(R.string.recent_header))) {
                        showRecentList();
                    } else if (tab.getText().equals(HCApplication.appContext.getResources().getString(R.string.places_header))) {
                        showPlacesList();
                    } else if (tab.getText().equals(HCApplication.appContext.getResources().getString(R.string.favorites_header))) {
                        showFavoritesList();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        });

        return rootView;

    }

    /**
     * Fetches the current user's saved addresses and sorts them by sub type: home and work go into
     * their fields, and favorite ones into favoriteAddresses, which is cleared first. homeAddress
     * and workAddress are not reset, so each keeps its earlier value when the new list has none.
     */
    private void loadAddresses() {

        // Load data and renew list
        addressUtil.loadFavoriteAddresses(userManager.getCurrentUser().getLocalID(), (addresses) -> {
            // Add data
            favoriteAddresses.clear();

            for (Address address : addresses) {
                if (address.getSubType().equals(CloudAddress.AddressSubTypeHome)) {
                    homeAddress = address;
                } else if (address.getSubType().equals(CloudAddress.AddressSubTypeWork)) {
                    workAddress = address;
                }

                if (address.getSubType().equals(CloudAddress.AddressSubTypeFavorite)) {
                    favoriteAddresses.add(address);
                }

                // Rebuilt on every pass, so after the loop it holds whichever of homeAddress and
                // workAddress are set.
                addressesByType.clear();

                if (homeAddress != null) {
                    addressesByType.put(CloudAddress.AddressSubTypeHome, homeAddress);
                }

                if (workAddress != null) {
                    addressesByType.put(CloudAddress.AddressSubTypeWork, workAddress);
                }
            }
        });
    }

    /**
     * Reloads history into recentAddresses and redraws the recent list only while the first tab is
     * selected.
     */
    private void refreshRecent() {
        addressUtil.loadHistoryAddresses(userManager.getCurrentUser().getLocalID(), userManager.getDefaultUser().getLocalID(), (addresses) -> {
            recentAddresses = addresses;

            if (addressList != null) {
                addressList.getAdapter().notifyDataSetChanged();
            }

            if (tabLayout.getSelectedTabPosition() == 0) {
                showRecentList();
            }
        });
    }

    /**
     * A new adapter is built from the current recentAddresses each time. The home/work icon and
     * addressType are cleared so the next search is a plain one.
     */
    private void showRecentList() {
        searchEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        addressType = null;
        geocoderList.setAdapter(new AddressResultAdapter(recentAddresses, this, geoLocator));
    }

    /**
     * Like showRecentList, this clears addressType, so a pending home/work assignment is dropped
     * on leaving the favorites tab.
     */
    private void showPlacesList() {
        searchEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        addressType = null;
        geocoderList.setAdapter(new PoiCategoryAdapter(categoryCells, this));
    }

    /**
     * addressType is left as it is here, because configureHome and configureWork are started from
     * this list.
     */
    private void showFavoritesList() {
        geocoderList.setAdapter(new FavoritesAdapter(addressesByType, favoriteAddresses, this, geoLocator));
    }

    /**
     * The insertion order is the display order. Each title resource also serves as the category
     * key in searchCategory.
     */
    private void buildCategories() {
        categoryCells = new ArrayList<>();
        categoryCells.add(new PoiCategoryAdapter.PoiCategory(R.string.parking_cell, R.drawable.geocoding_icon_parking, R.drawable.poi_parking_bg));
        categoryCells.add(new PoiCategoryAdapter.PoiCategory(R.string.gas_cell, R.drawable.geocoding_icon_gas, R.drawable.poi_gas_bg));
        categoryCells.add(new PoiCategoryAdapter.PoiCategory(R.string.atm_cell, R.drawable.geocoding_icon_atm, R.drawable.poi_atm_bg));
        categoryCells.add(new PoiCategoryAdapter.PoiCategory(R.string.cafe_cell, R.drawable.geocoding_icon_cafe, R.drawable.poi_cafe_bg));
        categoryCells.add(new PoiCategoryAdapter.PoiCategory(R.string.groceries_cell, R.drawable.geocoding_icon_groceries, R.drawable.poi_groc_bg));
    }

    @Override
    public void onPause() {
        rootView.removeOnAttachStateChangeListener(null);

        super.onPause();
    }

    @Override
    public void onDestroy() {
        rootView.removeOnAttachStateChangeListener(null);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Maps the category's title resource to a POI type; a resource not listed keeps
     * AddressTypeNone. For example, R.string.atm_cell searches for AddressTypeBank.
     */
    private void searchCategory(int category) {
        analytics.trackSearchByPoi();

        GeoPOISearch search = new GeoPOISearch();
        String tmpType = CloudAddress.AddressTypeNone;

        switch (category) {
            case R.string.parking_cell:
                tmpType = "Parking";
                break;
            case R.string.gas_cell:
                tmpType = CloudAddress.AddressTypeGasStation;
                break;
            case R.string.atm_cell:
                tmpType = CloudAddress.AddressTypeBank;
                break;
            case R.string.cafe_cell:
                tmpType = CloudAddress.AddressTypeFood;
                break;
            case R.string.groceries_cell:
                tmpType = CloudAddress.AddressTypeStore;
                break;
        }

        search.setLocation(geoLocator.getCurrentLocation());
        search.setPOIType(tmpType);

        // An effectively final copy of tmpType, so the lambda below can read it.
        String type = tmpType;

        // The lock is shown before the asynchronous search and hidden on both the error and the
        // success path.
        lockScreen.setVisibility(View.VISIBLE);

        geoHelper.findPOIForSearch(search, (list, error) -> {
            if (error != null) {
                lockScreen.setVisibility(View.INVISIBLE);
                return;
            }

            HashMap<String, Object> param = new HashMap<>();

            // Parking results are tagged with a "parking" sub type property before being handed
            // on.
            if ("Parking".equals(type)) {
                for (Address address : list) {
                    address.getProperties().setValueForType("parking", "AddressPropTypeSubType");
                }
            }

            // The category's display string is sent as the title of the result screen.
            param.put("title", HCApplication.appContext.getResources().getString(category));
            param.put(ACTION_GEOCODING_RESULT, list);
            dispatchAction(ACTION_GEOCODING_RESULT, param);
            lockScreen.setVisibility(View.INVISIBLE);
        });
    }

    /**
     * Returns with no feedback when there is no current location. The shared addressSearch object
     * is reused, with its text and location overwritten on each call.
     */
    private void searchAddress(String searchString) {
        if (geoLocator.getCurrentLocation() == null) {
            return;
        }

        analytics.trackSearchByAddress();

        lockScreen.setVisibility(View.VISIBLE);
        addressSearch.setSearchText(searchString);
        addressSearch.setLocation(geoLocator.getCurrentLocation());

        geoHelper.findAddressesForSearch(addressSearch, (addresses, error) -> {
            if (error != null) {
                lockScreen.setVisibility(View.INVISIBLE);
                // Any error code not listed below falls back to the error_3021 message.
                int msgId = R.string.error_3021_message;

                switch (error.getCode()) {
                    case 3022:
                        msgId = R.string.error_3022_message;
                        break;
                    case 3024:
                        msgId = R.string.error_3024_message;
                        break;
                    case 3023:
                        msgId = R.string.error_3023_message;
                        break;
                    case 3000:
                        msgId = R.string.error_3000_message;
                        break;
                }

                Toast.makeText(HCApplication.instance.getApplicationContext(), msgId, Toast.LENGTH_LONG).show();
            } else {
                HashMap<String, Object> param = new HashMap<>();

                param.put(ACTION_GEOCODING_RESULT, addresses);

                // "type" is present only when a home or work assignment is pending.
                if (addressType != null) {
                    param.put("type", addressType);
                }

                // One result goes straight to the map as a single-item "addresses" list with its
                // sub type; two or more go to the result list screen. An empty list only hides
                // the lock screen.
                if (addresses.isEmpty()) {
                    lockScreen.setVisibility(View.INVISIBLE);
                } else if (addresses.size() > 1) {
                    dispatchAction(ACTION_GEOCODING_RESULT, param);
                    lockScreen.setVisibility(View.INVISIBLE);

                } else {
                    // Example: after configureHome, a search that returns one address sets that
                    // address's sub type to home. The map action then receives "addresses" holding
                    // just that item and "type" equal to the home sub type.
                    HashMap<String, Object> params = new HashMap<>();
                    List<Address> addressList = new ArrayList<>();
                    Address address = addresses.get(0);
                    addressList.add(address);

                    params.put("addresses", addressList);

                    if (addressType != null) {
                        if (addressType.equals(CloudAddress.AddressSubTypeHome)) {
                            address.setSubType(CloudAddress.AddressSubTypeHome);
                        } else if (addressType.equals(CloudAddress.AddressSubTypeWork)) {
                            address.setSubType(CloudAddress.AddressSubTypeWork);
                        }
                    }

                    params.put("type", address.getSubType());

                    dispatchAction("HCSearchPOIResultAction_ShowOnMap", params);
                    lockScreen.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onCategoryClick(PoiCategoryAdapter.PoiCategory category) {
        // The category's title resource is what identifies it to searchCategory.
        if (!busy) {
            searchCategory(category.getTitleRes());
        }
    }

    @Override
    public void onAddressClick(Address item) {
        showOnMap(item);
    }

    /**
     * The field, the map and the sub type change before saving. After the save, the visible
     * adapter decides what reloads: favorites reloads saved addresses, recent reloads both, and
     * the places list reloads nothing.
     */
    @Override
    public void setAsHome(Address item) {
        homeAddress = item;
        addressesByType.put(CloudAddress.AddressSubTypeHome, homeAddress);
        homeAddress.setSubType(CloudAddress.AddressSubTypeHome);

        addressUtil.saveAndCheckAddress(homeAddress, userManager.getCurrentUser().getLocalID(), () -> {
            if (geocoderList.getAdapter() instanceof FavoritesAdapter) {
                loadAddresses();
            } else if (geocoderList.getAdapter() instanceof AddressResultAdapter) {
                refreshRecent();
                loadAddresses();
            }
        });
    }

    /**
     * Same flow as setAsHome for the work sub type, but addressesByType is not updated here; it
     * only changes when loadAddresses runs in the callback.
     */
    @Override
    public void setAsOffice(Address item) {
        workAddress = item;
        workAddress.setSubType(CloudAddress.AddressSubTypeWork);
        addressUtil.saveAndCheckAddress(workAddress, userManager.getCurrentUser().getLocalID(), () -> {
            if (geocoderList.getAdapter() instanceof FavoritesAdapter) {
                loadAddresses();
            } else if (geocoderList.getAdapter() instanceof AddressResultAdapter) {
                refreshRecent();
                loadAddresses();
            }
        });
    }

    /**
     * After the save, the item is removed from the in-memory history by equality, favorites are
     * reloaded, and the recent adapter is installed whichever tab is selected.
     */
    @Override
    public void onSetFavorite(Address item) {
        item.setSubType(CloudAddress.AddressSubTypeFavorite);

        addressUtil.saveAndCheckAddress(item, userManager.getCurrentUser().getLocalID(), () -> {
            recentAddresses.remove(item);
            loadAddresses();
            showRecentList();
        });
    }

    /**
     * Does nothing until a home address has been loaded or set.
     */
    @Override
    public void openHome() {
        if (homeAddress != null) {
            showOnMap(homeAddress);
        }
    }

    @Override
    public void openWork() {
        if (workAddress != null) {
            showOnMap(workAddress);
        }
    }

    @Override
    public void onFavoriteSelected(Address item) {
        showOnMap(item);
    }

    /**
     * Shows the home icon in the search field; focusHomeInput then sets addressType, so the next
     * single search result becomes the home address.
     */
    @Override
    public void configureHome() {
        searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_white, 0, 0, 0);
        focusHomeInput();
    }

    @Override
    public void resetHome() {
        clearHome();

        // Only item 0 is refreshed, and only when the favorites adapter is showing.
        if (geocoderList.getAdapter() instanceof FavoritesAdapter) {
            geocoderList.getAdapter().notifyItemChanged(0);
        }
    }

    @Override
    public void configureWork() {
        searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_work_white, 0, 0, 0);
        focusWorkInput();
    }

    @Override
    public void resetWork() {
        clearWork();

        // Like resetHome, but refreshes item 1.
        if (geocoderList.getAdapter() instanceof FavoritesAdapter) {
            geocoderList.getAdapter().notifyItemChanged(1);
        }
    }

    /**
     * Favorites are removed by saving them back with the local sub type, not by deleting them. The
     * list is rebuilt by loadAddresses once the save completes.
     */
    @Override
    public void removeFavorite(Address address) {
        address.setSubType(CloudAddress.AddressSubTypeLocal);
        addressUtil.saveAndCheckAddress(address, userManager.getCurrentUser().getLocalID(), () -> {
            loadAddresses();
        });
    }

    /**
     * Sets the pending sub type, then focuses the field and asks for the soft keyboard.
     */
    private void focusHomeInput() {
        addressType = CloudAddress.AddressSubTypeHome;
        searchEditText.setFocusable(true);
        searchEditText.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void focusWorkInput() {
        addressType = CloudAddress.AddressSubTypeWork;
        searchEditText.setFocusable(true);
        searchEditText.requestFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The map entry is removed at once and the field is nulled without waiting for the deletion.
     * The "did_address_change" broadcast is sent only after the stored record is deleted.
     */
    private void clearHome() {
        addressesByType.remove(CloudAddress.AddressSubTypeHome);

        if (homeAddress != null) {
            addressUtil.deleteFromDBObject(homeAddress, () -> {
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("did_address_change"));
            });

            this.homeAddress = null;
        }
    }

    private void clearWork() {
        addressesByType.remove(CloudAddress.AddressSubTypeWork);

        if (workAddress != null) {
            addressUtil.deleteFromDBObject(workAddress, () -> {
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("did_address_change"));
            });
            this.workAddress = null;
        }
    }

    /**
     * Wraps one address in a single-item list under "addresses" for the map action; unlike the
     * single-result search path, no "type" is added.
     */
    private void showOnMap(Address item) {
        Address poiResult = item;

        HashMap<String, Object> params = new HashMap<>();
        List<Address> addresses = new ArrayList<>();
        addresses.add(poiResult);

        params.put("addresses", addresses);

        dispatchAction("HCSearchPOIResultAction_ShowOnMap", params);
    }
}
