package com.renrovel.cast.Controllers;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renrovel.cast.BLL.Calls.ContactManager;
import com.renrovel.cast.BLL.ExternalScreen.ExternalScreenManager;
import com.renrovel.cast.BLL.Music.MusicProviderKeeper;
import com.renrovel.cast.BLL.Music.SpotifyMusicProvider;
import com.renrovel.cast.BLL.Notifications.PushNotification;
import com.renrovel.cast.BLL.Route.RouteKeeper;
import com.renrovel.cast.Controllers.Base.BaseController;
import com.renrovel.cast.Controllers.Base.ControllerListener;
import com.renrovel.cast.Controllers.Contacts.ContactsController;
import com.renrovel.cast.Controllers.Messages.HCMessageReplyController;
import com.renrovel.cast.Controllers.Messages.HCMessageVTTController;
import com.renrovel.cast.Controllers.Messages.HCMessagesSuccessController;
import com.renrovel.cast.Controllers.Messages.MessagePatternController;
import com.renrovel.cast.Controllers.music.MusicController;
import com.renrovel.cast.Controllers.music.MusicPlayerPagerController;
import com.renrovel.cast.Controllers.navigation.NavigationController2;
import com.renrovel.cast.Controllers.search.SearchController;
import com.renrovel.cast.Controllers.Settings.SettingsController;
import com.renrovel.cast.Controllers.poisearch.SearchPoiResultFragment;
import com.renrovel.cast.Controllers.update.UpdateCastController;
import com.renrovel.cast.Controllers.doubletapmenu.DoubleTapMenuController;
import com.renrovel.cast.View.Dashboard.HCDashboardArcSpeedometrView;
import com.renrovel.cast.View.Dashboard.HCDashboardBlackScreen;
import com.renrovel.cast.View.Dashboard.HCDashboardClockView;
import com.renrovel.cast.View.Dashboard.HCDashboardFuelView;
import com.renrovel.cast.View.Dashboard.HCDashboardGLView;
import com.renrovel.cast.View.Dashboard.HCDashboardGreenSpeedometrView;
import com.renrovel.cast.View.Dashboard.HCDashboardLandmeterView;
import com.renrovel.cast.View.Dashboard.HCDashboardShareLocationView;
import com.renrovel.cast.View.Dashboard.HCDashboardSummaryView;
import com.renrovel.cast.View.Dashboard.HCDashboardWidgetView;
import com.renrovel.cast.android.R;
import com.renrovel.offline.views.CustomViews.VerticalViewPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;

import objc.HWCore.jni.HWDataContext;
import objc.HWCore.jni.HWError;
import objc.HWProperty.jni.HWPropertyRecord;
import objc.HWSettings.jni.HWSettings;

/**
 * Main host of the app: shows the dashboard pages and, on top of them, the controllers that the
 * actions of the pages and of other controllers open.
 */
public class HCCoreAppActivity extends AppCompatActivity implements ControllerListener {

    //region (Public Static Values) Actions

    /** Навигация готова к построению маршрута */
    public static final String READY_FOR_ROUTE_ACTION           = "HCCoreAppActivityAction_ReadyForRoute";
    /** Показать карту */
    public static final String PRESENT_MAP_ACTION               = "HCCoreAppActivityAction_PresentMap";
    /** Скрыть колесо настроек */
    public static final String hideSettingsWheelAction          = "HCCoreAppActivityAction_HideSettingsWheel";
    /** Показать колесо настроек */
    public static final String showSettingsWheelAction          = "HCCoreAppActivityAction_ShowSettingsWheel";
    /** Открыт подэкран музыки */
    public static final String ACTION_MUSIC_SUBSCREEN_SHOWN     = "HCCoreAppActivityAction_MusicSubscreenShown";
    /** Закрыт подэкран музыки */
    public static final String ACTION_MUSIC_SUBSCREEN_CLOSED    = "HCCoreAppActivityAction_MusicSubscreenClosed";

    /** The argument that holds the action a controller was opened for. */
    public static final String OPENED_BY_ARGUMENT = "HCCoreAppActivity_OpenedBy";

    //endregion

    /** Screens of the quick menu */
    public enum Screen {
        DASHBOARD, CALLS, MUSIC, NAVIGATION
    }

    /** A dashboard page: the setting of its position, the switch that shows it (none: always shown). */
    private static class DashboardPage {
        final String positionKey;
        final String visibleKey;
        final Function<Context, HCDashboardWidgetView> factory;

        DashboardPage(String positionKey, String visibleKey, Function<Context, HCDashboardWidgetView> factory) {
            this.positionKey = positionKey;
            this.visibleKey = visibleKey;
            this.factory = factory;
        }
    }

    private static final DashboardPage[] DASHBOARD_PAGES = {
            new DashboardPage("SettingsKeyDashboardGlView_Position", null, HCDashboardGLView::new),
            new DashboardPage("SettingsKeyDashboardBlackScreen_Position", "SettingsKeyDashboardBlackView", HCDashboardBlackScreen::new),
            new DashboardPage("SettingsKeyDashboardWidgetShare_Position", "SettingsKeyDashboardWidgetShare", HCDashboardShareLocationView::new),
            // The clock's one-argument constructor adds its content before it is attached, which adds it again.
            new DashboardPage("SettingsKeyDashboardWidgetTime_Position", "SettingsKeyDashboardWidgetTime", context -> new HCDashboardClockView(context, null)),
            new DashboardPage("SettingsKeyDashboardWidgetTrip_Position", "SettingsKeyDashboardWidgetTrip", HCDashboardSummaryView::new),
            new DashboardPage("SettingsKeyDashboardWidgetNumericSpeedometer_Position", "SettingsKeyDashboardWidgetNumericSpeedometer", HCDashboardGreenSpeedometrView::new),
            new DashboardPage("SettingsKeyDashboardWidgetArcSpeedometer_Position", "SettingsKeyDashboardWidgetArcSpeedometer", HCDashboardArcSpeedometrView::new),
            new DashboardPage("SettingskeyDashboardWidgetFuel_Position", "SettingskeyDashboardWidgetFuel", HCDashboardFuelView::new),
            new DashboardPage("SettingsKeyDashboardLandmeter_Position", "SettingsKeyDashboardLandmeter", HCDashboardLandmeterView::new),
    };

    /** Called once when the user presses back, before the usual back handling. */
    public interface BackButtonListener {
        void onBackButton();
    }

    //region (Properties)

    /** Action key -> the controller it opens; each controller in the build adds its route. */
    private final HashMap<String, Class<? extends BaseController>> routes = new HashMap<>();

    /** Action key -> the controller that sends it to close itself. */
    private final HashMap<String, Class<? extends BaseController>> dismissActions = new HashMap<>();

    /** Controllers that sent their dismiss under others; they close when the one on top closes. */
    private final HashSet<String> closing = new HashSet<>();

    /** The navigation screen that started the running trip. */
    private NavigationController2 tripNavigation;

    /** Screen -> the action that opens it, as the dashboard summary sends it. */
    private final HashMap<Screen, String> screenActions = new HashMap<>();

    private BackButtonListener backButtonListener;

    private View settingsWheel;

    /** Двойной тап открывает быстрое меню */
    private GestureDetector gestureDetector;

    private DoubleTapMenuController quickMenu;

    private VerticalViewPager dashboardPager;

    /** Страницы дашборда в порядке настроек */
    private final List<DashboardPage> dashboardPages = new ArrayList<>();

    /** The external screen coming and going: the recorded widget is cast to it, and given back. */
    private final DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
            HCCoreAppActivity.this.reloadDashboard();
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            HCCoreAppActivity.this.reloadDashboard();
        }

        @Override
        public void onDisplayChanged(int displayId) {
        }
    };

    //endregion

    //region (Lifecycle)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.controller_hccoreapp);

        this.dashboardPager = (VerticalViewPager) this.findViewById(R.id.dashboard_pager);
        this.dashboardPager.setAdapter(new DashboardAdapter());
        this.dashboardPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                HCCoreAppActivity.this.getSettings().getPropertyRecord("SettingsKeyDashboardPosition").setIntValue(position);
            }
        });
        this.reloadDashboard();

        // Settings may change the pages while a controller is open: they are rebuilt when the
        // last controller closes, and the settings wheel a controller hid shows again.
        this.getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (this.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                this.closing.clear();
                this.reloadDashboard();
                this.settingsWheel.setVisibility(View.VISIBLE);
            }
        });

        // Колесо настроек открывает настройки; контроллеры прячут его и показывают снова
        this.settingsWheel = this.findViewById(R.id.settings_wheel);
        this.settingsWheel.setOnClickListener(v -> this.onActionWithData(SettingsController.ACTION_SHOW, this.settingsParams()));

        this.screenActions.put(Screen.CALLS, HCDashboardSummaryView.startContactsActionKey);
        this.screenActions.put(Screen.MUSIC, HCDashboardSummaryView.startMusicActionKey);
        this.screenActions.put(Screen.NAVIGATION, HCDashboardSummaryView.startNavigationActionKey);

        // Contacts: the dashboard's call button and the settings' favourites editor
        this.routes.put(HCDashboardSummaryView.startContactsActionKey, ContactsController.class);
        this.routes.put(ContactsController.openFavoriteEditAction, ContactsController.class);
        this.dismissActions.put(ContactsController.ACTION_DISMISS, ContactsController.class);

        // Messages: the list of received messages, its reply templates, the voice reply and the confirmation
        this.routes.put(HCMessageReplyController.ACTION_SHOW, HCMessageReplyController.class);
        this.routes.put(MessagePatternController.ACTION_SHOW, MessagePatternController.class);
        this.routes.put(HCMessageVTTController.ACTION_SHOW, HCMessageVTTController.class);
        this.routes.put(HCMessagesSuccessController.ACTION_SHOW, HCMessagesSuccessController.class);
        this.dismissActions.put(HCMessageReplyController.ACTION_DISMISS, HCMessageReplyController.class);
        this.dismissActions.put(MessagePatternController.ACTION_CLOSE, MessagePatternController.class);
        this.dismissActions.put(MessagePatternController.ACTION_BACK, MessagePatternController.class);
        this.dismissActions.put(HCMessageVTTController.ACTION_DISMISS, HCMessageVTTController.class);
        this.dismissActions.put(HCMessagesSuccessController.ACTION_DISMISS, HCMessagesSuccessController.class);

        // The firmware update that the settings open (it closes itself with the templates' back action)
        this.routes.put(UpdateCastController.TAG, UpdateCastController.class);

        // POI results of a search
        this.routes.put("HCSearchControllerAction_GeocodingReult", SearchPoiResultFragment.class);

        // Music: its sources and categories, and the player
        this.routes.put(HCDashboardSummaryView.startMusicActionKey, MusicController.class);
        this.routes.put(MusicController.ACTION_SHOW_PLAYER, MusicPlayerPagerController.class);
        this.dismissActions.put(MusicPlayerPagerController.ACTION_DISMISS, MusicPlayerPagerController.class);

        // Navigation opens NavigationController2, the fuller of its two versions; search results go to it
        this.routes.put("HCDashboardSummaryController_StartNavigationFromDash", NavigationController2.class);
        this.routes.put(SearchPoiResultFragment.ACTION_SHOW_ON_MAP, NavigationController2.class);
        this.routes.put(SearchController.ACTION_SHOW, SearchController.class);

        // Settings
        this.routes.put(SettingsController.ACTION_SHOW, SettingsController.class);
        this.dismissActions.put(SettingsController.ACTION_DISMISS, SettingsController.class);

        this.gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                HCCoreAppActivity.this.onAction(DoubleTapMenuController.ACTION_SHOW);
                return true;
            }
        });

        ((DisplayManager) this.getSystemService(Context.DISPLAY_SERVICE)).registerDisplayListener(this.displayListener, null);
    }

    @Override
    protected void onDestroy() {
        ((DisplayManager) this.getSystemService(Context.DISPLAY_SERVICE)).unregisterDisplayListener(this.displayListener);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /** A message that the notifications service passes on opens the list of received messages. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushNotification(PushNotification notification) {
        if (notification.posted && this.getSupportFragmentManager().findFragmentByTag(HCMessageReplyController.class.getSimpleName()) == null) {
            this.onAction(HCMessageReplyController.ACTION_SHOW);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Spotify sign-in that the music screen opens on this activity answers here.
        if (requestCode == SpotifyMusicProvider.LOGIN_REQUEST_CODE) {
            MusicProviderKeeper keeper = (MusicProviderKeeper) this.getDataContext().get("HCMusicProviderKeeperCommonKey");
            ((SpotifyMusicProvider) keeper.getProvider("HCMusicProviderSpotify")).onLoginResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch also goes to the detector, so a double tap anywhere opens the menu.
        if (this.quickMenu == null) {
            this.gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // The listener is called once; the next press goes back as usual.
        if (this.backButtonListener != null) {
            BackButtonListener listener = this.backButtonListener;
            this.backButtonListener = null;
            listener.onBackButton();
            return;
        }

        super.onBackPressed();
    }

    //endregion

    //region (Public Methods)

    public HWDataContext getDataContext() {
        return ((HCApplication) this.getApplication()).getDataContext();
    }

    /** The external screen, the presentation display the app shows on. */
    public ExternalScreenManager getExternalScreenService() {
        return ((HCApplication) this.getApplication()).externalScreen;
    }

    public void setBackButtonListener(BackButtonListener listener) {
        this.backButtonListener = listener;
    }

    private HWSettings getSettings() {
        return (HWSettings) this.getDataContext().get("Settings");
    }

    //endregion

    //region (Dashboard)

    /** Builds the shown pages in the order of their position settings and opens the saved one. */
    private void reloadDashboard() {
        HWSettings settings = this.getSettings();
        List<DashboardPage> shown = new ArrayList<>();

        for (DashboardPage page : DASHBOARD_PAGES) {
            HWPropertyRecord visible = page.visibleKey != null ? settings.getPropertyRecord(page.visibleKey) : null;
            if (page.visibleKey == null || (visible != null && visible.getBooleanValue())) {
                shown.add(page);
            }
        }
        shown.sort((a, b) -> Integer.compare(
                settings.getPropertyRecord(a.positionKey).getIntValue(),
                settings.getPropertyRecord(b.positionKey).getIntValue()));

        int position = settings.getPropertyRecord("SettingsKeyDashboardPosition").getIntValue();

        this.dashboardPages.clear();
        this.dashboardPages.addAll(shown);
        this.dashboardPager.getAdapter().notifyDataSetChanged();
        this.dashboardPager.setCurrentItem(Math.min(position, this.dashboardPages.size() - 1), false);

        if (this.getExternalScreenService().isActive()) {
            this.castToExternalScreen();
        }
    }

    /**
     * Casts the widget that the settings record to the external screen: its page turns static, and
     * the presentation is told the widget's name (the HUD's page tells it itself).
     */
    private void castToExternalScreen() {
        String widget = this.getSettings().getPropertyRecord("SettingsKeyCurrentExternalScreenWidgetName").getStringValue();
        HCDashboardWidgetView page = null;
        for (int i = 0; i < this.dashboardPager.getChildCount(); i++) {
            if (this.dashboardPager.getChildAt(i).getClass().getSimpleName().equals(widget)) {
                page = (HCDashboardWidgetView) this.dashboardPager.getChildAt(i);
                page.setStatic();
            }
        }
        if (!(page instanceof HCDashboardGLView)) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("addToCast").putExtra("widget", widget));
        }
    }

    private class DashboardAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return HCCoreAppActivity.this.dashboardPages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Made afresh each time: a page adds its observers and content as it is attached.
            HCDashboardWidgetView page = HCCoreAppActivity.this.dashboardPages.get(position).factory.apply(HCCoreAppActivity.this);
            page.setDataContext(HCCoreAppActivity.this.getDataContext());
            page.setPageManager(HCCoreAppActivity.this);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt on reload, so every old page is gone.
            return POSITION_NONE;
        }
    }

    //endregion

    //region (Routing)

    /** Opens the controller routed to the action, attached to this host with the params. */
    private void showController(String key, Class<? extends BaseController> controllerClass, HashMap<String, Object> params) {
        // A navigation screen already open under the search takes the results as its new arguments.
        for (Fragment shown : this.getSupportFragmentManager().getFragments()) {
            if (SearchPoiResultFragment.ACTION_SHOW_ON_MAP.equals(key) && shown instanceof NavigationController2) {
                this.getSupportFragmentManager().popBackStackImmediate(shown.getTag(), 0);
                ((NavigationController2) shown).loadArguments(params);
                return;
            }
        }

        BaseController controller;
        RouteKeeper routeKeeper = (RouteKeeper) this.getDataContext().get("CommonDataContextKeyRouteKeeper");
        if (controllerClass == NavigationController2.class && this.tripNavigation != null && routeKeeper.hasCurrentRoute()) {
            // While a trip runs, the navigation screen that started it shows again: its arrival acts on it.
            controller = this.tripNavigation;
        } else {
            try {
                controller = controllerClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        // The action that opened it: opened for the favourites editor, the contacts screen edits them.
        Bundle arguments = new Bundle();
        arguments.putString(OPENED_BY_ARGUMENT, key);
        controller.setArguments(arguments);
        // No params is how a controller knows it was opened afresh (MusicController starts at its sources then).
        controller.attach(this, params);

        this.getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.controller_container, controller, controllerClass.getSimpleName())
                .addToBackStack(controllerClass.getSimpleName())
                .commit();
    }

    /** What the settings read: the phone's contacts, the settings and the external screen. */
    private HashMap<String, Object> settingsParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone_manager", this.getDataContext().get(ContactManager.CONTACT_MANAGER_TAG));
        params.put("settings", this.getDataContext().get("Settings"));
        params.put(ExternalScreenManager.MANAGER_KEY, this.getDataContext().get(ExternalScreenManager.MANAGER_KEY));
        return params;
    }

    /**
     * Closes the controller that sent a dismiss. One that others still stand over (a success screen
     * it opened just before) closes, with them, when the one on top closes. A dismiss whose
     * controller is not shown (the update screen sends the templates' back) closes the one on top.
     */
    private void closeController(String tag) {
        FragmentManager manager = this.getSupportFragmentManager();
        int count = manager.getBackStackEntryCount();
        if (count == 0) {
            return;
        }
        String top = manager.getBackStackEntryAt(count - 1).getName();
        if (!tag.equals(top) && manager.findFragmentByTag(tag) != null) {
            this.closing.add(tag);
            return;
        }
        tag = top;
        for (int i = count - 1; i >= 0; i--) {
            if (this.closing.contains(manager.getBackStackEntryAt(i).getName())) {
                tag = manager.getBackStackEntryAt(i).getName();
            }
        }
        manager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /** Shows the quick menu over everything; a tapped item is selected and closes it. */
    private void showQuickMenu() {
        if (this.quickMenu != null) {
            return;
        }

        DoubleTapMenuController menu = new DoubleTapMenuController();
        menu.attach(this, new HashMap<>());
        menu.setMenuListener(this::showScreen);
        this.quickMenu = menu;

        this.getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.menu_container, menu, DoubleTapMenuController.ACTION_SHOW)
                .commitNow();

        this.bindMenuItem(R.id.btnDashboard, DoubleTapMenuController.ITEM_DASHBOARD);
        this.bindMenuItem(R.id.btnCall, DoubleTapMenuController.ITEM_CALLS);
        this.bindMenuItem(R.id.btnMusic, DoubleTapMenuController.ITEM_MUSIC);
        this.bindMenuItem(R.id.btnNavigation, DoubleTapMenuController.ITEM_NAVIGATION);
        // A tap beside the buttons closes the menu with nothing chosen.
        menu.getView().findViewById(R.id.baseLayout).setOnClickListener(v -> this.onAction(DoubleTapMenuController.ACTION_CLOSE));
    }

    private void bindMenuItem(int buttonId, int item) {
        this.quickMenu.getView().findViewById(buttonId).setOnClickListener(v -> {
            this.quickMenu.selectItem(item);
            this.onAction(DoubleTapMenuController.ACTION_CLOSE);
        });
    }

    /** Removes the quick menu; the menu reports the chosen item as it is destroyed. */
    private void closeQuickMenu() {
        if (this.quickMenu == null) {
            return;
        }

        DoubleTapMenuController menu = this.quickMenu;
        this.quickMenu = null;
        this.getSupportFragmentManager().beginTransaction().remove(menu).commitNow();
    }

    /** Switches to the screen: the dashboard, or the controller that the screen's action opens. */
    public void showScreen(Screen screen) {
        this.closeAllControllers();

        if (screen != Screen.DASHBOARD) {
            this.onAction(this.screenActions.get(screen));
        }
    }

    /** Closes every controller, so the dashboard shows. */
    private void closeAllControllers() {
        this.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    //endregion

    //region (ControllerListener)

    @Override
    public void onAction(String key) {
        this.onActionWithData(key, null);
    }

    @Override
    public void onActionWithData(String key, HashMap<String, Object> params) {
        Class<? extends BaseController> controllerClass = this.routes.get(key);

        if (hideSettingsWheelAction.equals(key)) {
            this.settingsWheel.setVisibility(View.GONE);
        } else if (showSettingsWheelAction.equals(key)) {
            this.settingsWheel.setVisibility(View.VISIBLE);
        } else if (DoubleTapMenuController.ACTION_SHOW.equals(key)) {
            this.showQuickMenu();
        } else if (DoubleTapMenuController.ACTION_CLOSE.equals(key)) {
            this.closeQuickMenu();
        } else if (controllerClass != null) {
            this.showController(key, controllerClass, params);
        } else if (this.dismissActions.containsKey(key)) {
            // After the controllers that the sender opened just before have come up
            String tag = this.dismissActions.get(key).getSimpleName();
            new Handler(Looper.getMainLooper()).post(() -> this.closeController(tag));
        } else if (NavigationController2.PROCESS_ROUTE_ACTION.equals(key)) {
            this.tripNavigation = params == null ? null : (NavigationController2) this.getSupportFragmentManager().findFragmentByTag(NavigationController2.class.getSimpleName());
        } else {
            Log.d("HCCoreAppActivity", "No route for action " + key);
        }
    }

    @Override
    public void onError(HWError error) {
        Log.e("HCCoreAppActivity", "Controller error: " + error);
    }

    //endregion
}
