/*
 * Keeps a session's groups. Add and remove calls change them, three per-group callbacks report
 * changes, updates and removals, and start and stop bracket its activity.
 */
package com.briroto.android.request;

import com.briroto.android.api.GroupManager;

public interface GroupManagerSink extends GroupManager
{
    void setSession(BrirotoSession session);

    void addGroup(GroupModel group);

    void addParticipant(GroupModel group, ParticipantSink participant);

    void removeGroup(GroupModel group);

    void onGroupChanged(GroupModel group);

    void onGroupUpdated(GroupModel group);

    void onGroupRemoved(GroupModel group);

    void start();

    void stop();
}
