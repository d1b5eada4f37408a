/*
 * Shows geocoding results as a horizontal, snapping row of cards and reports the user's pick
 * through dispatchAction with ACTION_SHOW_ON_MAP. attach stores the address list, search type and
 * title from the params map, onCreate fetches services from the application data context, and
 * onCreateView builds the list and header. The adapter and the item decoration both read the
 * shared addresses and type fields. When type is "home" or "work", every card is an address.
 * Otherwise a leading card at position 0 shifts each address index down by one.
 */
package com.renrovel.cast.Controllers.poisearch;

import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.gw.swipeback.SwipeBackLayout;
import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.Controllers.Base.BaseController;
import com.renrovel.cast.Controllers.Base.ControllerListener;
import com.renrovel.cast.View.TapFeedbackListener;
import com.renrovel.cast.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import objc.HWCloud.Models.jni.CloudAddress;
import objc.HWGeoCore.jni.HWGeoLocator;
import objc.HWGo.Models.jni.Address;
import objc.HWGo.Models.jni.AddressUtil;
import objc.HWGo.Models.jni.UserManager;
import objc.HWGo.UIModels.jni.UIAddress;

public class SearchPoiResultFragment extends BaseController {

    /**
     * Action key used both by the leading card and by a tapped address card; the args map always
     * carries "addresses", and a single-address tap also adds "type".
     */
    public static final String ACTION_SHOW_ON_MAP = "HCSearchPOIResultAction_ShowOnMap";
    private RecyclerView recyclerView;
    /**
     * Set only in attach; while it is null, getItemCount returns 0 and the list stays empty.
     */
    private List<Address> addresses;
    /**
     * The values "home" and "work" drop the leading card and change index math, item count and top
     * offsets alike.
     */
    private String type;
    private View rootView;


    /**
     * Read in bindHolder to measure each card's distance from the current location.
     */
    private HWGeoLocator geoLocator;
    private AddressUtil addressUtil;
    private Button backButton;
    private UserManager userManager;
    private Handler handler;
    private String title;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Adds keep-screen-on to the hosting window; skipped if the fragment has no activity
            // yet.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Services are looked up by string key in the application-wide data context and cast to
        // their expected types.
        geoLocator = (HWGeoLocator) HCApplication.instance.getDataContext().get("CommonDataContextKeyGeoLocator");
        addressUtil = (AddressUtil) HCApplication.instance.getDataContext().get("AddressUtil");
        userManager = (UserManager) HCApplication.instance.getDataContext().get("UserManager");


    }

    @Override
    public void attach(ControllerListener dispatchActions, HashMap<String, Object> params) {
        super.attach(dispatchActions, params);

        // The fields are set only when the result list is present under this exact key; otherwise
        // title stays null and the header text is left as the layout defines it.
        if (params != null && params.get("HCSearchControllerAction_GeocodingReult") != null) {
            addresses = (List<Address>) params.get("HCSearchControllerAction_GeocodingReult");
            type = (String) params.get("type");
            // With a result list but no "title" entry, the header shows an empty string.
            title = params.containsKey("title") ? (String) params.get("title") : "";
        }


    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout params set below are needed for it to fill its
        // container.
        rootView = View.inflate(getActivity(), R.layout.controller_hcnavigation_search_poi, null);


        SwipeBackLayout swipeBackLayout = (SwipeBackLayout) rootView.findViewById(R.id.settings_swipeback_layout);
        swipeBackLayout.setSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onViewSwipeFinished(View view, boolean b) {

            }

            @Override
            public void onViewPositionChanged(View view, float v, float v1) {
                // Fully swiped away: leave the screen
                if (v == 1.0f) {
                    getFragmentManager().popBackStack();
                }
            }
        });

        // MATCH_PARENT in both directions. They are needed because the view is
        // inflated with no parent, which gives it no layout params.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.geocoder_poi_search_result);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // Snaps the row so that a card's start edge lines up with the list start when scrolling
        // stops.
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START, false);

        snapHelper.attachToRecyclerView(recyclerView);

        recyclerView.setAdapter(new ResultAdapter(getActivity()));
        recyclerView.addItemDecoration(new PoiItemDecoration());

        if (title != null) {
            ((TextView) rootView.findViewById(R.id.geocoder_poi_header_title)).setText(title.toUpperCase());

        }


        backButton = (Button) rootView.findViewById(R.id.button_back);

        backButton.setOnClickListener((View v) -> {
            getFragmentManager().popBackStack();
        });

        return rootView;
    }


    @Override
    public void onPause() {
        rootView.removeOnAttachStateChangeListener(null);
        rootView.setOnSystemUiVisibilityChangeListener(null);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        rootView.removeOnAttachStateChangeListener(null);
        rootView.setOnSystemUiVisibilityChangeListener(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Serves one card per address, plus the leading show-all card unless type is home or work.
     */
    class ResultAdapter extends RecyclerView.Adapter {
        private Context context;


        ResultAdapter(Context context) {
            this.context = context;
        }


        public ResultViewHolder createHolder(ViewGroup parent, int viewType) {
            ViewGroup view;
            // View type 0 uses the show-on-map layout and any other type uses the address layout;
            // both are inflated without a parent, so bindHolder sets their size.
            if (viewType == 0) {
                view = (RelativeLayout) LayoutInflater.from(context).inflate(
                        R.layout.view_geocoding_element_showonmap, null);
            } else {
                view = (ConstraintLayout) LayoutInflater.from(context).inflate(
                        R.layout.view_geocoding_element_poi_result, null);
            }

            return new ResultViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            bindHolder((ResultViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        // Type 0 is the leading "show all on map" card, which is absent when picking home or work
        @Override
        public int getItemViewType(int position) {
            // bindHolder and getItemCount repeat this same home/work test, so all three must
            // change together.
            if ("home".equals(type) || "work".equals(type)) {
                return 1;
            }
            return position == 0 ? 0 : 1;
        }

        public void bindHolder(ResultViewHolder holder, int position) {

            DisplayMetrics metrics = new DisplayMetrics();

            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Converts the dp sizes below to pixels; at density 2.0 the leading card becomes 460
            // by 420 px.
            final float dp = getResources().getDisplayMetrics().density;

            // Mirrors getItemViewType: position 0 is the show-all card only outside home/work.
            if (position == 0 && !"home".equals(type) && !"work".equals(type)) {
                holder.iconImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_place, null));

                // The show-all card is 230 by 210 dp, 30 dp taller than an address card.
                holder.container.setLayoutParams(new ViewGroup.LayoutParams((int) (230 * dp), (int) (210 * dp)));

                holder.container.setOnClickListener((View v) -> {
                    HashMap<String, Object> args = new HashMap<>();

                    args.put("addresses", addresses);

                    // Sends the whole result list, so the receiver can show every address at once.
                    dispatchAction(SearchPoiResultFragment.ACTION_SHOW_ON_MAP, args);
                });

                // INVISIBLE rather than GONE keeps the header's space in the layout.
                holder.sectionHeader.setVisibility(View.INVISIBLE);
            } else {
                Address address;
                // Undoes the one-slot shift of the leading card; for an ordinary search, position
                // 3 shows addresses.get(2), while for home or work it shows addresses.get(3).
                int index = ("home".equals(type) || "work".equals(type)) ? position : position - 1;
                address = addresses.get(index);

                String subType = address.getProperties().getStringForType(CloudAddress.AddressPropTypeSubType);
                // A missing street value becomes an empty string, which hides the name row below.
                String name = address.getProperties().getStringForType(Address.AddressPropTypeStreet) == null ? "" : address.getProperties().getStringForType(Address.AddressPropTypeStreet);
                String address_text = UIAddress.getDescriptionWithIgnoreAddressType(address, false);
                holder.addressText.setText(address_text);
                // The name is shown only when the sub type is not "none" and a street value
                // exists.
                if (subType.equals("none") || name.equals("")){
                    holder.nameText.setVisibility(View.GONE);
                }else{
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.nameText.setText(name);
                }


                double lat = address.getProperties().getDoubleForType(Address.AddressPropTypeLat);
                double lon = address.getProperties().getDoubleForType(Address.AddressPropTypeLon);

                Location location = new Location("");

                location.setLatitude(lat);
                location.setLongitude(lon);

                // Straight-line distance in metres from the locator's current location, truncated
                // to a whole number.
                int distance = (int) geoLocator.getCurrentLocation().distanceTo(location);

                // At 1000 m and above the value is shown in kilometres with one decimal: 1234
                // becomes "1.2 km", while 999 stays "999 m"; Locale.ROOT gives a dot as the
                // decimal mark.
                String distance_text = distance >= 1000 ? String.format(java.util.Locale.ROOT, "%.1f", distance / 1000.0f).replace(",", ".") + " km" : distance + " m";


                holder.distanceText.setText(distance_text);

                // Selection goes through TapFeedbackListener's callbacks; a long press does
                // nothing.
                holder.container.setOnTouchListener(new TapFeedbackListener(context, new TapFeedbackListener.GestureCallback() {

                    @Override
                    public void onLongPress() {

                    }

                    @Override
                    public void onTap() {


                        HashMap<String, Object> intent = new HashMap<>();

                        // A one-element list, so the receiver gets the same "addresses" shape as
                        // from the show-all card.
                        List<Address> result = new ArrayList<>();



                        // Recomputes the index from the position that was bound, using the same
                        // shift as above.
                        int index = ("home".equals(type) || "work".equals(type)) ? position : position - 1;

                        Address address = addresses.get(index);

                        result.add(address);

                        intent.put("addresses", result);
                        // When type matches the home or work subtype constant, the subtype is
                        // written onto the Address object held in addresses itself, so the change
                        // remains after this tap.
                        if (type != null && type.equals(CloudAddress.AddressSubTypeHome)) {
                            address.setSubType(CloudAddress.AddressSubTypeHome);
                        } else if (type != null && type.equals(CloudAddress.AddressSubTypeWork)) {
                            address.setSubType(CloudAddress.AddressSubTypeWork);
                        }
                        // Sends the address's subtype, which is its existing one when type matched
                        // neither constant.
                        intent.put("type", address.getSubType());
                        dispatchAction(SearchPoiResultFragment.ACTION_SHOW_ON_MAP, intent);

                    }

                }));


                // Address cards are 230 by 180 dp; this is set on every bind because the item
                // views are inflated without params.
                holder.container.setLayoutParams(new ViewGroup.LayoutParams((int) (230 * dp), (int) (180 * dp)));


            }


        }

        @Override
        public int getItemCount() {
            // With three addresses, an ordinary search gives 4 cards (the show-all card plus 3),
            // home or work gives 3, and a null list gives 0.
            int count = 0;
            if ("home".equals(type) || "work".equals(type)) {

                if (addresses != null) {
                    count = addresses.size();
                }

            } else if (addresses != null) {
                count = addresses.size() + 1;
            }
            return count;
        }


        class ResultViewHolder extends RecyclerView.ViewHolder {
            /**
             * Root view of the inflated card layout; the text views are looked up inside it.
             */
            public ViewGroup container;
            TextView sectionHeader;
            TextView nameText, addressText, distanceText;
            ImageView iconImage;
            public int viewType;

            ResultViewHolder(ViewGroup view, int viewType) {
                super(view);
                this.viewType = viewType;
                container = view;
                sectionHeader = (TextView) container.findViewById(R.id.geocoder_element_section_header);
                distanceText = (TextView) container.findViewById(R.id.poi_result_distance);
                nameText = (TextView) container.findViewById(R.id.poi_result_name);
                addressText = (TextView) container.findViewById(R.id.poi_result_address);
                // Only the show-on-map layout is searched for the icon, so iconImage stays null on
                // address cards; bindHolder uses it only for the leading card.
                if (viewType == 0) {
                    iconImage = (ImageView) container.findViewById(R.id.icon_current_place);
                }
            }
        }
    }

    /**
     * Adds spacing around the cards: a gap before each card, a gap after the last one, and a top
     * inset on address cards.
     */
    public class PoiItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            DisplayMetrics metrics = new DisplayMetrics();

            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            float dp = metrics.density;
            double max_width = metrics.widthPixels;

            // Every card gets a 15 dp gap on its left, and only the last card also gets 15 dp on
            // its right, so the row ends with the same margin it starts with.
            outRect.left = (int) (15 * dp);

            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.right = (int) (15 * dp);
            }

            // Address cards get a 26 dp top inset; only the leading show-all card, which exists
            // outside home/work, starts flush with the top.
            if (parent.getChildAdapterPosition(view) > 0 || "home".equals(type) || "work".equals(type)) {
                outRect.top = (int) (26 * dp);
            }
        }
    }
}
