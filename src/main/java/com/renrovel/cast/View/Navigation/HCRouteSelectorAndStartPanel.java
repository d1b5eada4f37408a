package com.renrovel.cast.View.Navigation;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrovel.cast.View.HWButton;
import com.renrovel.cast.android.R;
import com.robohorse.pagerbullet.PagerBullet;

import java.util.ArrayList;
import java.util.List;

import objc.HWCore.jni.UIDateTime;
import objc.HWGeoCore.jni.UIGeo;
import objc.HWGo.Models.jni.Route;

/**
 *
 * Class: HCRouteSelectorAndStartPanel
 *
 * View: Binder / Controller
 *
 * Panel for manipulation with route and start navigation using clik.
 *
 */
public class HCRouteSelectorAndStartPanel extends ConstraintLayout implements ViewPager.OnPageChangeListener {

    public interface RouteSelectionListener {

        void onStartNavigation(int active);

        void onRouteSelected(int rid);
    }

    /** Route List */
    private List<Route> routes;

    private RouteSelectionListener delegate;

    private int activeIndex = -1;

    private HWButton startButton;

    private PagerBullet routePager;

    private RoutePagerAdapter pagerAdapter;

    public HCRouteSelectorAndStartPanel(Context context) {
        super(context);
    }

    public HCRouteSelectorAndStartPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HCRouteSelectorAndStartPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     *
     * Current routes
     *
     * @return               (out) - route list
     */
    public List<Route> getRoutes() {
        return this.routes;
    }

    /**
     *
     *
     * Method return active selected route
     *
     * @return                      (out) - route
     */
    public Route getActiveRoute() {
        if (this.routes != null && this.routes.size() > 0) {
            // activeIndex comes straight from the caller or the pager; a value outside the list
            // throws.
            return this.routes.get(this.activeIndex);
        }
        return null;
    }


    /**
     *
     * Delegate manipulation
     *
     * @param delegate      (in) - input delegate
     */
    public void setDelegate(RouteSelectionListener delegate) {
        this.delegate = delegate;
    }

    /**
     *
     * Method reload data on current route selector panel
     *
     * @param routes                (in) - new route list
     * @param selected              (in) - index of the selected route
     */
    public void setRoutes(List<Route> routes, int selected){
        // Header Views binding
        this.initViews();

        // Copy the input before the panel's list is cleared
        if (routes != null) {
            routes = new ArrayList<Route>(routes);
        }


        if (this.routes == null){
            this.routes = new ArrayList<Route>();
        }
        else {
            // The list is reused and cleared, so a list returned earlier by getRoutes changes too.
            this.routes.clear();
        }

        // Create Adapter
        pagerAdapter = new RoutePagerAdapter(this.getContext(), this.routes);


        // With no routes the pager is hidden and the old adapter stays attached.
        if (routes == null || routes.size() == 0){
            this.activeIndex = -1;
            this.routePager.setVisibility(View.INVISIBLE);
        }
        else {
            this.routes.addAll(routes);

            this.activeIndex = selected;
            routePager.setVisibility(View.VISIBLE);
            routePager.setAdapter(pagerAdapter);
        }

        routePager.invalidateBullets();

        if (routePager.getViewPager().getAdapter() != null) {
            routePager.getViewPager().getAdapter().notifyDataSetChanged();
            // The selected index is applied even when it is -1 or out of range.
            routePager.getViewPager().setCurrentItem(selected);
        }

        // The indicator is hidden only for exactly one route; a null or empty list leaves it
        // visible.
        if (routes != null && routes.size() == 1) {
            routePager.setIndicatorVisibility(false);
        }
        else {
            routePager.setIndicatorVisibility(true);
        }
    }

    /**
     *
     * Clear route selector panel
     */
    public void clearRoutes() {
        // Goes through setRoutes, so views must already be inflated here as well.
        this.setRoutes(null, -1);
    }

    /**
     *
     * Reset Selection
     *
     */
    public void resetSelection() {
        this.activeIndex = -1;

        if (this.routes != null) {
            this.routes.clear();
        }

        if (this.pagerAdapter != null) {
            this.pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     *
     * Initialise all views on the current view
     *
     */
    private void initViews() {

        // HWButton binding
        if (this.findViewById(R.id.b_start_navigation) != null && this.findViewById(R.id.b_start_navigation) instanceof HWButton) {
            this.startButton = (HWButton)this.findViewById(R.id.b_start_navigation);
            startButton.setOnClickListener(v -> {
                if (this.delegate != null) {
                    // Sends the index of the currently shown page, -1 when there are no routes.
                    this.delegate.onStartNavigation(this.activeIndex);
                }
            });
        }


        // Binding View
        boolean listening = this.routePager != null;
        this.routePager = (PagerBullet)this.findViewById(R.id.pager_route_selector);
        routePager.setIndicatorTintColorScheme(this.getResources().getColor(R.color.pager_route_selector_bullet_active), this.getResources().getColor(R.color.pager_route_selectorbullet_inactive));
        if (!listening) {
            routePager.addOnPageChangeListener(this);
        }
    }

    /**
     * This method will be invoked when the current page is scrolled, either as part
     * of a programmatically initiated smooth scroll or a user initiated touch scroll.
     *
     * @param position             Position index of the first page currently being displayed.
     *                             Page position+1 will be visible if positionOffset is nonzero.
     * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
     * @param positionOffsetPixels Value in pixels indicating the offset from position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // None Action
    }

    /**
     * This method will be invoked when a new page becomes selected. Animation is not
     * necessarily complete.
     *
     * @param position Position index of the new selected page.
     */
    @Override
    public void onPageSelected(int position) {

        // Keeps activeIndex in step with the page the user swipes to.
        this.activeIndex = position;

        // Route Selected
        if (this.delegate != null) {
            this.delegate.onRouteSelected(position);
        }
    }

    /**
     * Called when the scroll state changes. Useful for discovering when the user
     * begins dragging, when the pager is automatically settling to the current page,
     * or when it is fully stopped/idle.
     *
     * @param state The new scroll state.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     *
     * Method allow switch text on start button
     *
     * @param id    (in) - string resource id
     */
    public void setStartBtnText(int id) {
        if (this.startButton == null){
            this.startButton = (HWButton)this.findViewById(R.id.b_start_navigation);
        }
        if (startButton != null) {
            this.startButton.setText(id);
        }
    }

    /**
     *
     * Method revert text to default on start button
     *
     */
    public void resetStartButtonText() {
        // Throws if neither initViews nor setStartBtnText has found the button.
        this.startButton.setText(R.string.start_route_button);
    }


    /**
     *
     * Route adapter for pager
     *
     */
    private class RoutePagerAdapter extends PagerAdapter {

        private Context                     context;
        private List<Route>                 routes = null;

        public RoutePagerAdapter(Context context, List<Route> routes) {
            this.context = context;
            this.routes = routes;
        }

        @Override
        public int getCount() {
            return this.routes != null ? this.routes.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page is its own key object, as returned by instantiateItem.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Get Layout
            View view = LayoutInflater.from(this.context).inflate(R.layout.panel_widget_route_selector_value, null);
            view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            TextView distance = (TextView) view.findViewById(R.id.distance);
            if (distance != null) {
                distance.setText(UIGeo.getValueAndUnitsForDistance(this.routes.get(position).getDistance(), UIGeo.getCurrentDistanceSystem()));
            }

            // This id belongs to another package's R class; it must match the id of the time view
            // in this layout, or the lookup returns null and the time is skipped.
            TextView time = (TextView) view.findViewById(com.facebook.R.id.time);
            if (time != null) {
                time.setText(UIDateTime.formatDuration(this.routes.get(position).getTime(), UIDateTime.UIDTFormat_hm_autolenght_with_description));
            }

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }
}
