/*
 * Loads an AudioPlayer for a PermissionModel's URL on the scheduler and reports the outcome back
 * to the model. execute sleeps first, then tries the ImageCache disk copy when persistence is on.
 * On a miss, it parses the URL and fetches through the ChainedActionSink, saving a fetched result
 * to disk when persisting. deliver sets the model's image and type 2 on success or type 3 on
 * failure, then dispatches event 7; cancel sets type 3 without an event.
 */
package com.briroto.android.request;

import com.briroto.android.hal.AudioPlayer;
import com.briroto.android.hal.Platform;
import com.briroto.android.hal.HalFactory;

class LocationFetchTask extends BaseLocationTask
{
    public static final long TIMEOUT = 30;

    public LocationFetchTask(BrirotoSession session, PermissionModel model)
    {
        this.session = session;
        this.model = model;
        this.id = model.getUrl();
        this.permissions = this.session.getImageCache();
        this.sink = this.session.getClockSource();

        // Bit 1 marks a forced reload, bit 2 keeps the result in the permission set
        int flags = model.getPriority();
        // For example, priority 3 sets both forced and persist, and priority 1 sets only forced.
        forced = (flags & 1) != 0;
        persist = (flags & 2) != 0;
        this.reload = false;
    }

    @Override
    public boolean runsOnScheduler()
    {
        return true;
    }

    @Override
    public void execute()
    {
        Platform.sleep(TIMEOUT);
        if (persist) {
            AudioPlayer p = (AudioPlayer) HalFactory.createImage((android.graphics.Bitmap) null);
            // A disk hit returns early, so no network fetch is made for it.
            if (permissions.loadFromDisk(id, p)) {
                if (forced) {
                   this.reload = true;
                }
                audio = p;
                return;
            }
        }

        // Reached when persistence is off or nothing was stored; a null fetch result leaves audio
        // null, which deliver reports as a failure.
        com.briroto.android.api.Request request = ParsedUrl.parse(id);
        AudioPlayer p = (AudioPlayer) sink.getIdentity((ActionTarget) request);
        if (p != null) {
            if (forced) {
                this.reload = true;
            }
            if (persist) {
                permissions.saveImage(id, p);
            }
            audio = p;
        }
    }

    @Override
    public void deliver()
    {
        super.deliver();

        // Once the session has stopped, the model is left untouched and no event is sent.
        if (session.isStarted()) {
            if (audio != null) {
                model.setImage(audio);
                model.setType(2);
                model.dispatchEvent(session, 7, 1, model);
                // reload is only true when forced was set and a player was obtained. It then also
                // places the player in the memory cache under the URL.
                if (reload) {
                    permissions.getMemoryCache().put(id, audio);
                }
            } else {
                model.setType(3);
                model.dispatchEvent(session, 7, 1, model);
            }
        }
    }

    @Override
    public void cancel()
    {
        super.cancel();

        // This matches the failure type set in deliver, but no event is dispatched here.
        model.setType(3);
    }

    private PermissionModel model;
    private ImageCache permissions;
    private ChainedActionSink sink;
    private BrirotoSession session;
    private AudioPlayer audio;
    private String id;
    private boolean forced;
    private boolean persist;
    private boolean reload;
}
