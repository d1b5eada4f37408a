/*
 * Java front end for native geocoding in both directions: a location to addresses, or search text
 * near a map location to addresses. Each request converts the Android Location to a temporary
 * HWLocation. It then passes that pointer, with a registered completion handle, to the native
 * search and marks the wrapper. Results come back through HWGeoGeocoderCompletion as a list of
 * HWGeoAddress plus an HWError.
 */
package objc.HWGeocoding.jni;

import android.location.Location;

import java.util.List;

import objc.HWCore.jni.HWError;
import objc.HWGeoCore.jni.HWGeoLocationCorrector;
import objc.HWGeoCore.jni.HWLocation;
import objc.HWLanguage.jni.HWLanguageHelper;
import objc.jnisupport.jni.JNIInterface;
import objc.jnisupport.jni.JNIObject;

public class HWGeoGeocoder extends JNIObject {
    protected static native long init(long aServiceHandle, long aCorrectorHandle, long aLanguageHandle);

    public HWGeoGeocoder(HWGeoGeocodingService aService, HWGeoLocationCorrector aCorrector, HWLanguageHelper aLanguageHelper) {
        // All three collaborators must be non-null, because their native pointers are read here
        // before init runs.
        super(init(aService.getNativePtr(), aCorrector.getNativePtr(), aLanguageHelper.getNativePtr()));
    }

    protected HWGeoGeocoder(long aHandle) {
        super(aHandle);
    }

    private native void searchLocation(long aLocationHandle, long aCompletionHandle);

    public void geocodeLocation(Location aSearchLocation, HWGeoGeocoderCompletion aCompletionHandler) {
        HWLocation l = HWLocation.fromLocation(aSearchLocation);

        // A null search location gives a null wrapper, which goes through getSafeNativePtr instead
        // of being dereferenced.
        searchLocation(getSafeNativePtr(l), registerCallback(aCompletionHandler));

        // Marked only after the native call returns, so the wrapper is still held while its
        // pointer is in use.
        markAsFree(l);
    }

private native void searchText(String aSearchText, long aLocationHandle, long aCompletionHandle);

    public void geocodeText(String aSearchText, Location aMapLocation, HWGeoGeocoderCompletion aCompletionHandler) {
        HWLocation l = HWLocation.fromLocation(aMapLocation);

        // The map location may be null in the same way; the search text is passed as given.
        searchText(aSearchText, getSafeNativePtr(l), registerCallback(aCompletionHandler));

        markAsFree(l);
    }


    // Не задан адрес для перевода в локацию.
    public static int ErrorLittleAddressSearchText;
    // Не задана локация для перевода в адрес.
    public static int ErrorEmptyLocation;
    // Не удалось определить соотвествующий адрес.
    public static int ErrorNotFoundAddress;
    // Сервис не смог обработать запрос.
    public static int ErrorServiceInternal;

    private static native void configure();
    static {
        // The completion interface is registered together with its address and error classes, and
        // this happens before configure runs.
        registerCallbackClass(HWGeoGeocoderCompletion.class, HWGeoAddress.class, HWError.class);
        configure();
    }

    public interface HWGeoGeocoderCompletion extends JNIArrayWithObjectCallback<HWGeoAddress, HWError> {
        /*
        * @param anAddresses Массив адресов, соответствующих локация/строке поиска.
        * @param anError Ошибка при выполнении запроса.
        */
        void onCall(List<HWGeoAddress> anAddresses, HWError anError);
    };

    public interface HWGeoGeocodingService extends JNIInterface {
    };

}
