package com.renrovel.cast.BLL;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;

import com.renrovel.cast.Controllers.HCApplication;

import java.util.ArrayList;
import java.util.List;

import objc.HWCore.jni.HWError;
import objc.HWCore.jni.HWObserverHelper;
import objc.HWGeoCore.jni.HWGeoLocator;
import objc.HWGo.Offline.jni.HWOfflineSourceLoader;

/**
 * Keeps the offline map of where the car is loaded: when the car has moved, the regions at its
 * location that are missing or old are loaded through the splash's HWOfflineSourceLoader, and the
 * listeners hear the progress. HCApplication binds it (bindMapSourceLoader).
 */
public class HCMapSourceLoaderService extends Service {

    /** Distance from the last load beyond which the regions are checked again. */
    private static final float MOVE_METERS = 10000;

    public interface LoaderListener {
        void onProgress(float progress);

        /** The end of a load, as the loader's completions report it: its error, or null once loaded. */
        void onError(HWError error);
    }

    public class LocalBinder extends Binder {
        public HCMapSourceLoaderService getService() {
            return HCMapSourceLoaderService.this;
        }
    }

    private final List<LoaderListener> listeners = new ArrayList<>();
    private Location loadedAt;
    private boolean loaded;
    private boolean loading;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public void addListener(LoaderListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(LoaderListener listener) {
        listeners.remove(listener);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadSourcesIfMoved() {
        HWOfflineSourceLoader loader = (HWOfflineSourceLoader) HCApplication.instance.getDataContext().get(HWOfflineSourceLoader.CommonDataContextKey);
        HWGeoLocator locator = (HWGeoLocator) HCApplication.instance.getDataContext().get(HWGeoLocator.CommonDataContextKeyGeoLocator);
        Location location = locator != null ? locator.getCurrentLocation() : null;
        if (loader == null || location == null || loading || loadedAt != null && loadedAt.distanceTo(location) < MOVE_METERS)
            return;
        loading = true;
        loader.findGeoRegionsAt(location, (regions, error) -> {
            if (error != null) {
                finish(null, error);
                return;
            }
            loader.checkRegionsNeedUpdate(regions, (stale, checkError) -> {
                if (checkError != null || stale.isEmpty()) {
                    finish(checkError == null ? location : null, checkError);
                    return;
                }
                HWObserverHelper.getInstance().startNotify(this, HWOfflineSourceLoader.ObservingKeyProgress, loader, () -> {
                    for (LoaderListener listener : new ArrayList<>(listeners))
                        listener.onProgress((float) loader.getProgress());
                });
                loader.loadRegions(stale, loadError -> {
                    HWObserverHelper.getInstance().stopNotify(this);
                    finish(loadError == null ? location : null, loadError);
                });
            });
        });
    }

    private void finish(Location location, HWError error) {
        loading = false;
        if (error == null) {
            loadedAt = location;
            loaded = true;
        }
        for (LoaderListener listener : new ArrayList<>(listeners))
            listener.onError(error);
    }
}
