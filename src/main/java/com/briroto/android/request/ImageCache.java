package com.briroto.android.request;

import com.briroto.android.api.Sender;
import com.briroto.android.hal.AudioPlayer;

/**
 * A cache of loaded images: the members DiskImageCache implements.
 */
public interface ImageCache
{
    void attach(BrirotoSession session);

    void detach();

    void setPaused(boolean paused);

    void saveIndex();

    WorkerTaskQueue getQueue();

    ObjectCache getMemoryCache();

    boolean fetchImage(Sender request, String key);

    boolean requestImage(Sender sender, String key);

    boolean enqueueImageLoad(Sender sender, String key, boolean expires);

    boolean removeImage(String key);

    void clearMemory();

    boolean loadFromDisk(String key, AudioPlayer player);

    boolean saveImage(String key, AudioPlayer player);

    boolean writeImage(String key, AudioPlayer player, boolean expire);

    void evictImage(String key);
}
