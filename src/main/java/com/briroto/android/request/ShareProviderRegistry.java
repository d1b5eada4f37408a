/*
 * Builds the list of share providers offered on the current platform. buildProviders picks a
 * platform helper from Platform.name(). Each helper fills ShareProviderImpl objects through
 * setters and appends them. Each provider's target is an image request for an icon URL, wired to
 * the session's permission sink. On ios two providers are built, on android one, and on any other
 * platform the list is empty.
 */
package com.briroto.android.request;

import com.briroto.android.api.ActiveItem;
import com.briroto.android.api.Sender;
import com.briroto.android.core.Identity;
import com.briroto.android.hal.Platform;
import com.briroto.android.hal.VectorList;

class ShareProviderRegistry implements Identity
{
    public static final int FLAG_SHARE_EXTENSION = 1 << 28;

    /**
     * Returns a new list on each call, so callers may change it without affecting later calls.
     */
    public static VectorList<ActiveItem> buildProviders(BrirotoSession session)
    {
        VectorList<ActiveItem> providers = new VectorList<ActiveItem>();

        String platform = Platform.name();
        // Platform.name() must not be null, since equals is called on it; names are compared
        // exactly and case-sensitively.
        if(platform.equals("ios"))
        {
            addIosProviders(session, providers);
        }
        else if(platform.equals("android"))
        {
            addAndroidProviders(session, providers);
        }

        return providers;
    }

    private static void addIosProviders(BrirotoSession session, VectorList<ActiveItem> providers)
    {
        // iMessage App:
        ShareProvider imsgApp = new ShareProviderImpl();
        imsgApp.setId(passThrough("messagext"));
        imsgApp.setName(passThrough("iMessage App Extension"));
        // The icon URL goes into the target image request, while setIconUrl is left null.
        Sender imsgAppTarget = createTextEntry(session, passThrough("http://cdn.vendor.example/icons/imessage.png"));
        imsgApp.setTarget(imsgAppTarget);
        imsgApp.setSubtitle(null);
        imsgApp.setIconUrl(null);
        imsgApp.setLaunchUri(passThrough("none"));
        imsgApp.setShareUrl(null);

        providers.addElement(imsgApp);

        // WhatsApp:
        ShareProvider whatsappApp = new ShareProviderImpl();
        whatsappApp.setId(passThrough("whatsapp"));
        whatsappApp.setName(passThrough("WhatsApp Messenger"));
        Sender whatsappAppTarget = createTextEntry(session, passThrough("https://www.whatsappbrand.com/apple-icon-180x180.png"));
        whatsappApp.setTarget(whatsappAppTarget);
        whatsappApp.setSubtitle(passThrough("whatsapp:"));
        whatsappApp.setIconUrl(null);
        whatsappApp.setLaunchUri(passThrough("uri"));
        // The share URL holds a %TEXT% placeholder; this provider also sets a subtitle and the
        // launch mode uri, unlike the first one.
        whatsappApp.setShareUrl(passThrough("whatsapp://send?text=%TEXT%"));

        providers.addElement(whatsappApp);
    }

    private static void addAndroidProviders(BrirotoSession session, VectorList<ActiveItem> providers)
    {
        // iMessage App:
        ShareProvider imsgApp = new ShareProviderImpl();
        imsgApp.setId(passThrough("messagext"));
        imsgApp.setName(passThrough("iMessage App Extension"));
        Sender imsgAppTarget = createTextEntry(session, passThrough("http://cdn.vendor.example/icons/imessage.png"));
        imsgApp.setTarget(imsgAppTarget);
        imsgApp.setSubtitle(null);
        imsgApp.setIconUrl(null);
        // The android list holds only the same first provider as on ios, with the same values.
        imsgApp.setLaunchUri(passThrough("none"));
        imsgApp.setShareUrl(null);

        providers.addElement(imsgApp);
    }

    public static Sender createTextEntry(BrirotoSession session, String url)
    {
        // The permission sink callback is set before the request is handed out as the provider's
        // Sender.
        PermissionModel image = new DefaultImageRequest(url, null);
        image.setCallback(session.getPermissionSink());
        return image;
    }

    /**
     * Returns its argument unchanged; every literal string in this class passes through it.
     */
    public static String passThrough(String path)
    {
        return path;
    }

}
