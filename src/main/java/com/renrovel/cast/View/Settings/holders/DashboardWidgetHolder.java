/*
 * Builds a horizontal strip of nine dashboard widget tiles from settings records and lets the user
 * toggle and reorder them. bind reads each widget's on/off record and stored slot, then fills a
 * fixed nine-entry list. Placeholders fill any slot no widget claims. A tap, detected by the
 * tile's touch listener, flips the widget's boolean record through the click listener and
 * refreshes the adapter. A long-press drag goes through ItemTouchHelper and TouchMoveCallback to
 * the adapter, which reorders its list and rewrites every widget's position record on each step.
 * The holder and adapter share the same WidgetItem objects, so a flag flipped in one is seen by
 * the other.
 */
package com.renrovel.cast.View.Settings.holders;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.android.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import objc.HWProperty.jni.HWPropertyRecord;
import objc.HWSettings.jni.HWSettings;

public class DashboardWidgetHolder extends SettingHolder
{

    public DashboardWidgetHolder(View view)
    {
        super(view);
    }

    /**
     * On/off records for each widget. landmeterRecord stays null when the map has no landmeter
     * key, and every use of it checks for null; the other keys are read without a check.
     */
    private HWPropertyRecord arcSpeedometerRecord, numericSpeedometerRecord, timeRecord, tripRecord, fuelRecord, landmeterRecord,
            shareRecord, blackViewRecord;

    private Context context;
    private HWSettings settings;
    /**
     * The click listener reads this field when a click happens, so it only has to be assigned by
     * the end of bind.
     */
    private DashboardAdapter adapter;

    /**
     * These drawable ids also serve as widget identities. The click listener and
     * updateSettingPosition both dispatch on iconRes, so each constant must be distinct and must
     * not be 0, the placeholder icon.
     */
    private static final int
    ARC_SPEEDOMETER_ICON = R.drawable.dashboard_arc_speedometer_widget_icon,
    NUMERIC_SPEEDOMETER_ICON = R.drawable.dashboard_numeric_speedometer_widget_icon,
    SHARE_ICON = R.drawable.dashboard_share_widget_icon,
    TIME_ICON = R.drawable.dashboard_time_widget_icon,
    TRIP_INFO_ICON = R.drawable.dashboard_trip_info_widget_icon,
    FUEL_ICON = R.drawable.dashboard_fuel_settings_widget,
    HUD_ICON = R.drawable.hud,
    BLACK_VIEW_ICON = R.drawable.settings_black_view,
    LANDMETER_ICON = R.drawable.dashboard_landmeter_settings_widget;

    RecyclerView recyclerView;

    private ItemClickListener itemClickListener;

    private boolean initialized = false;

    @Override
    public void bind(Map map)
    {
        arcSpeedometerRecord = (HWPropertyRecord) map.get("SettingsKeyDashboardWidgetArcSpeedometer");
        numericSpeedometerRecord = (HWPropertyRecord) map.get("SettingsKeyDashboardWidgetNumericSpeedometer");
        timeRecord = (HWPropertyRecord) map.get("SettingsKeyDashboardWidgetTime");
        tripRecord = (HWPropertyRecord) map.get("SettingsKeyDashboardWidgetTrip");
        fuelRecord = (HWPropertyRecord) map.get("SettingskeyDashboardWidgetFuel");
        shareRecord = (HWPropertyRecord) map.get("SettingsKeyDashboardWidgetShare");
        blackViewRecord = (HWPropertyRecord) map.get("SettingsKeyDashboardBlackView");
        if (map.containsKey("SettingsKeyDashboardLandmeter"))
        {
            landmeterRecord = (HWPropertyRecord) map.get("SettingsKeyDashboardLandmeter");
        }

        settings = (HWSettings) map.get("Settings");
        context = (Context) map.get("context");

        // Initialize Items
        final List<WidgetItem> items = new ArrayList<>(map.size());
        // Nine placeholders with iconRes 0 give every slot an entry, so the set calls below can
        // replace by index. Stored positions must lie in 0..8, or set throws
        // IndexOutOfBoundsException. A placeholder matches no icon branch, so tapping it does
        // nothing and moving it writes no record.
        for ( int i = 0; i < 9; i++ )
        {
            WidgetItem widgetItem = new WidgetItem(0, numericSpeedometerRecord.getBooleanValue(), true, context, "");
            items.add(widgetItem);
        }

        // Read the stored position of each widget

        int arcSpeedometerPosition, numericSpeedometerPosition, sharePosition, timePosition, tripPosition, fuelPosition, landmeterPosition, gLViewPosition, blackScreenPosition;

        arcSpeedometerPosition = settings.getPropertyRecord("SettingsKeyDashboardWidgetArcSpeedometer_Position").getIntValue();
        numericSpeedometerPosition = settings.getPropertyRecord("SettingsKeyDashboardWidgetNumericSpeedometer_Position").getIntValue();
        sharePosition = settings.getPropertyRecord("SettingsKeyDashboardWidgetShare_Position").getIntValue();
        timePosition = settings.getPropertyRecord("SettingsKeyDashboardWidgetTime_Position").getIntValue();
        tripPosition = settings.getPropertyRecord("SettingsKeyDashboardWidgetTrip_Position").getIntValue();
        fuelPosition = settings.getPropertyRecord("SettingskeyDashboardWidgetFuel_Position").getIntValue();
        // The landmeter position is read even when landmeterRecord is absent, so this position
        // record must exist in settings either way.
        landmeterPosition = settings.getPropertyRecord("SettingsKeyDashboardLandmeter_Position").getIntValue();
        gLViewPosition = settings.getPropertyRecord("SettingsKeyDashboardGlView_Position").getIntValue();
        blackScreenPosition = settings.getPropertyRecord("SettingsKeyDashboardBlackScreen_Position").getIntValue();

        // Each widget replaces whatever sits at its stored slot, in this order. If two positions
        // coincide the later set wins. For example, if fuel and HUD both store 4, HUD ends up at
        // 4, fuel is not shown and a placeholder keeps fuel's old slot. Landmeter is placed last,
        // so it wins any clash.
        items.set(arcSpeedometerPosition, new WidgetItem(ARC_SPEEDOMETER_ICON, arcSpeedometerRecord.getBooleanValue(), true, context, "arcSpeedometerPosition"));
        items.set(numericSpeedometerPosition, new WidgetItem(NUMERIC_SPEEDOMETER_ICON, numericSpeedometerRecord.getBooleanValue(), true, context, "numericSpeedometerPosition"));
        items.set(sharePosition, new WidgetItem(SHARE_ICON, shareRecord.getBooleanValue(), true, context, "sharePosition"));
        items.set(timePosition, new WidgetItem(TIME_ICON, timeRecord.getBooleanValue(), true, context, "timePosition"));
        items.set(tripPosition, new WidgetItem(TRIP_INFO_ICON, tripRecord.getBooleanValue(), true, context, "tripPosition"));
        items.set(fuelPosition, new WidgetItem(FUEL_ICON, fuelRecord.getBooleanValue(), true, context, "fuelPosition"));
        // The HUD tile is always selected and enabled. The click listener has no branch for
        // HUD_ICON, so a tap on it returns without touching any record.
        items.set(gLViewPosition, new WidgetItem(HUD_ICON, true, true, context, "glPosition"));
        // The black view tile is marked unavailable whenever the landmeter record is missing, the
        // same condition that disables the landmeter tile.
        items.set(blackScreenPosition, new WidgetItem(BLACK_VIEW_ICON, blackViewRecord.getBooleanValue(), landmeterRecord != null, context, "blackScreenPosition"));
        items.set(landmeterPosition, new WidgetItem(LANDMETER_ICON, landmeterRecord != null && landmeterRecord.getBooleanValue(), landmeterRecord != null, context, "landmeterPosition"));

        // Each branch stores the negation of the tile's current flag, and only afterwards is the
        // flag flipped, so record and tile end up equal. For example, a tile with selected true
        // writes false, then becomes false. An unknown icon such as HUD or a placeholder returns
        // early, skipping the reset and the refresh.
        itemClickListener = item ->
        {
            if (item.iconRes == ARC_SPEEDOMETER_ICON) { arcSpeedometerRecord.setBooleanValue(!item.selected); }
            else if (item.iconRes == NUMERIC_SPEEDOMETER_ICON) { numericSpeedometerRecord.setBooleanValue(!item.selected); }
            else if (item.iconRes == TIME_ICON) { timeRecord.setBooleanValue(!item.selected); }
            else if (item.iconRes == TRIP_INFO_ICON) { tripRecord.setBooleanValue(!item.selected); }
            else if (item.iconRes == FUEL_ICON) { fuelRecord.setBooleanValue(!item.selected); }
            else if (item.iconRes == LANDMETER_ICON) { if(landmeterRecord != null) landmeterRecord.setBooleanValue(!item.selected); }
            else if (item.iconRes == SHARE_ICON) { shareRecord.setBooleanValue(!item.selected); }
            else if (item.iconRes == BLACK_VIEW_ICON) { blackViewRecord.setBooleanValue(!item.selected); }
            else return;

            item.selected = !item.selected;

            // Any toggle resets the stored dashboard position to 0.
            settings.getPropertyRecord("SettingsKeyDashboardPosition").setIntValue(0);

            // The adapter holds the same WidgetItem objects in its own list, so a full refresh
            // shows the flipped flag.
            adapter.notifyDataSetChanged();
        };

        recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(HCApplication.appContext, LinearLayoutManager.HORIZONTAL, false));

        // The adapter copies the list into its own ArrayList. Later reorders change only the
        // adapter's list, not items.
        adapter = new DashboardAdapter(items, itemClickListener, settings);
        recyclerView.setAdapter(adapter);

        // The adapter is passed as the callback's ItemMoveListener.
        TouchMoveCallback callback = new TouchMoveCallback(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView );
    }

    private interface ItemMoveListener {
        boolean onItemMove(int fromPosition, int toPosition);
    }

    /**
     * Tracks one drag gesture: the source slot of its first step and the target of its latest
     * step. Both are reset to -1 when the drag ends.
     */
    private class TouchMoveCallback extends ItemTouchHelper.Callback
    {
        int fromPosition = -1;
        int toPosition = -1;

        private final ItemMoveListener moveListener;

        public TouchMoveCallback(final ItemMoveListener moveListener) {
            this.moveListener = moveListener;
        }

        @Override
        public boolean isLongPressDragEnabled()
        {
            return true;
        }

        @Override
        public boolean isItemViewSwipeEnabled() { return false; }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Tiles can be dragged left or right only. A swipe value of 0 disables swiping.
            return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPos = viewHolder.getAdapterPosition();
            int toPos = target.getAdapterPosition();

            // Only the first onMove of a drag sets fromPosition; later steps update only
            // toPosition. For example, dragging 1→2→3 leaves from=1 and to=3.
            if(fromPosition == -1)
            {
                fromPosition = fromPos;
            }
            toPosition = toPos;

            // The list is reordered, the strip told of the move and positions saved on every step
            // of the drag.
            adapter.onItemMove(fromPos, toPos);
            return true;
        }

        /**
         * Refreshes every tile from the adapter's already reordered list.
         */
        private void notifyMove(final int fromPosition, final int toPosition)
        {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) { }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
        {
            super.clearView(recyclerView, viewHolder);
            // At drag end the strip, whose list onMove has already reordered step by step, is
            // refreshed once; a drag ending where it started is skipped.
            if(fromPosition != -1 && toPosition != -1 && fromPosition != toPosition)
            {
                notifyMove(fromPosition, toPosition);
            }
            toPosition = -1;
            fromPosition = -1;
        }
    }

    /**
     * One tile's state. selected mirrors its boolean record, enabled controls the unavailable
     * overlay, and iconRes is both the image and the widget's identity.
     */
    private static class WidgetItem
    {
        public int iconRes = 0;
        public boolean selected = false;
        private boolean enabled = true;
        public Context context;
        public String label;

        public WidgetItem(int iconRes) { this.iconRes = iconRes; }

        public WidgetItem(int iconRes, boolean selected, boolean enabled, Context context, String label)
        {
            this.context = context;
            this.iconRes = iconRes;
            this.selected = selected;
            this.enabled = enabled;
            this.label = label;
        }

        public boolean isEnabled()
        {
            return enabled;
        }

        /**
         * Equality and hash use iconRes alone, so all placeholders compare equal to each other.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (o == null || getClass() != o.getClass())
            {
                return false;
            }
            WidgetItem item = (WidgetItem) o;
            return iconRes == item.iconRes;
        }

        @Override
        public int hashCode() { return iconRes; }
    }

    private interface ItemClickListener
    {
        void onItemClick(final WidgetItem item);
    }

    /**
     * Owns the displayed order of the tiles and writes that order back to the position records as
     * the user drags.
     */
    private static class DashboardAdapter extends RecyclerView.Adapter<WidgetItemViewHolder> implements ItemMoveListener
    {
        private final List<WidgetItem> items = new ArrayList<>();
        private final ItemClickListener clickListener;

        private final HWSettings settings;

        public DashboardAdapter(final  List<WidgetItem> items, final com.renrovel.cast.View.Settings.holders.DashboardWidgetHolder.ItemClickListener clickListener, final HWSettings settings) {
            this.items.addAll(items);
            this.clickListener = clickListener;
            this.settings = settings;
        }

        @Override
        public com.renrovel.cast.View.Settings.holders.DashboardWidgetHolder.WidgetItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.holder_dashboard_item_layout, parent, false);
            return new com.renrovel.cast.View.Settings.holders.DashboardWidgetHolder.WidgetItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(com.renrovel.cast.View.Settings.holders.DashboardWidgetHolder.WidgetItemViewHolder holder, int position) {
            holder.bind(items.get(position), clickListener);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition)
        {
            moveItem(fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        /**
         * Remove-then-insert shifts the items in between. For example, moving 0→2 in [A,B,C] gives
         * [B,C] then [B,C,A].
         */
        private void moveItem(int fromPosition, int toPosition)
        {
            WidgetItem widgetItem = items.get(fromPosition);
            items.remove(fromPosition);
            items.add(toPosition, widgetItem);

            // Every item's position record is rewritten with its current index, not just the two
            // that moved. In the example above, B=0, C=1 and A=2.
            for ( int i = 0; i < items.size(); i++ )
            {
                WidgetItem itemAtPosition = items.get(i);
                updateSettingPosition(itemAtPosition, i);
            }
        }

        /**
         * Maps a tile's icon to the same position keys bind reads, so the next bind rebuilds this
         * order.
         */
        private void updateSettingPosition(final WidgetItem item, final int position)
        {
            HWPropertyRecord record = null;
            if (item.iconRes == ARC_SPEEDOMETER_ICON) { record = settings.getPropertyRecord("SettingsKeyDashboardWidgetArcSpeedometer_Position"); }
            else if (item.iconRes == NUMERIC_SPEEDOMETER_ICON) { record = settings.getPropertyRecord("SettingsKeyDashboardWidgetNumericSpeedometer_Position"); }
            else if (item.iconRes == TIME_ICON) { record = settings.getPropertyRecord("SettingsKeyDashboardWidgetTime_Position"); }
            else if (item.iconRes == TRIP_INFO_ICON) { record = settings.getPropertyRecord("SettingsKeyDashboardWidgetTrip_Position"); }
            else if (item.iconRes == FUEL_ICON) { record = settings.getPropertyRecord("SettingskeyDashboardWidgetFuel_Position"); }
            else if (item.iconRes == LANDMETER_ICON) { record = settings.getPropertyRecord("SettingsKeyDashboardLandmeter_Position"); }
            else if (item.iconRes == SHARE_ICON) { record = settings.getPropertyRecord("SettingsKeyDashboardWidgetShare_Position"); }
            else if (item.iconRes == BLACK_VIEW_ICON) { record = settings.getPropertyRecord("SettingsKeyDashboardBlackScreen_Position"); }
            else if (item.iconRes == HUD_ICON) { record = settings.getPropertyRecord("SettingsKeyDashboardGlView_Position"); }

            // Placeholders match no icon, get no record and are skipped.
            if(record == null) return;
            record.setIntValue(position);
        }
    }

    /**
     * Renders one tile and turns short presses into clicks. Long presses are left to
     * ItemTouchHelper's drag.
     */
    private static class WidgetItemViewHolder extends RecyclerView.ViewHolder
    {
        private View availableStatus;
        public final ImageView imageView;
        public final RelativeLayout selectedLayout;

        public WidgetItemViewHolder(View itemView)
        {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(com.facebook.R.id.image);
            selectedLayout = (RelativeLayout) itemView.findViewById(R.id.selected_layout);
            availableStatus = itemView.findViewById(R.id.available_status);
        }

        /**
         * Replaced on each bind, so a recycled holder reports clicks to the listener from its
         * latest bind.
         */
        private ItemClickListener clickListener;

        public void bind(final WidgetItem item, final com.renrovel.cast.View.Settings.holders.DashboardWidgetHolder.ItemClickListener clickListener)
        {
            this.clickListener = clickListener;

            // A new touch listener is set on each bind, and its item is the one captured by that
            // bind.
            itemView.setOnTouchListener(new View.OnTouchListener() {
                private long downTime = 0;
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    // Returning true on ACTION_DOWN keeps later events of the gesture coming to
                    // this listener. ACTION_UP and all other actions return false.
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        downTime = event.getEventTime();
                    }
                    else if(event.getAction() == MotionEvent.ACTION_UP)
                    {
                        // A short press counts as a click
                        if( Math.abs(downTime - event.getEventTime()) < 500 )
                        {
                            WidgetItemViewHolder.this.clickListener.onItemClick(item);
                        }
                        downTime = 0;
                        return false;
                    }
                    else return false;

                    return true;
                }
            });

            // Converts a 201×133 dp tile to pixels by screen density. At density 2.0 this gives
            // 402×266 px; the cast truncates fractions.
            int widthPixel  = (int) (201 * HCApplication.instance.getBaseContext().getResources().getDisplayMetrics().density);
            int heightPixel = (int) (133 * HCApplication.instance.getBaseContext().getResources().getDisplayMetrics().density);
            Picasso.with(item.context).load(item.iconRes).resize(widthPixel, heightPixel).centerCrop().into(imageView);
            selectedLayout.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);

            if ( item.selected )
            {
                selectedLayout.setVisibility(View.VISIBLE);
                imageView.setBackgroundResource(R.drawable.selected_dashboard_border );
            }
            else
            {
                selectedLayout.setVisibility(View.INVISIBLE);
                imageView.setBackground(null);
            }

            // Disabled tiles show the available-status view; enabled ones remove it from layout
            // with GONE.
            if(!item.isEnabled())
            {
                availableStatus.setVisibility(View.VISIBLE);
            }
            else
            {
                availableStatus.setVisibility(View.GONE);
            }

            // The HUD tile never shows the selected overlay, even though it is always selected.
            if (item.iconRes == R.drawable.hud)
            {
                selectedLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @LayoutRes
    static public int getLayoutResId() {
        return R.layout.holder_dashboard_layout;
    }
}
