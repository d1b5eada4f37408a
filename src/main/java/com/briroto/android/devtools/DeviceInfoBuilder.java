/*
 * Collects device, app, API key and user identity fields into one JSON object, which
 * DebuggerSession wraps with RegisterDeviceRequest and sends as the registration message when the
 * socket opens.
 */
package com.briroto.android.devtools;

import com.briroto.android.api.Arrival;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Node;
import com.briroto.android.hal.ContextHolder;
import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;
import com.briroto.android.request.Member;

/* package */ class DeviceInfoBuilder
{
    /**
     * The state sink must be a Member, otherwise the cast throws. getSelf must return
     * non-null, because user_nickname is read from it.
     */
    public static Node buildDeviceInfo(BrirotoSession page)
    {
        /* OBJ
        ** {
        **     device_id,
        **     device_name,
        **     device_model,
        **     app_id,
        **     app_name,
        **     app_version,
        **     api_key,
        **     user_nickname
        ** }
        */

        Member stateSink = page.getSessionStateImpl();
        // The app id, name and version are each read through the Android context held by the
        // session's context holder.
        ContextHolder contextHolder = page.getContextHolder();

        Node hDeviceInfo = Builder.create( 2 );
        // The device id is the label of the session's state sink rather than a value from
        // DeviceInfo.
        hDeviceInfo.put(StringUtil.literal("device_id"), stateSink.getLabel());
        hDeviceInfo.put(StringUtil.literal("device_name"), DeviceInfo.getDeviceName());
        hDeviceInfo.put(StringUtil.literal("device_model"), DeviceInfo.getDeviceModel());
        hDeviceInfo.put(StringUtil.literal("app_id"), DeviceInfo.getAppId(contextHolder.getContext()));
        hDeviceInfo.put(StringUtil.literal("app_name"), DeviceInfo.getAppName(contextHolder.getContext()));
        hDeviceInfo.put(StringUtil.literal("app_version"), DeviceInfo.getAppVersion(contextHolder.getContext()));

        // The raw API key passes through DeviceInfo.formatApiKey first, so the registered value is
        // the formatted form.
        String apiKey = DeviceInfo.formatApiKey( page.getApiKey() );
        hDeviceInfo.put(StringUtil.literal("api_key"), apiKey);

        Arrival allArrivals = page.getUserManager().getSelf();
        // The nickname is whatever remove() returns on the Arrival that getSelf gives back.
        hDeviceInfo.put(StringUtil.literal("user_nickname"), allArrivals.remove());

        return hDeviceInfo;
    }
}
