package com.elvorio.sdk.core.ecoindex;

/**
 * Very basic interface to get notification about eco index estimate value.
 */
public interface EcoIndexListener {
    /**
     * Fired when new eco index estimate is available.
     * @param newValue new eco index estimate.
     */
    void onIndexChanged(float newValue);

    /**
     * Shared do-nothing listener, used as the default whenever no listener is given.
     */
    public static final EcoIndexListener NO_OP = new EcoIndexListener() {
        @Override
        public void onIndexChanged(float newValue) {
        }
    };
}
