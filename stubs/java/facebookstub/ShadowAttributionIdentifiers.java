package facebookstub;

import android.content.Context;

import com.facebook.internal.AttributionIdentifiers;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Google Play services' advertising-id service, which this phone does not have. The
 * Facebook SDK binds it on a pool thread and waits for it to connect; Robolectric answers every
 * bind as made but never connects it, so each start of the app would leave a thread waiting for
 * good (after some 25 starts AsyncTask has none left for the app's own tasks). As on a phone
 * without Google Play services, the service is not there and the SDK goes on without the id.
 */
@Implements(AttributionIdentifiers.class)
public class ShadowAttributionIdentifiers {
    @Implementation
    protected static AttributionIdentifiers getAndroidIdViaService(Context context) {
        return null;
    }
}
