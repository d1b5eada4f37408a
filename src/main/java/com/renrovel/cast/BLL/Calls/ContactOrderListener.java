package com.renrovel.cast.BLL.Calls;

/**
 * Receives the view id and option id whenever a selection changes.
 */
public interface ContactOrderListener {
    public void onSelectionChanged(int viewId, int optionId);
}
