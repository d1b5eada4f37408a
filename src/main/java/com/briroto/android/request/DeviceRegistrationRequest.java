/*
 * Registers or unregisters the device for push messages with one provider. A non-empty authId
 * selects registration and an empty one selects unregistration. buildUrl uses that choice to build
 * the path and query. handleResponse uses the same choice to update the member's push ids and to
 * pick the event code it dispatches. reset installs a fresh ResponseHolder so that a resend does
 * not see an earlier result.
 */
package com.briroto.android.request;

import com.briroto.android.hal.StringUtil;

class DeviceRegistrationRequest extends BaseRequest
{
    private BrirotoSession session;
    private ResponseHolder responseHolder;

    private boolean register;
    private String provider;
    private String authId;

    public DeviceRegistrationRequest(BrirotoSession session, String provider, String authId)
    {
        super();
        this.session  = session;
        this.provider = provider;
        this.authId   = authId;
        // For example, authId "abc" gives register_device?provider=<provider>&auth_id=abc, while
        // an empty authId gives unregister_device?provider=<provider> with no auth_id.
        register = !StringUtil.isEmpty(this.authId);
        responseHolder = new ResponseHolder();
        response   = responseHolder;
    }

    @Override
    public boolean buildUrl(StringBuilder builder)
    {
        builder.append("users/self/");
        builder.append(register ? "register_device" : "unregister_device");
        builder.append("?provider=");
        builder.append(provider);
        if (register)
        {
            builder.append("&auth_id=");
            builder.append(StringUtil.urlEncode(authId));
        }
        return true;
    }

    @Override
    public int getMethod()
    {
        return 2;
    }

    @Override
    public boolean handleResponse()
    {
        boolean ok = false;

        // Only a result of exactly "ok" counts as success. Any other result returns false without
        // touching the member or dispatching an event.
        if (responseHolder.result.equals("ok"))
        {
            ok = true;

            Member member = (Member) session.getSessionInfo();
            if (register)
            {
                member.setPushId(provider, authId);
            }
            else
            {
                member.removePush(provider);
            }

            // The code is 512 for a registration and 1024 for an unregistration, and it is sent
            // with event 65538 together with the authId.
            int code = register ? 512 : 1024;

            // Notify the app.
            session.dispatchEvent(session, 65538, code, authId);
        }

        return ok;
    }

    @Override
    public void reset()
    {
        // The base-class response field must point at the same new holder that handleResponse
        // reads, so both are replaced together.
        responseHolder = new ResponseHolder();
        response   = responseHolder;
    }
}
