/*
 * Declares start, stop, enabled and active queries, session binding and two option flags beside
 * per-player calls keyed by briroto id; announce takes the id, a player and the text to announce.
 */
package com.briroto.android.request;

import com.briroto.android.api.EventListener;
import com.briroto.android.hal.AudioPlayer;

/**
 * Listens for events and plays announcements through audio players, keyed by briroto id.
 */
public interface CardView extends EventListener
{
    public boolean addPlayer(AudioPlayer player);
    public boolean startPlayer(AudioPlayer player, String brirotoId);
    public boolean stopPlayer(AudioPlayer player, String brirotoId);
    public void announce(String brirotoId, AudioPlayer player, String announce);
    public void start();
    public void stop();
    public boolean isEnabled();
    public boolean isActive();
    public void setSession(BrirotoSession session);
    public void setOptions(boolean isNew, boolean announceExpiration);
}
