// Stand-in for the native core library: answers objc.HWCloud.Models.jni.CloudUser's natives under
// Robolectric; email, password and sign-in type live in the user's properties.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.Models.jni.CloudUser;

@Implements(CloudUser.class)
public class ShadowCloudUser extends ShadowCloudBaseObject {
    @Implementation protected static void configure() { Core.configure(CloudUser.class); }
    @Implementation protected static long init() { return make(); }

    @Implementation
    public static boolean isValidEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    protected String get(String type) { return properties().getStringForType(type); }
    protected void put(String type, String value) { properties().setValueForType(value, type); }

    @Implementation
    public boolean isHaveValidPassword() {
        String password = get(CloudUser.UserPropTypePassword);
        return password != null && password.length() >= 6;
    }

    @Implementation public String getAuthType() { return get(CloudUser.UserPropTypeAuthType); }
    @Implementation public void setAuthType(String authType) { put(CloudUser.UserPropTypeAuthType, authType); }
    @Implementation public String getEmail() { return get(CloudUser.UserPropTypeEmail); }
    @Implementation public void setEmail(String email) { put(CloudUser.UserPropTypeEmail, email); }
    @Implementation public String getPassword() { return get(CloudUser.UserPropTypePassword); }
    @Implementation public void setPassword(String password) { put(CloudUser.UserPropTypePassword, password); }
}
