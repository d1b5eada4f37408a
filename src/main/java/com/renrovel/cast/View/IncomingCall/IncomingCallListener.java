/*
 * Callback contract through which a caller passes an IncomingCallAccessView.ButtonState value.
 */
package com.renrovel.cast.View.IncomingCall;

public interface IncomingCallListener {
    public void setAccessListener(IncomingCallAccessView.ButtonState side);
}
