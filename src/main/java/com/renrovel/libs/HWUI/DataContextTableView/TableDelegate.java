/*
 * Receives clicks and long clicks from a table, with the data context of the row touched.
 */
package com.renrovel.libs.HWUI.DataContextTableView;

import objc.HWCore.jni.HWDataContext;

public interface TableDelegate {
    public void onTableClick(UIHWDataContextTableView tableView, HWDataContext dataContext);

    public void onTableLongClick(UIHWDataContextTableView tableView, HWDataContext dataContext);
}
