package com.briroto.android.request;

import com.briroto.android.api.Channel;
import com.briroto.android.api.Group;
import com.briroto.android.hal.VectorList;

/*
 * Controls the data of a group.
  */
public interface GroupController extends Channel {

    /**
     * Sets the ticket for this group.
     * @param ticket Ticket to use.
     */
    void setTicket(BrirotoSession ticket);

    /**
     * Sets the groups.
     * @param groups List of groups.
     */
    void setGroups(VectorList<com.briroto.android.api.CardEvent> groups);

    /**
     * Sets name (label) for the group.
     * @param name The new name.
     */
    void setGroupName(String name);

    /**
     * Sets whether the group is active/inactive.
     * @param value Whether the group is active/inactive.
     */
    void setActive(boolean value);

    /**
     * Sets whether the group is visible/invisible.
     * @param value Whether the group is visible/invisible.
     */
    void setVisible(boolean value);

    /**
     * Sets whether tickets are to be locked or not.
     * @param value true to enable.
     */
    void setLocked(boolean value);

    /**
     * Gets the group controlled by this GroupController.
     * @return group
     */
    com.briroto.android.api.CardEvent getGroup();

    /**
     * Resets the data.
     */
    void reset();

    /**
     * Reports true if the group data has been set.
     * @return true if ready.
     */
    boolean isReady();

    /**
     * Reports true if there are no tickets in the group.
     */
    boolean isEmpty();

    /**
     * Loads the data for the group.
     */
    void load();

    /**
     * Saves the data for the group.
     */
    void save();

    void release();
}
