package com.briroto.android.request;

/**
 * The ticket of an arrival or a group member, as the poster reads it to decide what to refresh.
 */
interface ItemTicket
{
    String getId();

    int getState();

    boolean isArrived();

    boolean isShared();
}
