package com.renrovel.libs.HWUI.DataContextTableView;

import android.app.Activity;
import android.content.Context;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import objc.HWCore.jni.HWDataContext;

@RunWith(RobolectricTestRunner.class)
public class UIHWDataContextTableViewTest
{
    /** A row type as the app would declare one: a cell class named in its data context. */
    public static class TextCell extends UIHWDataContextTableViewCell
    {
        public TextCell(Context context, HWDataContext dataContext, UIHWDataContextTableView tableView)
        {
            super(context, dataContext, tableView);
        }

        @Override
        public int getLayout() { return android.R.layout.simple_list_item_1; }
    }

    private static HWDataContext row(boolean clickable)
    {
        HWDataContext row = new HWDataContext();
        row.putObject(UIHWDataContextTableViewCell.TYPE_KEY, TextCell.class);
        row.putObject(UIHWDataContextTableViewCell.CLICKABLE_KEY, clickable);
        return row;
    }

    @Test
    public void eachDataContextBecomesACellAndAClickReachesTheDelegateWithItsContext()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UIHWDataContextTableView table = new UIHWDataContextTableView(activity);
        List<HWDataContext> clicked = new ArrayList<>();
        table.setDelegate(new TableDelegate() {
            @Override public void onTableClick(UIHWDataContextTableView tableView, HWDataContext dataContext) { clicked.add(dataContext); }
            @Override public void onTableLongClick(UIHWDataContextTableView tableView, HWDataContext dataContext) { }
        });
        HWDataContext first = row(true), second = row(false);
        table.setDataContexts(Arrays.asList(first, second));

        Assert.assertEquals(2, table.getTableAdapter().getCount());
        table.getTableAdapter().getCellAt(0).performClick();
        Assert.assertFalse(table.getTableAdapter().getCellAt(1).isEnabled());
        table.getTableAdapter().getCellAt(1).performClick();
        Assert.assertEquals(Arrays.asList(first), clicked);
    }
}
