// Stand-in for the native core library: answers objc.HWTask.jni.AndroidURLTask's natives under Robolectric: a
// download task collects what the Java request reports and finishes with it, or with a network error.
package objcstub;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCore.jni.HWError;
import objc.HWTask.jni.AndroidURLTask;
import objc.HWTask.jni.HWNetwork;

@Implements(AndroidURLTask.class)
public class ShadowAndroidURLTask extends ShadowJNIObject {
    static final class Download extends ShadowHWTask.Task {
        long expected = -1;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] body;
    }

    private Download d() {
        Object s = state();
        return s instanceof Download ? (Download) s : null;
    }

    @Implementation protected void callReceiveResponse(long dataLength) { if (d() != null) d().expected = dataLength; }
    @Implementation protected void callReceiveData(byte[] data) { if (d() != null) d().received.write(data, 0, data.length); }

    @Implementation
    protected void callFinishLoading(long dataLength, byte[] data) {
        if (d() == null) return;
        d().body = data != null ? data : d().received.toByteArray();
        d().finish(0);
    }

    @Implementation
    protected void callReceiveError(int code, String description) {
        if (d() != null) d().finish(HWError.init(HWNetwork.ErrorDomain, code, description));
    }
}
