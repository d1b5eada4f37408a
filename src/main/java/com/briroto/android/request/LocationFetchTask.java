package com.briroto.android.request;

import com.briroto.android.core.Builder;
import com.briroto.android.hal.AudioPlayer;
import com.briroto.android.hal.Concurrency;

/**
 * Asynchronous task that obtains a player for a permission model, optionally from the permission
 * set, and reports the result on completion.
 */
class LocationFetchTask extends BaseLocationTask
{
    public static final long TIMEOUT = 30;

    public LocationFetchTask(BrirotoSession session, PermissionModel model)
    {
        this.session = session;
        this.model = model;
        this.id = model.getId();
        this.permissions = this.session.getPermissionSet();
        this.sink = this.session.getChainedActionSink();

        // Bit 1 marks a forced reload, bit 2 keeps the result in the permission set
        int flags = model.getFlags();
        forced = (flags & 1) != 0;
        persist = (flags & 2) != 0;
        this.reload = false;
    }

    @Override
    public boolean isAsync()
    {
        return true;
    }

    @Override
    public void execute()
    {
        // Waits TIMEOUT before doing any work.
        Concurrency.sleep(TIMEOUT);
        if (persist) {
            AudioPlayer p = (AudioPlayer) Builder.create();
            // A stored entry is used before any fetch; when found, nothing is requested over the
            // network.
            if (permissions.restore(id, p)) {
                if (forced) {
                   this.reload = true;
                }
                audio = p;
                return;
            }
        }

        // Reached when persistence is off or nothing was stored; a null fetch result leaves audio
        // null, which onComplete reports as a failure.
        Request request = ParsedUrl.parse(id);
        AudioPlayer p = (AudioPlayer) sink.fetch(request);
        if (p != null) {
            if (forced) {
                this.reload = true;
            }
            if (persist) {
                permissions.save(id, p);
            }
            audio = p;
        }
    }

    @Override
    public void onComplete()
    {
        super.onComplete();

        // Results are dropped when the session is no longer started, so a stopped session gets no
        // events.
        if (session.isStarted()) {
            if (audio != null) {
                model.setPlayer(audio);
                model.setStatus(2);
                model.dispatchEvents(session, 7, 1, model);
                // The memory cache is only filled for forced reloads.
                if (reload) {
                    permissions.getMemoryCache().put(id, audio);
                }
            } else {
                model.setStatus(3);
                model.dispatchEvents(session, 7, 1, model);
            }
        }
    }

    @Override
    public void onAbort()
    {
        super.onAbort();

        // An aborted fetch is marked with the same failure status as a missing result.
        model.setStatus(3);
    }

    private PermissionModel model;
    private PermissionSet permissions;
    private ChainedActionSink sink;
    private BrirotoSession session;
    private AudioPlayer audio;
    private String id;
    private boolean forced;
    private boolean persist;
    private boolean reload;
}
