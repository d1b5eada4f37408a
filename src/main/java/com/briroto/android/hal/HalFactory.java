package com.briroto.android.hal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.briroto.android.core.ContactInfo;
import com.briroto.android.core.Locator;
import com.briroto.android.core.ProximityMonitor;
import com.briroto.android.request.PoiSource;
import com.briroto.android.request.SensorSink;

/**
 * A single factory mapping interfaces to their Android implementations.
 */
public class HalFactory
{
    public static ContextHolder createContextHolder(Context context)
    {
        return new PlatformContext(context);
    }

    public static com.briroto.android.core.Scheduler createDispatcher()
    {
        return new HandlerDispatcher();
    }

    public static Lifecycle createLifecycle()
    {
        return new MutexLock();
    }

    public static Counter createCounter()
    {
        return new CountingSemaphore();
    }

    public static Thread createThread(Runnable entry)
    {
        Thread worker = new Thread(entry, "briroto.worker");
        // Workers run at minimum priority so they give way to UI threads.
        worker.setPriority(Thread.MIN_PRIORITY);
        return worker;
    }

    public static EventThreadHost createEventThreadHost()
    {
        return new EventThreadManager();
    }

    public static TaskHandle createRepeatingTask(Runnable task, long period, com.briroto.android.core.Scheduler propagator)
    {
        return new RepeatingTask(task, period, propagator);
    }

    public static TextSink createClipboardProvider(Context handle)
    {
        return new ClipboardProvider(handle);
    }

	/**
	 * Only the context is passed on to the new reader; the fileName parameter is not passed.
	 */
	public static PrefsReader createPrefsReader(Context handle, String fileName)
    {
        return new PreferencesKeyChain(handle);
    }

    /**
     * Only the context is passed on to the new store; the fileName parameter is not passed.
     */
    public static KeyValueStore createKeyValueStore(Context handle, String fileName)
    {
        return new PrefsKeyValueStore(handle);
    }

    /**
     * The last argument is false for create and true for open.
     */
    public static PreferenceStore createStore(Context handle, String path, boolean append)
    {
        return FileStore.createStore(handle, path, append, false);
    }

    public static PreferenceStore openStore(Context handle, String path, boolean create)
    {
        return FileStore.openStore(handle, path, create, true);
    }

    public static ContactInfo createImage(BitmapDrawable native_image)
    {
        return new BitmapImage(native_image);
    }

    public static ContactInfo createImage(Bitmap native_image)
    {
        return new BitmapImage(native_image);
    }

    public static ContactInfo loadImage(String url, int max_size)
    {
        return BitmapImage.load(url, max_size);
    }

    public static PropertyStore createPropertyStore()
    {
        return new HttpConnection();
    }

    public static boolean isFuseAvailable(Context handle)
    {
        return LocationProviderFuse.isFuseAvailable(handle);
    }

    public static Locator createLocationProvider(Context handle)
    {
        // Uses the fused provider when it is available, otherwise the legacy provider.
        return LocationProviderFuse.isFuseAvailable(handle) ? new LocationProviderFuse(handle) : new LocationProvider(handle);
    }

    public static Locator createLegacyLocationProvider(Context handle)
    {
        return new LocationProvider(handle);
    }

    public static Locator createFuseLocationProvider(Context handle)
    {
        return new LocationProviderFuse(handle);
    }

	public static ProximityMonitor createGeofenceProvider(Context handle)
	{
        // Uses geofencing where it is supported, otherwise falls back to the proximity provider.
        return GeofenceProvider.isSupported(handle) ? new GeofenceProvider(handle) : new ProximityProvider(handle);
	}

    public static boolean isGeofenceSupported(Context handle)
    {
        return GeofenceProvider.isSupported(handle);
    }

    public static SensorSink createSensorSink(int work_mode)
    {
        // The result is cast to SensorSink and throws if createSettings returns another type.
        return (SensorSink)LocationProvider.createSettings(work_mode);
    }

    public static Scheduler2 createScheduler2(Context handle)
    {
        return new Scheduler2Impl(handle);
    }

    public static TrackingController createTrackingController(Context handle)
    {
        return new TrackingControllerImpl(handle);
    }

    public static Requester createRequester(Context handle)
    {
        return new SmsSender(handle);
    }

    public static Scheduler createScheduler(Context handle)
    {
        return new SmsInboxReceiver(handle);
    }

    public static Controller createController()
    {
        return new ServiceWrapper();
    }

    public static LocationEngine createLocationEngine(Context handle)
    {
        return new ContactListProvider(handle);
    }

    public static LocationProvider2 createLocationProvider2(Context handle)
    {
        return new LocationProvider2Impl(handle);
    }

    public static Session createSession(Context handle)
    {
        return new SessionImpl(handle);
    }

    public static DataSource createDataSource(Context handle)
    {
        return new DataSourceImpl(handle);
    }

    public static PoiSource createPoiSource(Context handle, com.briroto.android.core.Scheduler scheduler_impl, String api_key)
    {
        return new PoiSourceImpl(handle, scheduler_impl, api_key);
    }

    public static Transport createTransport()
    {
        return new SocketConnection();
    }

    /**
     * Only the context is passed on; the dispatcher parameter is not passed.
     */
    public static Provider createProvider(Context handle, com.briroto.android.core.Scheduler propagator)
    {
        return new WifiStateMonitor(handle);
    }

    public static Status createStatus(Context handle)
    {
        return new ContactLookup(handle);
    }

    public static IntentLauncher createIntentLauncher(Context handle)
    {
        return new AndroidIntentLauncher(handle);
    }

    public static IntentSpec createIntentSpec()
    {
        return new AndroidIntent();
    }

    /*
     * The names below are the ones callers use; each returns what the factory above builds.
     */

    public static ContextHolder contextHolder(Context context)
    {
        return createContextHolder(context);
    }

    public static com.briroto.android.core.Scheduler createHandler()
    {
        return createDispatcher();
    }

    public static Lifecycle createLock()
    {
        return createLifecycle();
    }

    public static Lifecycle createMutex()
    {
        return createLifecycle();
    }

    public static Lifecycle lifecycle()
    {
        return createLifecycle();
    }

    public static TaskHandle createTimer(Runnable task, long period, com.briroto.android.core.Scheduler propagator)
    {
        return createRepeatingTask(task, period, propagator);
    }

    public static TextSink getTextHandler(Context handle)
    {
        return createClipboardProvider(handle);
    }

    public static PrefsReader openPreferences(Context handle, String fileName)
    {
        return createPrefsReader(handle, fileName);
    }

    public static KeyValueStore create(Context handle, String fileName)
    {
        return createKeyValueStore(handle, fileName);
    }

    public static PreferenceStore openPreferences(Context handle, String path, boolean create)
    {
        return openStore(handle, path, create);
    }

    /**
     * Used when openPreferences finds nothing to open.
     */
    public static PreferenceStore openFallbackPreferences(Context handle, String path, boolean append)
    {
        return createStore(handle, path, append);
    }

    public static PreferenceStore preferenceStore(Context handle, String path, boolean create)
    {
        return openStore(handle, path, create);
    }

    public static PreferenceStore openDirectory(Context handle, String path, boolean create)
    {
        return openStore(handle, path, create);
    }

    public static PreferenceStore createDirectory(Context handle, String path, boolean append)
    {
        return createStore(handle, path, append);
    }

    public static PreferenceStore getDataGateway(Context handle, String path, boolean create)
    {
        return openStore(handle, path, create);
    }

    public static PropertyStore propertyStore()
    {
        return createPropertyStore();
    }

    public static PropertyStore newPropertyStore()
    {
        return createPropertyStore();
    }

    public static boolean hasNativeProximity(Context handle)
    {
        return isGeofenceSupported(handle);
    }

    public static Scheduler2 createActivityRecognizer(Context handle)
    {
        return createScheduler2(handle);
    }

    public static LocationEngine locationEngine(Context handle)
    {
        return createLocationEngine(handle);
    }

    public static LocationProvider2 createCalendarProvider(Context handle)
    {
        return createLocationProvider2(handle);
    }

    public static DataSource createCallLogReader(Context handle)
    {
        return createDataSource(handle);
    }

    public static PoiSource create(Context handle, com.briroto.android.core.Scheduler scheduler_impl, String api_key)
    {
        return createPoiSource(handle, scheduler_impl, api_key);
    }

    public static Status parseStatus(Context handle)
    {
        return createStatus(handle);
    }

    public static IntentLauncher createLauncher(Context handle)
    {
        return createIntentLauncher(handle);
    }

    public static IntentSpec createIntent()
    {
        return createIntentSpec();
    }

    public static long currentTime()
    {
        return System.currentTimeMillis();
    }

    public static Controller createNetworkMonitor()
    {
        return createController();
    }

    public static HalNetwork createNetwork(Context handle)
    {
        return new NetworkConnection(handle);
    }

    public static com.briroto.android.core.Scheduler scheduler()
    {
        return createDispatcher();
    }

    public static PreferenceStore openStorage(Context handle, String path, boolean create)
    {
        return openStore(handle, path, create);
    }

    public static int getPlatform()
    {
        return Platform.platformType();
    }

    /**
     * The view state for the given id; the id is not kept.
     */
    public static com.briroto.android.request.ViewState createViewState(int id)
    {
        return new com.briroto.android.request.ViewState();
    }

    /**
     * The location profile of the given index (0 to 3), built by LocationProvider.createSettings
     * for that priority.
     */
    public static com.briroto.android.core.LocationProfile createLocationProfile(int index)
    {
        return (com.briroto.android.core.LocationProfile)LocationProvider.createSettings(index);
    }
}
