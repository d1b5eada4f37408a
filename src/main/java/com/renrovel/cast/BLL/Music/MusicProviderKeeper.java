package com.renrovel.cast.BLL.Music;

import com.renrovel.cast.BLL.AnalyticsTracker;

import java.util.LinkedHashMap;
import java.util.Map;

import objc.HWSettings.jni.HWSettings;

/**
 * Holds the music sources by key and which one is current; the current source is kept in the
 * settings ("SettingsKeyMusicSource"), which the splash clears on every start.
 */
public class MusicProviderKeeper {

    private static final String SOURCE_KEY = "SettingsKeyMusicSource";

    private final HWSettings settings;
    private final AnalyticsTracker analytics;
    private final Map<String, MusicProvider> providers = new LinkedHashMap<>();

    public MusicProviderKeeper(HWSettings settings, AnalyticsTracker analytics) {
        this.settings = settings;
        this.analytics = analytics;
    }

    public void register(MusicProvider provider) {
        providers.put(provider.getKey(), provider);
    }

    public MusicProvider getProvider(String key) {
        return providers.get(key);
    }

    /** Null until a source is chosen. */
    public MusicProvider getCurrentProvider() {
        return providers.get(settings.getString(SOURCE_KEY));
    }

    public void setCurrentSource(String key) {
        settings.setString(SOURCE_KEY, key);
    }

    public void pauseAll() {
        for (MusicProvider provider : providers.values()) {
            provider.pause();
        }
    }
}
