/*
 * Keeps one instance's app Context and Delegate, sets a static shared Context that other classes
 * read, and checks that the package manifest declares what the library needs. The checks query the
 * PackageManager for this package only and throw HalException when a permission, service or
 * receiver is missing. checkManifest and checkServices therefore rely on the instance context that
 * the constructor or setContext supplied.
 */
package com.briroto.android.hal;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.briroto.android.api.Briroto;
import com.briroto.android.request.BrirotoSession;

import java.util.Iterator;
import java.util.List;

public class PlatformContext implements ContextHolder
{
    private Context context;
    private Delegate delegate;

    /**
     * Static: the constructor always overwrites it, while setSharedContext only fills it when it
     * is empty.
     */
    private static Context sharedContext;

    public PlatformContext(Context context)
    {
        // Save context and create callback instance
        this.context = context;
        // This is the default delegate until setCallback supplies another.
        delegate = new NotificationIconProvider();

        // Initialize shared Context
        sharedContext = context;

        // Init play services helper
        com.briroto.android.hal.gms.common.PlayServicesHelper.init();
    }

    @Override
    public void setContext(Context context)
    {
        // Null is ignored, so the held context can be replaced but never cleared.
        if (null != context)
        {
            this.context = context;
        }
    }

    @Override
    public Context getContext()
    {
        return context;
    }

    @Override
    public void setCallback(Delegate callback)
    {
        // In the same way, a null callback keeps the current delegate.
        if (null != callback)
        {
            delegate = callback;
        }
    }

    @Override
    public Delegate getSettings()
    {
        return delegate;
    }

    @Override
    public void checkManifest(Briroto briroto)
    {
        // Check base permissions
        requirePermission(Manifest.permission.INTERNET);

        // Check auth service if it's required
        BrirotoSession session = (BrirotoSession)briroto;
        // The receiver is only required when the session shares its account; the cast assumes every
        // Briroto passed in is a BrirotoSession.
        if (session.getSessionStateImpl().isSharingSp())
        {
            requireReceiver("com.briroto.android.hal.auth.REQUEST", AuthReceiver.class.getName());
        }
    }

    @Override
    public void checkServices(Briroto briroto)
    {
        // Check required service
        requireService(BrirotoService.class);
    }

    private void requireService(Class<?> clazz)
    {
        if (!hasService(context, clazz))
        {
            throw new HalException("Missing required manifest service: " + clazz.getName());
        }
    }

    private void requirePermission(String permission)
    {
        if (!hasPermission(context, permission))
        {
            throw new HalException("Missing required manifest permission: " + permission);
        }
    }

    private void requireReceiver(String action, String name)
    {
        // Check if we can find a matching receiver
        if (!matchesReceiver(context, action, name))
        {
            throw new HalException("Missing required manifest receiver: " + name + " for intent " + action);
        }
    }

    public static boolean hasPermission(Context context, String permission)
    {
        // The check compares against the grant state that PackageManager reports for this app's
        // own package name.
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static List<ResolveInfo> queryReceivers(Context context, String action)
    {
        Intent intent = new Intent(action, null);
        // Restricting the intent to this package means receivers in other apps are not counted.
        intent.setPackage(context.getPackageName());
        return context.getPackageManager().queryBroadcastReceivers(intent, 0);
    }

    public static boolean hasReceiver(Context context, String action)
    {
        List<ResolveInfo> list = queryReceivers(context, action);
        return ((null != list) && (0 != list.size()));
    }

    public static boolean matchesReceiver(Context context, String action, String name)
    {
        // Make sure we found something
        List<ResolveInfo> list = queryReceivers(context, action);
        if (null != list)
        {
            // Check for match with the exact class name
            Iterator<ResolveInfo> it = list.iterator();
            while (it.hasNext())
            {
                ResolveInfo info = it.next();
                // For a broadcast receiver, ResolveInfo carries the component in activityInfo, and
                // its name is compared as a fully qualified class name.
                if ((null != info.activityInfo) && (null != info.activityInfo.name) && info.activityInfo.name.equals(name))
                {
                    return true;
                }
            }
        }

        // No match
        return false;
    }

    public static boolean hasService(Context context, Class<?> clazz)
    {

        // Create intent and find all matching services
        if (clazz == null)
        {
            return false;
        }
        Intent intent = new Intent(context, clazz);
        intent.setPackage(context.getPackageName());
        // The explicit component intent can resolve only the named service class within this
        // package.
        List<ResolveInfo> result = context.getPackageManager().queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return (result.size() > 0);
    }

    public static Context getSharedContext()
    {
        return sharedContext;
    }

    /**
     * A non-null argument is returned even when it was not stored because a shared context already
     * existed; with null, the stored context is returned, and it may itself be null.
     */
    public static Context setSharedContext(Context context)
    {
        if (null != context)
        {
            if (null == sharedContext)
            {
                sharedContext = context;
            }
        }
        else
        {
            context = sharedContext;
        }
        return context;
    }
}
