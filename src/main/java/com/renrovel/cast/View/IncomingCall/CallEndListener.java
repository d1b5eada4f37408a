/*
 * Callback contract with one method, called to signal that a call has ended.
 */
package com.renrovel.cast.View.IncomingCall;

public interface CallEndListener {
    public abstract void onCallEnded();
}
