package com.briroto.android.hal;

import android.content.Context;

import com.briroto.android.core.Identity;
import com.briroto.android.api.Briroto;

/**
 * Holds the Android Context and a callback, which can be set either from a Briroto instance or as
 * a Delegate.
 */
public interface ContextHolder extends Identity
{
    /** -------------------------------------------------------------------------------------------
     * Returns the context object being held by this provider.
     * @return Context object held by this provider.
     */
    Context getContext();

    /** -------------------------------------------------------------------------------------------
     * Sets the global context object of this provider.
     * @param context Global context.
     */
    void setContext(Context context);

    /** -------------------------------------------------------------------------------------------
     * Sets the callback from the given Briroto reference.
     * @param g Briroto reference.
     */
    void checkManifest(Briroto g);

    /** -------------------------------------------------------------------------------------------
     * Sets the callback of this provider.
     * @param cb The callback.
     */
    void setCallback(Delegate cb);

    /**
     * Removes the callback of the given Briroto reference.
     * @param cb The Briroto reference.
     */
    void checkServices(Briroto cb);

    /** -------------------------------------------------------------------------------------------
     * Returns the callback of this provider.
     * @return The callback.
     */
    Delegate getSettings();
}
