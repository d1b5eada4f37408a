/*
 * Specializes BaseObjectUtil for User objects and declares its callback interfaces for a single
 * user and for a list of users.
 */
package objc.HWGo.Models.jni;

import java.util.List;

import objc.jnisupport.jni.JNIObject;

public class UserUtil extends BaseObjectUtil<User>
{
    public interface UserCallback extends  BaseObjectUtil.BaseObjectCallback<User>
    {
        void onCall(User object);
    }

    public interface UserACallback extends  BaseObjectUtil.BaseObjectACallback<User>
    {
        @Override
        void onCall(List<User> objects);
    }

    public static final String CommonDataContextKey = "UserUtil";

    protected UserUtil(long ptr)
    {
        super(ptr);
    }

    public UserUtil()
    {
        super(init());
    }

    /* Callbacks */

    static
    {
        // Both callback interfaces are registered with User as their element type when the class
        // loads, before any UserUtil is created.
        JNIObject.registerCallbackClass(UserCallback.class, User.class);
        JNIObject.registerCallbackClass(UserACallback.class, User.class);
    }

    /* Native constructors */

    protected native static long init();

}
