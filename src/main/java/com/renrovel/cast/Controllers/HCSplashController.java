/*
 * Starts the app: it shows the build version, wires the native bridges, opens the database and
 * fills the shared data context with models, settings, geolocation, navigation, music, calls and
 * fuel services, then opens the next screen. The order comes from nested callbacks. The database
 * opens first, then the settings reload, then the user is restored, then user data is updated.
 * Only after that does a 1.5 s delayed task pick the core app or the welcome screen. All state is
 * shared through the application's HWDataContext, where every service is registered under a string
 * key for other screens to look up.
 */
package com.renrovel.cast.Controllers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.renrovel.cast.BLL.AnalyticsTracker;
import com.renrovel.cast.BLL.Calls.ContactManager;
import com.renrovel.cast.BLL.Music.LocalMusicProvider;
import com.renrovel.cast.BLL.Music.MusicProviderKeeper;
import com.renrovel.cast.BLL.Music.RadioMusicProvider;
import com.renrovel.cast.BLL.Music.SpotifyMusicProvider;
import com.renrovel.cast.BLL.Route.RouteKeeper;
import com.renrovel.cast.BLL.ShareLocation.LocationShareHelper;
import com.renrovel.cast.View.Dashboard.HCDashboardGLView;
import com.renrovel.cast.android.R;
import com.renrovel.glass.common.settings.SettingsStore;
import com.renrovel.glass.common.orientation.OrientationTracker;
import com.renrovel.inspector.FuelCalculator;
import com.renrovel.libs.speedlimits.SpdDBManager;
import com.renrovel.offline.geoservices.GeoServiceFactory;
import com.renrovel.offline.dialogs.SpeedInfoNavigatorModule;

import java.util.Currency;
import java.util.Locale;

import objc.AndroidLog.jni.AndroidLogger;
import objc.HWAudio.jni.AndroidAudioHelper;
import objc.HWCloud.Models.jni.CloudUser;
import objc.HWCloud.jni.HWCloud;
import objc.HWCore.jni.AndroidOperationQueueBridge;
import objc.HWCore.jni.AndroidResourceProvider;
import objc.HWCore.jni.HWDataContext;
import objc.HWCore.jni.HWDictionary;
import objc.HWCore.jni.HWErrorCompletion;
import objc.HWCore.jni.HWFileManager;
import objc.HWCore.jni.HWLog;
import objc.HWCore.jni.HWResources;
import objc.HWCore.jni.HWUID;
import objc.HWCore.jni.UIDateTime;
import objc.HWDatabase.jni.HWDBManager;
import objc.HWGeoCore.jni.AndroidLocationProvider;
import objc.HWGeoCore.jni.HWGeo;
import objc.HWGeoCore.jni.HWGeoLocator;
import objc.HWGeoCore.jni.UIGeo;
import objc.HWGo.Models.jni.AddressPropertyUtil;
import objc.HWGo.Models.jni.AddressUtil;
import objc.HWGo.Models.jni.MilesLevelPropertyUtil;
import objc.HWGo.Models.jni.MilesLevelUtil;
import objc.HWGo.Models.jni.PromoMilesPropertyUtil;
import objc.HWGo.Models.jni.PromoMilesUtil;
import objc.HWGo.Models.jni.RoutePropertyUtil;
import objc.HWGo.Models.jni.RouteUtil;
import objc.HWGo.Models.jni.StatReportPropertyUtil;
import objc.HWGo.Models.jni.StatReportUtil;
import objc.HWGo.Models.jni.UserManager;
import objc.HWGo.Models.jni.UserPropertyUtil;
import objc.HWGo.Models.jni.UserUtil;
import objc.HWGo.Offline.jni.FreeRideNavigatorModule;
import objc.HWGo.Offline.jni.GuidanceModule;
import objc.HWGo.Offline.jni.HWGeoTrafficCalculator;
import objc.HWGo.Offline.jni.HWGeoVoiceUtil;
import objc.HWGo.Offline.jni.HWOfflineSourceLoader;
import objc.HWGo.Offline.jni.InstantRebuildRouteNavigatorModule;
import objc.HWGo.Offline.jni.MapGeoNavigatorModule;
import objc.HWGo.Offline.jni.TripInfoGeoNavigationModule;
import objc.HWGo.Offline.jni.VoiceModule;
import objc.HWLanguage.jni.HWLanguage;
import objc.HWLanguage.jni.HWLanguageHelper;
import objc.HWNavigation.jni.HWGeoNavigator;
import objc.HWSettings.jni.HWSettings;
import objc.jnisupport.jni.JNIObject;

public class HCSplashController extends AppCompatActivity {

    /**
     * Application-wide registry taken from HCApplication in onCreate. It must be assigned before
     * openDatabase runs, because openDatabase stores DBManager in it.
     */
    private HWDataContext dataContext;
    /**
     * Created lazily at the end of the startup chain. The null check means the delayed launch is
     * scheduled only once, even if the final completion fires again.
     */
    private Handler handler;

    /**
     * Runs on the main looper once startup finishes. It reads Settings from the context, where it
     * was registered earlier in the chain. The guide flag decides between the core app and the
     * welcome screen.
     */
    private Runnable launchNextScreen = () -> {

        HWSettings settings = (HWSettings) dataContext.get("Settings");

        if (settings.getBoolean("SettingsKeyAppGuideShown")) {

            Intent intent = new Intent(HCSplashController.this, HCCoreAppActivity.class);
            // NEW_TASK combined with CLEAR_TASK wipes the current task, so Back cannot return to
            // the splash.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(intent);

        } else {
            Intent intent = new Intent(HCSplashController.this, HCWelcomActivity.class);

            // Shares the logo view with the welcome screen under the transition name
            // "app_name_logo". The target view must carry the same name for the element to animate
            // across.
            ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    HCSplashController.this,
                    findViewById(R.id.app_name_logo),
                    "app_name_logo");

            startActivity(intent, compat.toBundle());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be inflated before findViewById below, or the version label would be
        // null.
        this.setContentView(R.layout.controller_hcsplash);

        ((HCApplication) getApplication()).startPresentation();

        /// Стартуем загрузку карты
        ((HCApplication) this.getApplication()).bindMapSourceLoader();

        // Настраиваем контекст приложения
        this.dataContext = ((HCApplication) this.getApplication()).getDataContext();

        TextView versionTV = (TextView) this.findViewById(R.id.version_textView);

        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // Locale.ROOT keeps the formatting independent of the device locale. For example,
            // versionName "2.1" and versionCode 45 give "ver. 2.1 build 45".
            versionTV.setText(String.format(Locale.ROOT,"ver. %s build %d", packageInfo.versionName, packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            // INVISIBLE rather than GONE, so the label keeps its space in the layout when package
            // info cannot be read.
            versionTV.setVisibility(View.INVISIBLE);
        }

        // Устанавливаем контекст для работы с файловой системой
        HWFileManager.setContext(this);

        // Устанавливаем контекст для JNI объектов
        JNIObject.installJNI(this);

        // Регистрируем поддержку очередей операций
        AndroidOperationQueueBridge.configure();

        // Устанавливаем поддержку логгинга
        HWLog.setCurrent(new HWLog(new AndroidLogger()));

        // Подготавливаем базу данных для приложения
        this.openDatabase( () -> {

            // Reached only through openDatabase's callback, that is after the connection is open
            // and any update has been applied. DBManager was put into the context by openDatabase.
            HWDBManager dbManager = (HWDBManager) dataContext.get("DBManager");

            // Настраиваем поддержку языков
            HWLanguage eng = HWLanguage.getEnglishLanguage();
            HWLanguage rus = HWLanguage.getRussianLanguage();
            HWLanguage chn = HWLanguage.getChinaLanguage();
            HWLanguage deu = HWLanguage.getGermanLanguage();
            HWLanguage fra = HWLanguage.getFranceLanguage();
            HWLanguage ita = HWLanguage.getItalianLanguage();
            HWLanguage spa = HWLanguage.getSpanishLanguage();

            // Both language arrays hold the same seven languages in the same order, and English is
            // passed as the third argument.
            HWLanguageHelper helper = new HWLanguageHelper(
                    new HWLanguage[]  {eng, rus, chn, deu, fra, ita, spa},
                    new HWLanguage[] {eng, rus, chn, deu, fra, ita, spa},
                    eng
            );
            // The chosen language is stored on the helper and reused below for resource
            // registration and the cloud client.
            HWLanguage appLang = helper.findSystemAppLanguage();
            helper.setAppLanguage(appLang);

            com.lanrovio.android.socketconnect.socket.SocketManager socketManager;
            socketManager = com.lanrovio.android.socketconnect.socket.SocketManager.getInstance();
            // The socket manager is a singleton initialised with the Application, then published
            // so other screens can reach it.
            socketManager.init(getApplication());
            dataContext.putObject("SocketManagerCommonDataContextKey", socketManager);

            RouteKeeper routeKeeper = new RouteKeeper();
            dataContext.putObject("CommonDataContextKeyRouteKeeper", routeKeeper);

            LocationShareHelper locationShareHelper = new LocationShareHelper(getApplication(), dataContext);

            dataContext.putObject("CommonDataContextKeyHCGlypmseShareHelper", locationShareHelper);

            dataContext.putObject("CommonDataContextKeyLanguageHelper", helper);

            // Устанавливаем модель данных для свойств пользователя
            UserPropertyUtil userPropertyUtil = new UserPropertyUtil();
            // Each property util gets the database before its owning util is built. The owning
            // util receives the property util through installPropertyUtil, so the pair must be set
            // up in this order.
            userPropertyUtil.installDatabase(dbManager);

            dataContext.putObject("UserPropertyUtil", userPropertyUtil);

            //Устанавливаем модель данных для пользователя
            UserUtil userUtil = new UserUtil();
            userUtil.installDatabase(dbManager);
            userUtil.installPropertyUtil(userPropertyUtil);

            dataContext.putObject("UserUtil", userUtil);

            //Устанавливаем модель данных для адресов
            AddressPropertyUtil addressPropertyUtil = new AddressPropertyUtil();
            addressPropertyUtil.installDatabase(dbManager);

            dataContext.putObject("AddressPropertyUtil", addressPropertyUtil);

            AddressUtil addressUtil = new AddressUtil();
            addressUtil.installDatabase(dbManager);
            addressUtil.installPropertyUtil(addressPropertyUtil);

            dataContext.putObject("AddressUtil", addressUtil);

            //Устанавливаем модель данных для маршрутов
            RoutePropertyUtil routePropertyUtil = new RoutePropertyUtil();
            routePropertyUtil.installDatabase(dbManager);

            dataContext.putObject("RoutePropertyUtil", routePropertyUtil);

            RouteUtil routeUtil = new RouteUtil();
            routeUtil.installDatabase(dbManager);
            routeUtil.installPropertyUtil(routePropertyUtil);
            // RouteUtil also depends on addressUtil, so the address models have to be set up
            // before the route models.
            routeUtil.installAddressUtil(addressUtil);

            dataContext.putObject("RouteUtil", routeUtil);

            //Устанавливаем модель данных для репортов
            StatReportPropertyUtil reportPropertyUtil = new StatReportPropertyUtil();
            reportPropertyUtil.installDatabase(dbManager);

            dataContext.putObject("StatReportPropertyUtil", reportPropertyUtil);

            StatReportUtil reportUtil = new StatReportUtil();
            reportUtil.installDatabase(dbManager);
            reportUtil.installPropertyUtil(reportPropertyUtil);

            dataContext.putObject("StatReportUtil", reportUtil);

            //Устанавливаем модель данных для миль
            MilesLevelPropertyUtil milesLevelPropertyUtil = new MilesLevelPropertyUtil();
            milesLevelPropertyUtil.installDatabase(dbManager);

            dataContext.putObject("MilesLevelPropertyUtil", milesLevelPropertyUtil);

            MilesLevelUtil milesLevelUtil = new MilesLevelUtil();
            milesLevelUtil.installDatabase(dbManager);
            milesLevelUtil.installPropertyUtil(milesLevelPropertyUtil);

            dataContext.putObject("MilesLevelUtil", milesLevelUtil);

            //Устанавливаем модель данных для промо-мили
            PromoMilesPropertyUtil promoMilesPropertyUtil = new PromoMilesPropertyUtil();
            promoMilesPropertyUtil.installDatabase(dbManager);

            dataContext.putObject("PromoMilesPropertyUtil", promoMilesPropertyUtil);

            PromoMilesUtil promoMilesUtil = new PromoMilesUtil();
            promoMilesUtil.installDatabase(dbManager);
            promoMilesUtil.installPropertyUtil(promoMilesPropertyUtil);

            dataContext.putObject("PromoMilesUtil", promoMilesUtil);

            // Устанавливаем поддержку для настроек
            HWSettings settings = new HWSettings(1);
            // Binds the settings to the database. Values are read only inside the reloadSettings
            // callback below, once they have been loaded.
            settings.handleDatabase(dbManager);

            // Записываем настройки
            dataContext.putObject("Settings", settings);

            // Инициализируем ресурсы приложения
            AndroidResourceProvider provider = new AndroidResourceProvider(this);
            // Registers string resources for the detected app language, with English as the second
            // language argument. The Android provider supplies the lookups.
            HWResources.registerResource(
                    appLang.getStringLanguageWithEncoding(0),
                    eng.getStringLanguageWithEncoding(0),
                    provider);

            // Настраиваем поддержку значений даты
            UIDateTime.setContext(this);

            // Регистрируем трекер для Landmeter
            OrientationTracker tracker = new OrientationTracker(this, new SettingsStore(this));
            // The orientation tracker gets its own SettingsStore, separate from HWSettings, and is
            // published for the Landmeter widget.
            dataContext.putObject("Landmeter_CommonDataContextKey", tracker);

            // Обновляем настройки
            settings.reloadSettings( () -> {

                // Если настройки еще не установлены - запускаем код, который подготовит настройки
                boolean defaultsHasSet = settings.getBoolean("SettingsKeyDefaultsHasSet");
                Log.d("TAG", "defaultsHasSet = " + defaultsHasSet);

                // setDashboardDefaults writes 0 and 1 to these two positions, so finding both at 0
                // is a state the defaults never leave. In that case the defaults are applied again
                // even when the flag says they were set, and the firmware-update flags are
                // cleared. On a fresh store both read 0, so the defaults run.
                if (settings.getPropertyRecord("SettingsKeyDashboardGlView_Position").getIntValue() == 0
                        && settings.getPropertyRecord("SettingsKeyDashboardBlackScreen_Position").getIntValue() == 0) {
                    defaultsHasSet = false;
                    settings.setBoolean("IS_FIRMWARE_UPDATE_SKIPPED", false);
                    settings.setBoolean("HAS_CASHED_UPDATE", false);
                }

                // First-run block. It writes every default setting and then marks
                // SettingsKeyDefaultsHasSet as true, so later launches skip it unless the check
                // above forces it.
                if (!defaultsHasSet) {

                    // Настраиваем уровень яркости
                    settings.setInt("SettingKeyExternalScreenBrightnessLevel", 3);

                    // Тип автомобиля
                    settings.setString("SettingKeyVehicleType", "SettingKeyVehicleTypeCompact");

                    // Тип двигателя
                    settings.setString("SettingsKeyEngineType", "SettingsKeyEngineTypeGasoline");

                    // Расход топлива
                    settings.setString("SettingsKeyFuelEconomy", "SettingsKeyFuelEconomyAuto");

                    // Стоимость топлива
                    settings.setString("SettingsKeyFuelCost", "SettingsKeyFuelCostAuto");

                    // Gesture Control
                    settings.setString("SettingsKeyGestureControl", "SettingsKeyGestureControlOn");

                    // Единицы измерения расстояния
                    settings.setInt("SettingsKeyGeoDistanceUnits", HWGeo.HWGeoDistanceSystemMetrical);

                    // Приложение для навигации по-умолчанию
                    settings.setString("SettingsKeyNavigationApp", "SettingsKeyNavigationAppRenrovel");

                    // Приложение для воспроизведения музыки по-умолчанию
                    settings.setString("SettingsKeyMusicApp", "SettingsKeyMusicAppMyPhone");

                    // Настраиваем дашборд
                    this.setDashboardDefaults(settings);

                    // Настраиваем значение
                    settings.setBoolean("SettingsKeyDefaultsHasSet", true);

                    // Возвращаем автоматический вариант расхода топлива
                    settings.setString("SettingsKeyFuelEconomy", "SettingsKeyFuelEconomyAuto");

                    // Настраиваем стоимость
                    settings.setString("SettingsKeyFuelCost", "SettingsKeyFuelCostAuto");

                    // Стоимость топлива по-умолчанию - 10
                    settings.setDouble("SettingsKeyFuelCostManualValue", 10.0);

                    // Настраиваем расход топлива на 100 км.
                    settings.setDouble("SettingsKeyFuelEconomyValue", 0.0);

                    // Включаем получение push
                    settings.getPropertyRecord("SettingsKeyPushReceive").setStringValue("SettingsKeyPushReceiveOn");

                    // Включаем голосовой навигатор
                    settings.getPropertyRecord("SettingsKeyVoiceNavigatorEnable").setBooleanValue(true);

                    // Gesture control is also stored as a boolean in the default
                    // SharedPreferences, apart from the string value kept in HWSettings.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    prefs.edit()
                            .putBoolean("SettingsKeyGestureControl", true)
                            .apply();

                    // The default external-screen widget is named by the class's simple name,
                    // "HCDashboardGLView".
                    settings.getPropertyRecord("SettingsKeyCurrentExternalScreenWidgetName")
                            .setStringValue(HCDashboardGLView.class.getSimpleName());
                    settings.setBoolean("IS_FIRMWARE_UPDATE_SKIPPED", false);
                    settings.setBoolean("HAS_CASHED_UPDATE", false);

                }

                // Нужно поставить текущую позицию на самый главный экран
                settings.getPropertyRecord("SettingsKeyDashboardPosition").setIntValue(0);

                // Выставляем состояние навигации
                settings.setString("AppNavigationState", "AppNavigationStateFree");

                // Трекаем запуск приложения
                AnalyticsTracker analyticsTracker = (AnalyticsTracker) this.dataContext.get("AnalyticsCommonDataContextKey");
                // The tracker is not registered in this file, so it must already be in the
                // context, or this call throws a NullPointerException.
                analyticsTracker.trackAppLaunch(false);

                // Настраиваем HWCloud
                {
                    // Запрашиваем хранимый пользовательский UID
                    String appUID = settings.getString("SettingsKeyAppID");

                    // Если его нет - нужно его создать и сохранить
                    if (appUID.isEmpty()) {
                        // A UID is generated only when none is stored, and it is persisted, so
                        // later launches reuse the same ID with the cloud service.
                        appUID = HWUID.generateUID();
                        settings.setString("SettingsKeyAppID", appUID);
                    }

                    // Настраиваем ID приложения и пользователя для работы с сервисом
                    HWCloud.install(appUID, helper.getAppLanguage().getStringLanguageWithEncoding(2), "YOUR_CLOUD_APP_NAME", "http://cloud.service.example/v7/api");
                }

                // Выбираем систему метрики
                UIGeo.setCurrentDistanceSystem(settings.getInt("SettingsKeyGeoDistanceUnits"));

                // Создаем и сохраняем информацию с данными о размеченных скоростях
                final String sDataBaseFilename = "sdata.db";
                final String userPackageName = "YOUR_APP_ID";
                // The speed-limit database manager is published before it is opened. The offline
                // source loader and the speed-info navigator module below share this one instance.
                SpdDBManager artManager = new SpdDBManager(this.getApplicationContext(), sDataBaseFilename, userPackageName);
                dataContext.putObject("SpdDBManagerKey", artManager);
                artManager.openDatabase();

                // Создаем загрузчик оффлайн-источников
                HWOfflineSourceLoader sourceLoader = new HWOfflineSourceLoader(3, this.getApplicationContext(), userPackageName, artManager);
                // The offline source loader gets the same package name and speed database as the
                // speed-limit manager.
                dataContext.putObject("OfflineSourceLoader", sourceLoader);

                // Музыка
                MusicProviderKeeper musicProviderKeeper = new MusicProviderKeeper(
                        settings,
                        analyticsTracker
                );
                // Регистрируем источники музыки
                musicProviderKeeper.register(new LocalMusicProvider(this.getApplicationContext()));
                musicProviderKeeper.register(new SpotifyMusicProvider(this.getApplicationContext()));
                // Local, Spotify and radio providers are registered in that order, and the keeper
                // is given the settings and the analytics tracker.
                musicProviderKeeper.register(new RadioMusicProvider(this.getApplicationContext()));
                settings.setString("SettingsKeyMusicSource", "");

                dataContext.putObject("HCMusicProviderKeeperCommonKey", musicProviderKeeper);

                // Получаем текущее значение геолокации
                AndroidLocationProvider locationProvider = new AndroidLocationProvider(this);
                // Registers the provider as the shared instance before it is attached to the
                // locator.
                AndroidLocationProvider.setSharedInstance(locationProvider);

                HWGeoLocator currentGeoLocator = new HWGeoLocator();
                currentGeoLocator.setLocationProvider(locationProvider);
                if (currentGeoLocator != null) {
                    // The locator starts in navigation mode before the navigator is built, so the
                    // navigator and the fuel calculator receive an already running locator.
                    currentGeoLocator.start(HWGeoLocator.HWGeoLocatorServiceModeForNavigation, "traveling");
                }

                dataContext.putObject("CommonDataContextKeyGeoLocator", currentGeoLocator);


                // Настраиваем данные для пользователя
                UserManager userManager = new UserManager(dataContext);

                // Сохраняем
                dataContext.putObject("UserManager", userManager);

                // The factory combines the locator, settings, language helper and user manager. It
                // is used below to create the traffic calculator and the router for instant
                // rebuild.
                GeoServiceFactory geoServiceFactory = new GeoServiceFactory(currentGeoLocator, settings, helper, 3, userManager);

                dataContext.putObject("CommonDataContextKeyGeoBuilder", geoServiceFactory);

                // Создаем навигатор
                HWGeoNavigator navigator = new HWGeoNavigator(currentGeoLocator);

                // Модуль свободной навигации
                FreeRideNavigatorModule freeRideNavigatorModule = new FreeRideNavigatorModule();

                // Модуль ведения по маршруту
                GuidanceModule guidanceModule = new GuidanceModule(navigator);

                // Информация о поездке
                TripInfoGeoNavigationModule tripInfoModule = new TripInfoGeoNavigationModule(new HWDictionary());

                // Получаем алгоритм для расчета трафика
                HWGeoTrafficCalculator hwGeoTrafficCalculator = geoServiceFactory.createTrafficCalculator();

                // Помещаем созданные модули в навигатор
                navigator.addModule(new SpeedInfoNavigatorModule(artManager, navigator), "SpeedInfoNavigatorModuleKey");
                // Each module is added under a string key. The rebuild module gets a router from
                // the factory, built with argument false, and the shared traffic calculator.
                navigator.addModule(freeRideNavigatorModule, "FreeRideNavigatorModule");
                navigator.addModule(guidanceModule, "GuidanceModule");
                navigator.addModule(tripInfoModule, "TripInfoGeoNavigationModuleKey");
                navigator.addModule(new InstantRebuildRouteNavigatorModule(navigator, geoServiceFactory.createRouter(false), hwGeoTrafficCalculator), "InstantRebuildRouteNavigatorModule");
                navigator.addModule(new MapGeoNavigatorModule(), "MapGeoNavigatorModuleKey");

                // Создаем дополнительные настройки
                if (settings.getPropertyRecord("SettingsKeyDashboardLandmeter") == null) {
                    // Written only when the record is absent, so an existing Landmeter choice is
                    // kept.
                    settings.setBoolean("SettingsKeyDashboardLandmeter", true);
                }

                /// Настраиваем голосового навигатора
                HWLanguage voiceLanguage = helper.findSystemVoiceLanguage();
                // The voice language is chosen separately from the app language and also drives
                // the voice prompts and the audio helper.
                helper.setVoiceLanguage(voiceLanguage);

                // Настраиваем голосовые подсказки для навигации
                HWGeoVoiceUtil.initialize(this, voiceLanguage);

                {
                    // The helper is loaded and its volume set before it is handed to the voice
                    // module, which speaks through it for as long as the navigator runs.
                    AndroidAudioHelper audioHelper = new AndroidAudioHelper(HCApplication.appContext, voiceLanguage);
                    audioHelper.load();
                    audioHelper.setCurrentVolumeLevel(1.0);

                    VoiceModule voiceModule = new VoiceModule(audioHelper);
                    // The voice module's on state follows SettingsKeyVoiceNavigatorEnable, which
                    // the first-run block sets to true.
                    voiceModule.setEnabled(settings.getPropertyRecord("SettingsKeyVoiceNavigatorEnable").getBooleanValue());
                    navigator.addModule(voiceModule, "VoiceModule");
                }



                // Запускаем навигатор
                navigator.startNavigation();

                // Помещаем созданный навигатор - в глобальный контекст приложения
                dataContext.putObject("CommonDataContextKeyGeoNavigator", navigator);

                // Загружаем менеджер для звонков
                ContactManager contactManager = new ContactManager(dbManager, settings, this.getApplicationContext());
                // The contact manager reads from the same database and settings as the other
                // services.
                dataContext.putObject("CommonDataContextContactManager", contactManager);


                // Повторно регистрируем менеджер пользователя
                dataContext.putObject("UserManager", userManager);

                // Восстанавливаем данные
                userManager.restore( () -> {
                    Currency currency;
                    try {
                        // Currency.getInstance throws IllegalArgumentException when the locale has
                        // no supported country, for example a language-only locale. In that case
                        // the US locale is used, giving "USD".
                        currency = Currency.getInstance(Locale.getDefault());
                    } catch (IllegalArgumentException e) {
                        currency = Currency.getInstance(Locale.US);
                    }
                    String currencySymblo = currency.getCurrencyCode();
                    // The ISO 4217 code, such as "EUR", is stored in the user's currency property,
                    // not a display symbol.
                    userManager.getCurrentUser().getProperties().getProperty(CloudUser.UserPropTypeCurrency).setStringValue(currencySymblo);

                    // Обновляем данные пользователя
                    userManager.updateData(currentGeoLocator.getCurrentLocation(), error -> {

                        // Устанавливаем стоимость бензина
                        double fuelCost = settings.getPropertyRecord("SettingsKeyFuelCost").getStringValue().equals("SettingsKeyFuelCostAuto")
                                ? userManager.getCurrentUser().getProperties().getDoubleForType(CloudUser.UserPropTypeFuelOriginalPrice)
                                : settings.getPropertyRecord("SettingsKeyFuelCostManualValue").getDoubleValue();

                        // Расчет топлива в реалтайм режиме
                        FuelCalculator fuelCalculator = new FuelCalculator(
                                currentGeoLocator,
                                new HWDictionary(),
                                this.toVehicleTypeName(settings.getString("SettingKeyVehicleType")),
                                this.toEngineTypeName(settings.getString("SettingsKeyEngineType")),
                                fuelCost,
                                userManager.getCurrentUser().getProperties().getDoubleForType(CloudUser.UserPropTypeCurrencyConvertion));

                        // Fuel cost is the cloud fuel price when the setting is
                        // "SettingsKeyFuelCostAuto", otherwise the stored manual value (10.0 after
                        // first-run defaults). The calculator also gets the user's conversion
                        // factor and the vehicle and engine names mapped below, and starts at
                        // once.
                        fuelCalculator.start();

                        if (settings.getBoolean("SettingsKeyDefaultsHasSet") == false) {
                            // Stores the cloud price converted by the user's factor. For example,
                            // a price of 1.5 with a factor of 70 gives 105.0.
                            settings.setDouble("SettingsKeyFuelCostManualValue",
                                    userManager.getCurrentUser().getProperties().getDoubleForType(CloudUser.UserPropTypeFuelOriginalPrice) * userManager.getCurrentUser().getProperties().getDoubleForType(CloudUser.UserPropTypeCurrencyConvertion)
                            );
                        }


                        // The running calculator is published so other screens can read live fuel
                        // figures.
                        dataContext.putObject("CommonDataContextKeyHWLabsFuelCalculator", fuelCalculator);

                        /// Переходим на экран
                        if (handler == null) {

                            handler = new Handler(getMainLooper());
                            // The next screen opens 1500 ms after the last startup step, on the
                            // main thread.
                            handler.postDelayed(launchNextScreen, 1500);
                        }

                    });
                });

            });
        });
    }

    /// region Вспомогательные методы. используемые при запуске приложения

    private void setDashboardDefaults(HWSettings settings) {
        // Dashboard slots are numbered from 0 upward: the GL view, the black screen, share, time,
        // trip, the numeric and arc speedometers, fuel, and Landmeter at 8.
        settings.setInt("SettingsKeyDashboardGlView_Position", 0);
        settings.setInt("SettingsKeyDashboardBlackScreen_Position", 1);

        settings.setInt("SettingsKeyDashboardWidgetShare_Position", 2);
        settings.setInt("SettingsKeyDashboardWidgetTime_Position", 3);
        settings.setInt("SettingsKeyDashboardWidgetTrip_Position", 4);
        settings.setInt("SettingsKeyDashboardWidgetNumericSpeedometer_Position", 5);
        settings.setInt("SettingsKeyDashboardWidgetArcSpeedometer_Position", 6);
        settings.setInt("SettingskeyDashboardWidgetFuel_Position", 7);
        settings.setInt("SettingsKeyDashboardLandmeter_Position", 8);

        // All dashboard widgets and the black view are switched on by default.
        settings.setBoolean("SettingsKeyDashboardWidgetArcSpeedometer", true);
        settings.setBoolean("SettingsKeyDashboardWidgetNumericSpeedometer", true);
        settings.setBoolean("SettingsKeyDashboardWidgetShare", true);
        settings.setBoolean("SettingsKeyDashboardWidgetTime", true);
        settings.setBoolean("SettingsKeyDashboardWidgetTrip", true);
        settings.setBoolean("SettingskeyDashboardWidgetFuel", true);
        settings.setBoolean("SettingsKeyDashboardLandmeter", true);

        settings.setBoolean("SettingsKeyDashboardBlackView", true);
    }

    private String toVehicleTypeName(String name) {
        // Compares the stored value with each CloudUser vehicle constant in turn, and any value
        // that matches none falls back to "Compact". A null name throws a NullPointerException.
        return name.equals(CloudUser.UserVehicleTypeMini) ? "Mini" : name.equals(CloudUser.UserVehicleTypeFamily) ? "Family" : name.equals(CloudUser.UserVehicleTypeSUV) ? "Suv" : name.equals(CloudUser.UserVehicleTypeSport) ? "LuxurySport" : name.equals(CloudUser.UserVehicleTypeVan) ? "Van" : "Compact";
    }

    private String toEngineTypeName(String name) {
        // Maps engine constants the same way, with LPG giving "Gas" and any unmatched value giving
        // "Gasoline".
        return name.equals(CloudUser.UserEngineTypeDiesel) ? "Diesel" : name.equals(CloudUser.UserEngineTypeHybrid) ? "Hybrid" : name.equals(CloudUser.UserEngineTypeElectro) ? "Electro" : name.equals(CloudUser.UserEngineTypeLPG) ? "Gas" : "Gasoline";
    }
    /// endregion

    @Override
    public void onBackPressed() {

    }

    /// region Метод для работы с базой данных
    private void openDatabase(JNIObject.JNIVoidCallback callback) {

        /// Создаем менеджер базы данных
        HWDBManager dbManager = new HWDBManager("database", "db", 1);

        /// Кладем его в глобальный контекст
        this.dataContext.putObject("DBManager", dbManager);

        /// Занимаемся подготовкой базы данных
        dbManager.openConnection((HWErrorCompletion) error -> {

            // Any error is logged first. Only DBErrorDatabaseNotFound is recovered from, and every
            // other error throws a RuntimeException and stops startup.
            if (error != null) {

                HWLog.logHWError(error);

                // When the database is missing, an editable copy is prepared and the connection is
                // retried once.
                if (error.getCode() == HWDBManager.DBErrorDatabaseNotFound) {

                    /// Подготавливаем базу данных к обновлениям
                    dbManager.prepareEditableCopy();

                    /// Пытаемся открыть еще раз
                    dbManager.openConnection((HWErrorCompletion) retryError -> {

                        if (retryError != null) {
                            // A failure on the retry is fatal, and the callback is not called.
                            throw new RuntimeException(retryError.getReason());
                        } else {
                            callback.onCall();
                        }

                    });

                } else {
                    throw new RuntimeException(error.getReason());
                }

            } else {

                /// Проверяем - нужно ли обновлять базу
                dbManager.checkForUpdate( (JNIObject.JNIBooleanCallback) shouldUpdate -> {

                    // On a clean open the database is checked for updates, and the callback runs
                    // after the update finishes, or at once when no update is needed.
                    if (shouldUpdate) {

                        dbManager.updateDatabase( (HWErrorCompletion) updateDbError -> {

                            /// Если ошибка обновления
                            if (updateDbError != null) {
                                // A failed update throws, so the startup chain never continues on
                                // an out-of-date schema.
                                throw new RuntimeException(updateDbError.getReason());
                            } else {
                                callback.onCall();
                            }

                        });

                    } else {
                        callback.onCall();
                    }

                });
            }

        });
    }
    /// endregion
}
