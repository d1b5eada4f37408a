package com.briroto.android.request;

import com.briroto.android.api.EventListener;
import com.briroto.android.hal.AudioPlayer;

/**
 * Drives the signed-in user's avatar: fetches it, and sends or stores it once the session can.
 */
public interface AvatarController extends EventListener
{
    void attach(BrirotoSession session);

    void detach();

    void refresh();

    boolean startFetch(AudioPlayer avatar);

    boolean updateTarget(AudioPlayer avatar, String userId);

    boolean sendAvatar(AudioPlayer avatar, String userId);

    boolean isBusy();

    boolean canRefresh();

    void finish(boolean error, boolean update);

    void onAuthResult(String accessToken, AudioPlayer avatar, String meta);
}
