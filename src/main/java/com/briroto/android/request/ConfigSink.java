/*
 * Persistent app configuration. load and save bracket a key/value store, and the interface also
 * holds account credentials, server address, API key, device id, timing values, poll, post and
 * retry rates, and feature toggles. Named documents are read and written per folder through a
 * ContextHolder, and setSession binds it to a session.
 */
package com.briroto.android.request;

import com.briroto.android.api.Config;
import com.briroto.android.core.Node;
import com.briroto.android.core.Collection2;
import com.briroto.android.hal.ContextHolder;

public interface ConfigSink extends Config
{
    /**
     * Each isXEnabled getter in this block has a setXEnabled counterpart further down.
     */
    boolean isLocationEnabled();

    boolean isSpeedEnabled();

    boolean isAddressEnabled();

    boolean isAccuracyEnabled();

    boolean isHeadingEnabled();

    boolean isAltitudeEnabled();

    void save();

    boolean isDebugEnabled();

    Node getAccounts();

    Node getLinkedAccounts();

    /**
     * load, save, flush and clear act on the whole store; hasValue, getValue, setValue, setTime
     * and removeValue act on one key.
     */
    void load();

    String getServerUrl();

    void clear();

    Collection2<String> getServers();

    Node getSettings();

    String getApiKey();

    long getLastSyncTime();

    long getLastLaunchTime();

    String getDeviceId();

    long getInstallTime();

    long getExpireTime();

    boolean isTrafficEnabled();

    boolean isSoundEnabled();

    boolean isVibrateEnabled();

    boolean isBatteryEnabled();

    boolean isAutoStartEnabled();

    Node readDocument(ContextHolder context, String folder, String name);

    void setSession(BrirotoSession session);

    void writeDocument(ContextHolder context, String folder, String name, String content);

    void removeValue(String key);

    void setTime(String key, long time);

    void setValue(String key, String value);

    /**
     * setAccount takes all four login fields at once; setCredentials, setServerUrl, setApiKey,
     * setUserName and setPassword set them separately.
     */
    void setAccount(String userName, String password, String server, String apiKey);

    boolean isLoggedIn();

    boolean isRegistered();

    Node getAccount(String id);

    /**
     * Post rate and retry limit have setters only; poll rate has both setPollRate and getPollRate.
     */
    void setPostRate(int rate);

    void setCredentials(String userName, String password);

    void setPollRate(int rate);

    void setSettings(Node settings);

    void setServerUrl(String url);

    void setRetryLimit(int limit);

    void setLastSyncTime(long time);

    boolean hasValue(String key);

    String getValue(String key);

    void setLastLaunchTime(long time);

    void setApiKey(String key);

    void setDeviceId(String id);

    void setVersion(String version);

    void setUserName(String userName);

    void setPassword(String password);

    void setLocationEnabled(boolean enabled);

    void setSpeedEnabled(boolean enabled);

    void setAddressEnabled(boolean enabled);

    void setAccuracyEnabled(boolean enabled);

    void setHeadingEnabled(boolean enabled);

    void setAltitudeEnabled(boolean enabled);

    void setDebugEnabled(boolean enabled);

    void setTrafficEnabled(boolean enabled);

    void setSoundEnabled(boolean enabled);

    void setVibrateEnabled(boolean enabled);

    void setBatteryEnabled(boolean enabled);

    void setAutoStartEnabled(boolean enabled);

    void resetAccounts();

    String getVersion();

    void flush();

    boolean isFirstRun();

    boolean isUpgraded();

    int getPollRate();
}
