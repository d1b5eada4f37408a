/*
 * Adapter over a list of ready-made cell views. The list is held by reference, so its owner
 * changes it and then calls notifyDataSetChanged. Each cell is its own row view, so getView
 * returns the same cell object for a position every time and ignores convertView.
 */
package com.renrovel.libs.HWUI.DataContextTableView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class TableCellAdapter extends BaseAdapter {

    private List<UIHWDataContextTableViewCell> cells;
    private Context context;

    public TableCellAdapter(Context context, List<UIHWDataContextTableViewCell> cells) {
        this.context = context;
        this.cells = cells;
    }

    private UIHWDataContextTableViewCell getCell(int position) {

        return (UIHWDataContextTableViewCell) getItem(position);
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    @Override
    public Object getItem(int position) {
        return cells.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCell(position).getView();
    }

    public UIHWDataContextTableViewCell getCellAt(int index) {
        return cells.get(index);
    }
}
