/*
 * Callbacks a cell uses to report a click or long click, with its data context, to its table.
 */
package com.renrovel.libs.HWUI.DataContextTableView;

import objc.HWCore.jni.HWDataContext;

public interface CellEventListener {
    public void onCellClick(UIHWDataContextTableViewCell cell, HWDataContext dataContext);

    public void onCellLongClick(UIHWDataContextTableViewCell cell, HWDataContext dataContext);
}
