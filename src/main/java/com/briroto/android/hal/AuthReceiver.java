package com.briroto.android.hal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.briroto.android.request.BrirotoSession;
import com.briroto.android.request.Logger2;

/**
 * Answers another app's request for the shared account: when this app's session shares its
 * account and the asking package is signed with the account sharing certificate, it is sent the
 * account hash and token.
 */
public class AuthReceiver extends BroadcastReceiver
{
    public static final String ACTION_REQUEST = "com.briroto.android.hal.auth.REQUEST";
    public static final String ACTION_RESPONSE = "com.briroto.android.hal.auth.RESPONSE";
    public static final String EXTRA_PACKAGE = "package";
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_TOKEN = "token";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        BrirotoSession session = BrirotoService.session;
        String requester = intent.getStringExtra(EXTRA_PACKAGE);
        if (!ACTION_REQUEST.equals(intent.getAction()) || (null == session) || StringUtil.isEmpty(requester)
                || requester.equals(context.getPackageName()) || !session.getSessionStateImpl().isSharingSp())
        {
            return;
        }
        try
        {
            if (isSharingPackage(context, requester))
            {
                Intent response = new Intent(ACTION_RESPONSE);
                response.setPackage(requester);
                response.putExtra(EXTRA_PACKAGE, context.getPackageName());
                response.putExtra(EXTRA_ACCOUNT, HashUtil.hash((DeviceInfo.getId() + "@" + session.getUserId()).getBytes("UTF-8")));
                response.putExtra(EXTRA_TOKEN, session.getSessionStateImpl().getToken());
                context.sendBroadcast(response);
            }
        }
        catch (Exception e)
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[AuthReceiver.onReceive] " + e);
        }
    }

    /**
     * True when the package is signed with the account sharing certificate.
     */
    private static boolean isSharingPackage(Context context, String packageName) throws PackageManager.NameNotFoundException
    {
        PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        String certificate = AccountSharingInfo.getCertificate();
        for (android.content.pm.Signature signature : info.signatures)
        {
            if (certificate.equals(Base64.encodeToString(signature.toByteArray(), Base64.NO_WRAP)))
            {
                return true;
            }
        }
        return false;
    }
}
