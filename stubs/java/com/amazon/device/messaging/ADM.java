// Stand-in for Amazon Device Messaging (not served by any registry): no ADM service runs here, so
// the device never holds a registration id and a registration request never completes.
package com.amazon.device.messaging;

import android.content.Context;

public class ADM
{
    public ADM(Context context)
    {
    }

    public String getRegistrationId()
    {
        return null;
    }

    public void startRegister()
    {
    }
}
