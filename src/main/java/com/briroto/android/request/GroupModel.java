package com.briroto.android.request;

import com.briroto.android.api.Group;
import com.briroto.android.core.Resettable;
import com.briroto.android.hal.VectorList;

/**
 * A resettable Group whose members can be added, replaced, updated or removed one at a time, or
 * set as a whole list.
 */
public interface GroupModel extends Resettable, Group
{
    void setState(int state);

    void setSession(BrirotoSession session);

    void addMember(GroupMemberSink member);

    void replaceMember(GroupMemberSink oldMember, GroupMemberSink newMember);

    void updateMember(GroupMemberSink member, String value);

    void setMembers(VectorList<GroupMemberSink> members);

    void setType(int type);

    void removeMember(GroupMemberSink member);

    void setId(String id);

    void setCount(int count);

    void setName(String name);

    void setTime(long time);

    void setUrl(String url);

    BrirotoSession getSession();

    String getId();

    long getTime();

    void clear();
}
