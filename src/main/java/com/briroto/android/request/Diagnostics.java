/*
 * Static helpers that turn device, app and session state into text: a URL query string, an
 * underscore-separated request id, a multi-line diagnostic report and a per-platform status dump.
 * The request id and report read the static fields deviceId, baseUrl, appKey and settings, which
 * callers assign beforehand. buildReport calls settings.getContext() without a null check, so
 * settings must be set before it runs. Each method builds into a local StringBuilder and returns
 * the string, changing no state.
 */
package com.briroto.android.request;

import com.briroto.android.api.Invite;
import com.briroto.android.api.Outbox;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.Clock;
import com.briroto.android.hal.ContextHolder;
import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.hal.PlatformIo;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import com.briroto.android.b.json.JsonUtil;

import java.util.Enumeration;

class Diagnostics
{
    /**
     * Shared configuration for the builders below: deviceId is used only by buildRequestId, while
     * baseUrl, appKey and settings are used only by buildReport.
     */
    public static String baseUrl;
    public static String appKey;
    public static String deviceId;
    public static ContextHolder settings;

    public static String appQueryParams(final ContextHolder host)
    {
        // Produces key=value pairs joined by '&' with no leading '?', so the caller decides where
        // the string goes. Only the app name and device name are URL-encoded; the other values are
        // appended exactly as returned.
        StringBuilder temp = new StringBuilder(512);

        temp.append("app=");
        temp.append(StringUtil.urlEncode(DeviceInfo.getAppName(host.getContext())));
        temp.append("&ver=");
        temp.append(DeviceInfo.getAppVersion(host.getContext()));
        temp.append("&api=");
        temp.append(2);
        temp.append('.');
        temp.append(38);
        temp.append('.');
        temp.append(149);
        temp.append("&os=");
        temp.append(DeviceInfo.getOsName());
        temp.append("&osver=");
        temp.append(DeviceInfo.getOsVersion());
        temp.append("&device=");
        temp.append(StringUtil.urlEncode(DeviceInfo.getDeviceName()));
        temp.append("&build=");
        temp.append(Config2.apiPathSegment);

        // Find time zone offset from GMT
        long offset = DeviceInfo.getTimeZoneOffset();
        // The offset is treated as seconds: dividing by 60 gives minutes, and dividing by 60 again
        // gives hours. For an offset of -19800, offsetMins is -330, which gives 5 hours and 30
        // minutes, written as tz=-05:30.
        long offsetMins = offset / 60;
        long absOffsetHours = Math.abs(offsetMins / 60);
        long absOffsetMins = Math.abs(offsetMins % 60);

        temp.append("&tz=");

        // The sign comes from the raw offset, not from the hours. An offset under one hour, such
        // as -1800, gives zero hours and would otherwise lose its sign; it still prints as -00:30.
        if (offset < 0)
        {
            temp.append('-');
        }

        // Hours and minutes are each zero-padded to two digits, so 5 becomes 05; values of 10 or
        // more print unchanged.
        if (absOffsetHours < 10)
        {
            temp.append('0');
        }

        temp.append(absOffsetHours);
        temp.append(':');

        if (absOffsetMins < 10)
        {
            temp.append('0');
        }

        temp.append(absOffsetMins);

        return temp
            .append("&locale=")
            .append(DeviceInfo.getLocale())
            .append("&region=")
            .append(DeviceInfo.getRegion())
            .toString();
    }

    /**
     * Builds a request id from device information.
     *
     * @param host The host that provides our device information.
     * @param currentTime The current time.
     */
    public static String buildRequestId(
        final ContextHolder host,
        long currentTime,
        boolean automatedRequests)
    {
        // Build key
        StringBuilder temp = new StringBuilder(256);
        // Fields are joined in a fixed order: timestamp, runtime id, device id, build segment,
        // version, then an _R_ or _D_ marker chosen by automatedRequests, then locale, OS version,
        // maker and model.
        temp.append(DeviceInfo.formatTimestamp(currentTime));
        temp.append('_');
        temp.append(DeviceInfo.getRuntimeId());
        temp.append('_');
        // A null deviceId is replaced by a fixed placeholder, so the id always keeps the same
        // number of fields.
        temp.append(deviceId != null ? deviceId : StringUtil.literal("unknown-device-id"));
        temp.append('_');
        temp.append(Config2.apiPathSegment);
        temp.append('_');
        temp.append(2);
        temp.append('.');
        temp.append(38);
        temp.append('_');
        temp.append(149);
        temp.append(automatedRequests ? "_R_" : "_D_");
        temp.append(DeviceInfo.getLocale());
        temp.append('_');
        temp.append(DeviceInfo.getOsVersion());
        temp.append('_');
        temp.append(DeviceInfo.getDeviceMaker());
        temp.append('_');
        temp.append(DeviceInfo.getDeviceModel());

        return temp.toString();
    }

    public static String buildReport(
        final String reportName,
        long now,
        final String runtime,
        final String errorDetails)
    {
        StringBuilder temp = new StringBuilder(10 * 1024);

        // Only keep the start of the key
        String keyStr = StringUtil.wrap(appKey);
        // Only the first six characters of the wrapped key are kept, and "..." is appended after
        // them, so a key of abcdefghij appears as abcdef....
        keyStr = StringUtil.substring(keyStr, 0, 6);

        temp.append("Properties:")
            .append("\nReport Name:       ").append(reportName)
            .append("\nBase Url:          ").append(StringUtil.wrap(baseUrl))
            .append("\nApplication Key:   ").append(keyStr).append("...")
            .append("\nApi Version:       ").append(2).append('.').append(38).append('.').append(149)
            .append("\nApi Version Full:  ").append(2).append('.').append(38).append('.').append(149).append('.').append(0).append('.').append(0).append('.').append(0)
            .append("\nApp Build Name:    ").append(Config2.apiPathSegment);

        // PlatformIo appends the device details into the same builder, placing them after the
        // properties block and before the optional sections.
        PlatformIo.appendDeviceInfo(settings.getContext(), temp);

        // The Runtime and Error Details sections each appear only when their string is non-empty,
        // and each is set off by a blank line.
        if (!StringUtil.isEmpty(runtime))
        {
            temp.append("\n\nRuntime:")
                .append(runtime);
        }

        if (!StringUtil.isEmpty(errorDetails))
        {
            temp.append("\n\nError Details:")
                .append(errorDetails);
        }

        return temp.toString();
    }

    public static String describePlatforms(
        final VectorList<BrirotoSession> platforms,
        boolean validateTickets)
    {
        // Are there any platforms?
        if ((null == platforms) || (0 == platforms.size()))
        {
            // A null list and an empty list produce the same single-line message.
            return StringUtil.literal("\nNo platforms found");
        }

        // Pre-compute
        StringBuilder temp = new StringBuilder(10 * 1024);
        // One timestamp is taken for the whole loop, so every platform's lifetime and state
        // duration are measured from the same instant.
        long now = Clock.now();

        // Capture current state for each platform
        int count = platforms.size();
        for (int i = 0; i < count; ++i)
        {
            // Is this platform started?
            BrirotoSession platform = platforms.elementAt(i);
            // An unstarted platform adds only a marker line; its config, accounts, timers and
            // tickets are not read.
            if (!platform.isStarted())
            {
                temp.append("\nNot started platform found");
                continue;
            }

            // Capture fundamental info
            Member entry = platform.getSessionStateImpl();
            temp.append("\nConfig:            ").append(JsonUtil.toJson(entry.getSettings()))
                .append("\nDevice Id:         ").append(StringUtil.wrap(entry.getLabel()));

            // Capture the user name of each account
            Node accounts = entry.getAccounts();
            if ((null != accounts) && (0 != accounts.getCount()))
            {
                // Only each account's "un" value is copied, keyed by the account key, so the
                // report shows that one field per account. Accounts whose entry is null are left
                // out.
                Node anon = new Variant(2);
                Enumeration<String> keys = accounts.keys();
                while (keys.hasMoreElements())
                {
                    String key = keys.nextElement();
                    Node item = accounts.get(key);
                    if (null != item)
                    {
                        anon.put(
                            key,
                            item.getString(StringUtil.literal("un")));
                    }
                }

                temp.append("\nAccounts:          ").append(JsonUtil.toJson(anon));
            }

            // Timer info
            TimerSink sink = platform.getSettingsStore();
            // Lifetime and State Duration are differences from now divided by 1000, which treats
            // the times as milliseconds. A platform created 90500 earlier shows a lifetime of 90,
            // with the remainder dropped.
            if (null != sink)
            {
                // Sink captures when we first created this platform as well as when we last switched
                temp.append("\nLifetime:          ").append((now - sink.getCreatedTime()) / 1000)
                    .append("\nSwitches:          ").append(sink.getRequestCount())
                    .append("\nState:             ").append((platform.isActive()) ? "active" : "passive")
                    .append("\nState Duration:    ").append((now - sink.getLastRequestTime()) / 1000);
            }

            // Capture tickets for more info
            if (validateTickets)
            {
                Outbox box = platform.getTickets();
                if (null != box)
                {
                    final Collection2<Ticket> collection = box.getTickets();
                    if (null != collection)
                    {
                        int ticketCount = collection.length();
                        if (0 != ticketCount)
                        {
                            temp.append("\nTickets Count:     ").append(ticketCount)
                                .append("\nTickets:          ");

                            // Tickets Count shows the full count, but names are listed for at most
                            // the first three tickets. A ticket is passed over when it is null,
                            // has no invites, or its first invite is null, and only that first
                            // invite's name is printed.
                            int shown = Math.min(ticketCount, 3);
                            for (int j = 0; j < shown; ++j)
                            {
                                // Must have ticket, details and an invite
                                final Ticket ticket = collection.at(j);
                                if (null == ticket)
                                {
                                    continue;
                                }
                                final Collection2<Invite> invites = ticket.getInvites();
                                if ((null == invites) || (0 == invites.length()))
                                {
                                    continue;
                                }
                                final Invite invite = invites.at(0);
                                if (null == invite)
                                {
                                    continue;
                                }

                                // Print invite name, if there is one
                                final String inviteName = invite.getName();
                                if (!StringUtil.isEmpty(inviteName))
                                {
                                    temp
                                        .append(' ')
                                        .append(inviteName);
                                }
                            }
                        }
                    }
                }
            }
        }

        return temp.toString();
    }
}
