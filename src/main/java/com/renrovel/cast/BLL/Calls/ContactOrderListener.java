package com.renrovel.cast.BLL.Calls;

/**
 * Receives the old and new position whenever a favourite is moved.
 */
public interface ContactOrderListener {
    public void onOrderChanged(int fromIndex, int toIndex);
}
