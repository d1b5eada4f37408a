// Stand-in for the native core library: answers objc.HWCore.jni.HWError's natives under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCore.jni.HWError;

@Implements(HWError.class)
public class ShadowHWError extends ShadowJNIObject {
    static final class State {
        final String domain; final int code; final String reason;
        State(String domain, int code, String reason) { this.domain = domain; this.code = code; this.reason = reason; }
    }

    @Implementation
    public static long init(String domain, int code, String reason) {
        return Core.put(new State(domain, code, reason));
    }

    @Implementation
    public String getDomain() { return this.<State>state().domain; }

    @Implementation
    public int getCode() { return this.<State>state().code; }

    @Implementation
    public String getReason() { return this.<State>state().reason; }
}
