/*
 * Builds the settings screen as a fragment. attach gathers the managers it needs from the params
 * map and the application data context. onCreateView inflates the layout once and fills a
 * SettingsAdapter with header rows and setting items, each item carrying the property records its
 * holder edits. While building the list, it registers observers on those records, so changes
 * refresh the fuel calculator, push brightness and distance units to the external screen, switch
 * contact auto-ordering and redraw the contacts row. Every observer is keyed to this controller
 * and removed together in onDestroy. Swipe-back, the back button and holder callbacks report to
 * the attached listener.
 */
package com.renrovel.cast.Controllers.Settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrovio.lejaproject.LejaProjectManager;
import com.gw.swipeback.SwipeBackLayout;
import com.renrovel.cast.BLL.Calls.ContactManager;
import com.renrovel.cast.BLL.ExternalScreen.ExternalScreenManager;
import com.renrovel.cast.Controllers.Base.BaseController;
import com.renrovel.cast.Controllers.Base.ControllerListener;
import com.renrovel.cast.Controllers.Contacts.ContactsController;
import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.Controllers.HCCoreAppActivity;
import com.renrovel.cast.Controllers.HCSplashController;
import com.renrovel.cast.View.HWImageButton;
import com.renrovel.cast.View.Settings.HCSettingsRecyclerView;
import com.renrovel.cast.View.Settings.SettingsAdapter;
import com.renrovel.cast.View.Settings.SettingsItem;
import com.renrovel.cast.View.Settings.holders.AutoOrderHolder;
import com.renrovel.cast.View.Settings.holders.BrightnessHolder;
import com.renrovel.cast.View.Settings.holders.ContactsHolder;
import com.renrovel.cast.View.Settings.holders.DashboardWidgetHolder;
import com.renrovel.cast.View.Settings.holders.EngineTypeHolder;
import com.renrovel.cast.View.Settings.holders.ExternalScreenHolder;
import com.renrovel.cast.View.Settings.holders.FooterInfoHolder;
import com.renrovel.cast.View.Settings.holders.FuelCostHolder;
import com.renrovel.cast.View.Settings.holders.FuelEconomyHolder;
import com.renrovel.cast.View.Settings.holders.HeaderHolder;
import com.renrovel.cast.View.Settings.holders.MeasureTypeHolder;
import com.renrovel.cast.View.Settings.holders.MessagesHolder;
import com.renrovel.cast.View.Settings.holders.NavigationAppHolder;
import com.renrovel.cast.View.Settings.holders.PushSettingsHolder;
import com.renrovel.cast.View.Settings.holders.VehicleTypeHolder;
import com.renrovel.cast.android.R;
import com.renrovel.inspector.FuelCalculator;

import java.util.HashMap;
import java.util.Map;

import objc.HWCloud.Models.jni.CloudUser;
import objc.HWCore.jni.HWObserverHelper;
import objc.HWGo.Models.jni.UserManager;
import objc.HWProperty.jni.HWPropertyRecord;
import objc.HWSettings.jni.HWSettings;

/**
 * Settings screen: builds the list of setting items and reacts to their changes.
 */
public class SettingsController extends BaseController implements ContactsHolder.AddButtonListener, FooterInfoHolder.FooterListener {
    /**
     * Action keys sent through the listener's onAction. ACTION_DISMISS is sent both on a completed
     * swipe-back and on a back-button tap.
     */
    public static final String ACTION_SHOW = "HCSettingsControllerAction_Show";
    public static final String ACTION_DISMISS = "HCSettingsControllerAction_Dismiss";
    private SettingsAdapter adapter;
    /**
     * Holding the inflated root lets a later onCreateView return the same view without rebuilding
     * the list or registering every observer a second time.
     */
    private View view = null;
    private HCSettingsRecyclerView recyclerView = null;
    private ContactManager callManager;
    /**
     * Set from params in attach, but replaced from the application data context at the start of
     * each onCreateView.
     */
    private HWSettings settings;
    private UserManager userManager;
    private FuelCalculator fuelCalculator;
    private ExternalScreenManager externalScreen;
    /**
     * Adapter position of the favorite contacts item. It is recorded just before that item is
     * added, so observers and onResume can refresh that single row.
     */
    private int contactsRow;
    @Override
    public void attach(ControllerListener listener, HashMap<String, Object> params) {
        // super runs first so listener and params are stored before anything is read. params must
        // be non-null, since it is queried directly for three managers.
        super.attach(listener, params);
        // The user manager and fuel calculator come from the application data context. The call
        // manager, settings and external screen manager come from params.
        userManager = (UserManager) HCApplication.instance.getDataContext().get("UserManager");
        callManager = (ContactManager) params.get("phone_manager");
        settings = (HWSettings) params.get("settings");
        fuelCalculator = (FuelCalculator) HCApplication.instance.getDataContext().get("CommonDataContextKeyHWLabsFuelCalculator");
        externalScreen = (ExternalScreenManager) params.get(ExternalScreenManager.MANAGER_KEY);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Re-read on every call, so this value wins over the one attach took from params. If the
        // context holds no settings, nothing is built.
        settings = (HWSettings) HCApplication.instance.getDataContext().get("Settings");
        // The list is built only on the first call that finds settings. Later calls return the
        // stored view, which stays null if every call so far ran without settings.
        if (view == null && settings != null) {
            view = inflater.inflate(R.layout.controller_hcsettings, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            SwipeBackLayout swipeBackLayout = view.findViewById(R.id.settings_swipeback_layout);
            swipeBackLayout.setSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
                @Override
                public void onViewSwipeFinished(View view, boolean leftEdge) {
                }
                @Override
                public void onViewPositionChanged(View view, float fractionAnchor, float fractionScreen) {
                    // Only an exact fraction of 1.0 dismisses the screen; any partial swipe
                    // position is ignored.
                    if (fractionAnchor == 1.0) {
                        listener.onAction(ACTION_DISMISS);
                    }
                }
            });
            HWImageButton backButton = view.findViewById(R.id.button_back);
            backButton.setOnClickListener(v -> listener.onAction(ACTION_DISMISS));
            recyclerView = view.findViewById(R.id.settings_elements_list);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.release();
            // A fresh adapter is created here; every row below is appended to it in display order,
            // so adapter positions follow the order of these addItem calls.
            adapter = new SettingsAdapter();
            recyclerView.setAdapter(adapter);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL);
            recyclerView.addItemDecoration(dividerItemDecoration);
            /*External Screen*/
            HashMap<String, Object> screenTitle = new HashMap<>();
            screenTitle.put("TitleKey", getString(R.string.external_screen));
            // Header rows receive their title text under "TitleKey"; each section below starts
            // with one.
            SettingsItem headerGeneralScreen = new SettingsItem(screenTitle, HeaderHolder.class);
            adapter.addItem(headerGeneralScreen);
            // The brightness row exists only if the activity's external screen service is present
            // and reports connected, or the shared project manager reports connected. Otherwise
            // the list starts with just the header and the external screen row.
            if ((getActivity() != null && ((HCCoreAppActivity) getActivity()).getExternalScreenService() != null && ((HCCoreAppActivity) getActivity()).getExternalScreenService().isConnected()) || LejaProjectManager.getInstance().isConnected()) {
                HWPropertyRecord screenBrightness = settings.getPropertyRecord("SettingKeyExternalScreenBrightnessLevel");
                // Each change to the stored brightness is pushed to the external screen at once;
                // this observer, like every startNotify here, is removed in onDestroy.
                HWObserverHelper.getInstance().startNotify(SettingsController.this, HWPropertyRecord.ObservingKeySourceValue, screenBrightness, () -> {
                    externalScreen.setBrightness(screenBrightness.getIntValue());
                });
                // The brightness holder receives the record itself, so edits it makes reach the
                // observer above through the record.
                HashMap<String, Object> screenBrightnessParams = new HashMap<>();
                screenBrightnessParams.put("Settings", screenBrightness);
                SettingsItem brightnessHolder = new SettingsItem(screenBrightnessParams, BrightnessHolder.class);
                adapter.addItem(brightnessHolder);
            }
            HashMap<String, Object> screenParams = new HashMap<>();
            // Falls back to the application data context when params carried no external screen
            // manager.
            if (externalScreen == null) {
                externalScreen = (ExternalScreenManager) HCApplication.instance.getDataContext().get(ExternalScreenManager.MANAGER_KEY);
            }
            // A missing manager, a null name or an empty name all produce an empty title string.
            String param = (externalScreen != null && externalScreen.getScreenName() != null && !externalScreen.getScreenName().isEmpty() ? externalScreen.getScreenName() : "");
            screenParams.put("TitleKey", param);
            // The firmware version text is empty unless settings holds a non-null
            // CURRENT_FIRMWARE_VERSION record.
            param = (settings != null && settings.hasSettings("CURRENT_FIRMWARE_VERSION") && settings.getPropertyRecord("CURRENT_FIRMWARE_VERSION") != null ? settings.getPropertyRecord("CURRENT_FIRMWARE_VERSION").getStringValue() : "");
            screenParams.put("EXTERNAL_VERSION", param);
            screenParams.put("context", getContext());
            // The external screen row receives the same listener this controller reports to, plus
            // the firmware manager from the activity's data context.
            screenParams.put("pagemanager", listener);
            screenParams.put("firmwaremanager", ((HCCoreAppActivity) getActivity()).getDataContext().get("FimrwareManager"));
            screenParams.put("IS_FIRMWARE_UPDATE_SKIPPED", settings.getPropertyRecord("IS_FIRMWARE_UPDATE_SKIPPED").getBooleanValue());
            SettingsItem externalTypeHolder = new SettingsItem(screenParams, ExternalScreenHolder.class);
            adapter.addItem(externalTypeHolder);
            // With a listener, a missing settings object is looked up through the listener, which
            // must therefore be the core activity. Without a listener, the app restarts at the
            // splash screen and this activity finishes.
            if (listener != null) {
                if (settings == null) {
                    settings = (HWSettings) ((HCCoreAppActivity) listener).getDataContext().get("Settings");
                }
            } else {
                startActivity(new Intent(getContext(), HCSplashController.class));
                getActivity().finish();
            }
            // Each section follows the same pattern: a header row, then one item per setting, with
            // observers registered next to the item they relate to.
            if (settings != null) {
                /* General section */
                HashMap<String, Object> headerGeneral = new HashMap<>();
                headerGeneral.put("TitleKey", getString(R.string.general));
                SettingsItem headerGeneralItem = new SettingsItem(headerGeneral, HeaderHolder.class);
                adapter.addItem(headerGeneralItem);
                {
                    /*Vehicle type*/
                    HWPropertyRecord vehicleTypeRecord = settings.getPropertyRecord("SettingKeyVehicleType");
                    HashMap<String, Object> vehicleParams = new HashMap<>();
                    vehicleParams.put("property", vehicleTypeRecord);
                    SettingsItem vehicleTypeHolder = new SettingsItem(vehicleParams, VehicleTypeHolder.class);
                    adapter.addItem(vehicleTypeHolder);
                    // A vehicle type change refreshes the fuel calculator and stores it back into
                    // the activity's data context under the fuel calculator key.
                    HWObserverHelper.getInstance().startNotify(SettingsController.this, HWPropertyRecord.ObservingKeySourceValue, vehicleTypeRecord, () -> {
                        HWSettings currentSettings = (HWSettings) ((HCCoreAppActivity) getActivity()).getDataContext().get("Settings");
                        fuelCalculator.refresh();
                        ((HCCoreAppActivity) getActivity()).getDataContext().putObject("CommonDataContextKeyHWLabsFuelCalculator", fuelCalculator);
                    });
                    /*Engine type*/
                    HWPropertyRecord engineTypeRecord = settings.getPropertyRecord("SettingsKeyEngineType");
                    HashMap<String, Object> engineParams = new HashMap<>();
                    engineParams.put("property", engineTypeRecord);
                    SettingsItem engineTypeHolder = new SettingsItem(engineParams, EngineTypeHolder.class);
                    adapter.addItem(engineTypeHolder);
                    // Same refresh and store as for vehicle type, triggered by the engine type
                    // record.
                    HWObserverHelper.getInstance().startNotify(SettingsController.this, HWPropertyRecord.ObservingKeySourceValue, engineTypeRecord, () -> {
                        HWSettings currentSettings = (HWSettings) ((HCCoreAppActivity) getActivity()).getDataContext().get("Settings");
                        fuelCalculator.refresh();
                        ((HCCoreAppActivity) getActivity()).getDataContext().putObject("CommonDataContextKeyHWLabsFuelCalculator", fuelCalculator);
                    });
                    /*Fuel economy*/
                    HWPropertyRecord settingsKeyFuelEconomy = settings.getPropertyRecord("SettingsKeyFuelEconomy");
                    HashMap<String, Object> fuelEconomyParams = new HashMap<>();
                    fuelEconomyParams.put("property", settingsKeyFuelEconomy);
                    fuelEconomyParams.put("mpg", settings.getPropertyRecord("SettingsKeyFuelEconomyValue"));
                    SettingsItem fuelEconomyHolder = new SettingsItem(fuelEconomyParams, FuelEconomyHolder.class);
                    adapter.addItem(fuelEconomyHolder);
                    // Both the economy mode and its numeric value trigger a calculator refresh,
                    // but unlike vehicle and engine type, neither one stores the calculator back.
                    HWObserverHelper.getInstance().startNotify(SettingsController.this, HWPropertyRecord.ObservingKeySourceValue, settingsKeyFuelEconomy, () -> {
                        fuelCalculator.refresh();
                    });
                    HWObserverHelper.getInstance().startNotify(SettingsController.this, HWPropertyRecord.ObservingKeySourceValue, settings.getPropertyRecord("SettingsKeyFuelEconomyValue"), () -> {
                        fuelCalculator.refresh();
                    });
                    /* Fuel cost */
                    HWObserverHelper.getInstance().startNotify(SettingsController.this, HWPropertyRecord.ObservingKeySourceValue, settings.getPropertyRecord("SettingsKeyFuelCost"), () -> {
                        double costValue = 0.0;
                        if (settings.getPropertyRecord("SettingsKeyFuelCost").getStringValue().equals("SettingsKeyFuelCostAuto")) {
                            costValue = userManager.getCurrentUser().getProperties().getDoubleForType(CloudUser.UserPropTypeFuelOriginalPrice);
                        } else {
                            costValue = settings.getPropertyRecord("SettingsKeyFuelCostManualValue").getDoubleValue();
                        }
                    });
                    HWPropertyRecord fuelCostRecord = settings.getPropertyRecord("SettingsKeyFuelCost");
                    HashMap<String, Object> fuelCostParams = new HashMap<>();
                    fuelCostParams.put("property", fuelCostRecord);
                    // The holder gets the mode record plus the manual value record, so it can show
                    // whichever one the mode selects.
                    fuelCostParams.put("cost_value", settings.getPropertyRecord("SettingsKeyFuelCostManualValue"));
                    // If attach found no user manager, it is looked up again. If it is still
                    // missing, the automatic cost and the currency both default to 0.0.
                    if (userManager == null) {
                        userManager = (UserManager) HCApplication.instance.getDataContext().get("UserManager");
                    }
                    if (userManager == null) {
                        fuelCostParams.put("auto_cost_value", 0.0);
                        fuelCostParams.put("currency", 0.0);
                    } else {
                        // The automatic cost is the original fuel price times the currency
                        // conversion factor. For example, a price of 1.5 and a factor of 0.9 give
                        // 1.35, shown with the user's currency string.
                        fuelCostParams.put("auto_cost_value", userManager.getCurrentUser().getProperties().getDoubleForType(CloudUser.UserPropTypeFuelOriginalPrice) * userManager.getCurrentUser().getProperties().getDoubleForType(CloudUser.UserPropTypeCurrencyConvertion));
                        fuelCostParams.put("currency", userManager.getCurrentUser().getProperties().getStringForType(CloudUser.UserPropTypeCurrency));
                    }
                    SettingsItem fuelCostHolder = new SettingsItem(fuelCostParams, FuelCostHolder.class);
                    adapter.addItem(fuelCostHolder);
                    // A manual cost change only stores the calculator back into the data context;
                    // no refresh runs.
                    HWObserverHelper.getInstance().startNotify(SettingsController.this, HWPropertyRecord.ObservingKeySourceValue, settings.getPropertyRecord("SettingsKeyFuelCostManualValue"), () -> {
                        HWSettings currentSettings = (HWSettings) ((HCCoreAppActivity) getActivity()).getDataContext().get("Settings");
                        ((HCCoreAppActivity) getActivity()).getDataContext().putObject("CommonDataContextKeyHWLabsFuelCalculator", fuelCalculator);
                    });
                    /* Push settings */
                    HWPropertyRecord pushHolder = settings.getPropertyRecord("SettingsKeyPushReceive");
                    HashMap<String, Object> pushHolderParams = new HashMap<>();
                    pushHolderParams.put("property", pushHolder);
                    SettingsItem pushItem = new SettingsItem(pushHolderParams, PushSettingsHolder.class);
                    adapter.addItem(pushItem);
                    /* Measure type */
                    HWPropertyRecord measureTypeRecord = settings.getPropertyRecord("SettingsKeyGeoDistanceUnits");
                    HashMap<String, Object> measureTypeParams = new HashMap<>();
                    measureTypeParams.put("property", measureTypeRecord);
                    SettingsItem measureType = new SettingsItem(measureTypeParams, MeasureTypeHolder.class);
                    // Unit changes go to the external screen as the record's int value. The
                    // manager field is read when the callback fires, and the call is skipped if no
                    // manager is known then.
                    HWObserverHelper.getInstance().startNotify(SettingsController.this, HWPropertyRecord.ObservingKeySourceValue, measureTypeRecord, () -> {
                        if (externalScreen != null) {
                            externalScreen.setDistanceUnits(measureTypeRecord.getIntValue());
                        }
                    });
                    adapter.addItem(measureType);
                }
                /* Dashboard section */
                HashMap<String, Object> headerDashboard = new HashMap<>();
                headerDashboard.put("TitleKey", getString(R.string.dashboard));
                SettingsItem headerDashboardItem = new SettingsItem(headerDashboard, HeaderHolder.class);
                adapter.addItem(headerDashboardItem);
                {
                    /* Dashboard settings */
                    HWPropertyRecord arcSpeedometer = settings.getPropertyRecord("SettingsKeyDashboardWidgetArcSpeedometer");
                    // Each widget record is passed under its own settings key so the dashboard
                    // holder can look it up. The whole settings object and a context travel with
                    // them.
                    HWPropertyRecord numericSpeedometer = settings.getPropertyRecord("SettingsKeyDashboardWidgetNumericSpeedometer");
                    HWPropertyRecord timeRecord = settings.getPropertyRecord("SettingsKeyDashboardWidgetTime");
                    HWPropertyRecord tripRecord = settings.getPropertyRecord("SettingsKeyDashboardWidgetTrip");
                    HWPropertyRecord fuelRecord = settings.getPropertyRecord("SettingskeyDashboardWidgetFuel");
                    HWPropertyRecord shareRecord = settings.getPropertyRecord("SettingsKeyDashboardWidgetShare");
                    HWPropertyRecord landmeterRecord = settings.getPropertyRecord("SettingsKeyDashboardLandmeter");
                    HWPropertyRecord blackScreeRecord = settings.getPropertyRecord("SettingsKeyDashboardBlackView");
                    HashMap<String, Object> defaultWidgetParams = new HashMap<>();
                    defaultWidgetParams.put("SettingsKeyDashboardWidgetArcSpeedometer", arcSpeedometer);
                    defaultWidgetParams.put("SettingsKeyDashboardWidgetNumericSpeedometer", numericSpeedometer);
                    defaultWidgetParams.put("SettingsKeyDashboardWidgetTime", timeRecord);
                    defaultWidgetParams.put("SettingsKeyDashboardWidgetTrip", tripRecord);
                    defaultWidgetParams.put("SettingskeyDashboardWidgetFuel", fuelRecord);
                    defaultWidgetParams.put("SettingsKeyDashboardWidgetShare", shareRecord);
                    defaultWidgetParams.put("SettingsKeyDashboardBlackView", blackScreeRecord);
                    // The landmeter widget is offered only while an external screen or Leja device
                    // is connected.
                    if (((((HCCoreAppActivity) getActivity()).getExternalScreenService() != null && ((HCCoreAppActivity) getActivity()).getExternalScreenService().isConnected()) || LejaProjectManager.getInstance().isConnected())) {
                        defaultWidgetParams.put("SettingsKeyDashboardLandmeter", landmeterRecord);
                    }
                    defaultWidgetParams.put("Settings", settings);
                    defaultWidgetParams.put("context", getContext());
                    SettingsItem defaultDashboardWidget = new SettingsItem(defaultWidgetParams, DashboardWidgetHolder.class);
                    adapter.addItem(defaultDashboardWidget);
                }
                /* Navigation Section */
                HashMap<String, Object> headerRoutes = new HashMap<>();
                headerRoutes.put("TitleKey", getString(R.string.navigation));
                SettingsItem headerRoutesElements = new SettingsItem(headerRoutes, HeaderHolder.class);
                adapter.addItem(headerRoutesElements);
                {
                    /* Navigation application */
                    HWPropertyRecord navigationAppRecord = settings.getPropertyRecord("SettingsKeyNavigationApp");
                    // The navigation holder also receives a context alongside the record it edits.
                    HashMap<String, Object> navigationAppParams = new HashMap<>();
                    navigationAppParams.put("property", navigationAppRecord);
                    navigationAppParams.put("context", getContext());
                    SettingsItem navigationAppChoice = new SettingsItem(navigationAppParams, NavigationAppHolder.class);
                    adapter.addItem(navigationAppChoice);
                }
                /* Contacts Section */
                HashMap<String, Object> headerContacts = new HashMap<>();
                headerContacts.put("TitleKey", getString(R.string.contacts));
                SettingsItem headerContactsItem = new SettingsItem(headerContacts, HeaderHolder.class);
                adapter.addItem(headerContactsItem);
                {
                    /* Autoordering value */
                    HWPropertyRecord autoOrdering = settings.getPropertyRecord("SettingsKeyContactsAutoOrder");
                    // Toggling auto-order calls enable or disable on the call manager according to
                    // the stored boolean. Both take a completion callback that redraws adapter row
                    // 17.
                    HWObserverHelper.getInstance().startNotify(SettingsController.this, HWPropertyRecord.ObservingKeySourceValue, autoOrdering, () -> {
                        if (settings.getBoolean("SettingsKeyContactsAutoOrder")) {
                            callManager.enableAutoOrder(() -> {
                                adapter.notifyItemChanged(17);
                            });
                        } else {
                            callManager.disableAutoOrder(() -> {
                                adapter.notifyItemChanged(17);
                            });
                        }
                    });
                    HashMap<String, Object> autoOrderingParams = new HashMap<>();
                    autoOrderingParams.put("property", autoOrdering);
                    SettingsItem autoOrderingSwitcher = new SettingsItem(autoOrderingParams, AutoOrderHolder.class);
                    adapter.addItem(autoOrderingSwitcher);
                    /* Favorite Contacts List */
                    HashMap<String, Object> favoriteContactParams = new HashMap<>();
                    // The contacts item shares the auto-order record and gets this controller as
                    // delegate, which is where onAddButtonClick arrives.
                    favoriteContactParams.put("phone_manager", callManager);
                    favoriteContactParams.put("property", autoOrdering);
                    favoriteContactParams.put("delegate", SettingsController.this);
                    SettingsItem favoriteContacts = new SettingsItem(favoriteContactParams, ContactsHolder.class);
                    // Listens for "changed_contacts" from the call manager and refreshes the
                    // contacts row.
                    contactsRow = adapter.getItemCount();
                    HWObserverHelper.getInstance().startNotify(SettingsController.this, "changed_contacts", callManager, () -> {
                        // recyclerView is read when the notification fires, not when the observer
                        // is registered.
                        HCSettingsRecyclerView recycler = recyclerView;
                        recycler.getAdapter().notifyItemChanged(contactsRow);
                    });
                    // A second observer on the same auto-order record redraws the whole list, in
                    // addition to the single-row refresh triggered above.
                    HWObserverHelper.getInstance().startNotify(SettingsController.this, HWPropertyRecord.ObservingKeySourceValue, autoOrdering, () -> {
                        HCSettingsRecyclerView recycler = recyclerView;
                        recycler.getAdapter().notifyDataSetChanged();
                    });
                    adapter.addItem(favoriteContacts);
                }/* Message Section */
                HashMap<String, Object> headerMessage = new HashMap<>();
                headerMessage.put("TitleKey", getString(R.string.android_settings_tittle_message));
                SettingsItem headerMessageElements = new SettingsItem(headerMessage, HeaderHolder.class);
                adapter.addItem(headerMessageElements);
                {
                    HWPropertyRecord messageOne = settings.getPropertyRecord("SettingsKeyMessage1");
                    HWPropertyRecord messageTwo = settings.getPropertyRecord("SettingsKeyMessage2");
                    HWPropertyRecord messageThree = settings.getPropertyRecord("SettingsKeyMessage3");
                    // The three message records travel as "property1" to "property3" in a single
                    // item.
                    HashMap<String, Object> messageParams = new HashMap<>();
                    messageParams.put("property1", messageOne);
                    messageParams.put("property2", messageTwo);
                    messageParams.put("property3", messageThree);
                    SettingsItem messages = new SettingsItem(messageParams, MessagesHolder.class);
                    adapter.addItem(messages);
                }
                HashMap<String, Object> footers = new HashMap<>();
                // Package info for the footer. If the lookup fails, the "info" key is simply
                // absent and the footer still receives its delegate.
                try {
                    footers.put("info", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                footers.put("delegate", SettingsController.this);
                SettingsItem footersElements = new SettingsItem(footers, FooterInfoHolder.class);
                adapter.addItem(footersElements);
                // One full refresh after all rows are appended.
                adapter.notifyDataSetChanged();
            }
        }
        return view;
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onDestroy() {
        // Removes every observer registered by this controller. They are only added while the view
        // is first built, so they are kept until the controller is destroyed.
        HWObserverHelper.getInstance().stopNotify(this);
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Redraws the contacts row each time the screen resumes. Before the first build,
        // recyclerView is still null and nothing happens.
        HCSettingsRecyclerView recycler = recyclerView;
        if (recycler != null) {
            recycler.getAdapter().notifyItemChanged(contactsRow);
        }
    }
    @Override
    public void onTermsClicked() {
        // Opens the terms page as an HTML view intent limited to browsable activities.
        // startActivity throws if no app can handle it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setDataAndType(Uri.parse("https://acme.example/en/terms/"), "text/html");
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        startActivity(browserIntent);
    }
    @Override
    public void onBugReportClicked() {
        // A SENDTO intent with a mailto address limits the choice to mail apps. The subject is
        // prefilled and no body is set.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "support@acme.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Acme Bug Report");
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }
    @Override
    public void onAddButtonClick() {
        // Called from the contacts item. It refreshes the whole list, then asks the listener to
        // open the favorite editor with no data.
        Log.d("TAG", "on Add to favorites clicked");
        adapter.notifyDataSetChanged();
        listener.onActionWithData(ContactsController.openFavoriteEditAction, null);
    }
    /**
     * Maps a vehicle-type code to a label by comparing it with each user vehicle type constant.
     * Any unmatched code falls back to "Compact"; the sport type maps to "LuxurySport". The code
     * must be non-null.
     */
    private String vehicleTypeLabel(String code) {
        if (code.equals(CloudUser.UserVehicleTypeMini))
            return "Mini";
        else if (code.equals(CloudUser.UserVehicleTypeFamily))
            return "Family";
        else if (code.equals(CloudUser.UserVehicleTypeSUV))
            return "Suv";
        else if (code.equals(CloudUser.UserVehicleTypeSport))
            return "LuxurySport";
        else if (code.equals(CloudUser.UserVehicleTypeVan))
            return "Van";
        return "Compact";
    }
    /**
     * Maps an engine-type code to a label. The LPG type maps to "Gas", and any unmatched code
     * falls back to "Gasoline". The code must be non-null.
     */
    private String engineTypeLabel(String code) {
        if (code.equals(CloudUser.UserEngineTypeDiesel))
            return "Diesel";
        else if (code.equals(CloudUser.UserEngineTypeHybrid))
            return "Hybrid";
        else if (code.equals(CloudUser.UserEngineTypeElectro))
            return "Electro";
        else if (code.equals(CloudUser.UserEngineTypeLPG))
            return "Gas";
        return "Gasoline";
    }
}
