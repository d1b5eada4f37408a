package com.briroto.android.request;

import com.briroto.android.hal.StringUtil;

class UpdateNameRequest extends Request2
{
    private BrirotoSession briroto;
    private TicketGroup user;
    private String reason;
    private String name;
    private String oldName;
    private boolean nameChanged;
    private ResponseHolder responseHolder;

    public UpdateNameRequest(BrirotoSession briroto, TicketGroup user, String name, String reason)
    {
        this.briroto = briroto;
        this.user = user;
        this.reason = reason;

        int maxNameLength = this.briroto.getSessionStateImpl().getMaxNameLength();
        // The name sent is the user's label, cut to the configured maximum length. nameChanged
        // records whether that cut changed it.
        this.name = StringUtil.truncate(this.user.getName(), 0, maxNameLength);
        this.nameChanged = !StringUtil.isEqual(this.name, this.user.getName());
        if (!StringUtil.isEmpty(name))
        {
            // oldName stays null when the given name is empty, and the parameter is then left out.
            this.oldName = StringUtil.truncate(name, 0, maxNameLength);
        }

        this.responseHolder = new ResponseHolder();
        this.response = this.responseHolder;
    }

    //
    // Request2 methods
    //

    @Override
    public boolean appendPath(StringBuilder sb)
    {
        sb.append("users/self/update?name=");

        if (!StringUtil.isEmpty(this.name))
        {
            sb.append(StringUtil.urlEncode(this.name));
        }

        if (!StringUtil.isEmpty(this.oldName))
        {
            sb.append("&old_name=");
            sb.append(StringUtil.urlEncode(this.oldName));
        }

        if (!StringUtil.isEmpty(this.reason))
        {
            sb.append("&reason=");
            // The reason is URL encoded before it is appended.
            sb.append(StringUtil.urlEncode(this.reason));
        }

        return true;
    }

    @Override
    public int getType()
    {
        return 2;
    }

    @Override
    public boolean handleResponse()
    {
        boolean handled = false;

        if (responseHolder.author.equals("ok"))
        {
            // Applies the name if truncation changed it or the label still matches what was sent.
            if (this.nameChanged || StringUtil.isEqual(this.name, this.user.getName()))
            {
                this.user.setDescription(this.name);
                this.user.setOpen(true);

                UserController userManager = (UserController) this.briroto.getSession();
                // Saves user state after the name is applied.
                userManager.disconnect();
            }

            handled = true;
        }

        return handled;
    }

    @Override
    public void reset()
    {
        this.responseHolder = new ResponseHolder();
        this.response = this.responseHolder;
    }
}
