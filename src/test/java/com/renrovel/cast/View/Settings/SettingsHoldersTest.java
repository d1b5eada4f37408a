package com.renrovel.cast.View.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.renrovel.cast.View.Settings.holders.DashboardWidgetHolder;
import com.renrovel.cast.View.Settings.holders.FuelCostHolder;
import com.renrovel.cast.View.Settings.holders.MeasureTypeHolder;
import com.renrovel.cast.View.Settings.holders.VehicleTypeHolder;
import com.renrovel.cast.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import objc.HWDatabase.jni.Databases;
import objc.HWGeoCore.jni.HWGeo;
import objc.HWSettings.jni.HWSettings;

/** Settings rows bound as SettingsController binds them write the setting the user picks. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHoldersTest
{
    private Activity activity;
    private FrameLayout parent;
    private HWSettings settings;

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
        settings = new HWSettings(1);
        settings.handleDatabase(Databases.open(1));
        settings.reloadSettings(() -> {});
    }

    private View inflate(int layout)
    {
        View view = LayoutInflater.from(activity).inflate(layout, parent, false);
        parent.addView(view);
        return view;
    }

    private HashMap<String, Object> property(String key)
    {
        HashMap<String, Object> params = new HashMap<>();
        params.put("property", settings.getPropertyRecord(key));
        return params;
    }

    @Test
    public void unitsAndVehicleRowsWriteTheTappedChoice()
    {
        View units = inflate(R.layout.holder_measure_type_layout);
        new MeasureTypeHolder(units).bind(property("SettingsKeyGeoDistanceUnits"));
        units.findViewById(R.id.mph_button).performClick();
        assertEquals(HWGeo.HWGeoDistanceSystemImperialWithFoots, settings.getPropertyRecord("SettingsKeyGeoDistanceUnits").getIntValue());
        units.findViewById(R.id.kmh_button).performClick();
        assertEquals(HWGeo.HWGeoDistanceSystemMetrical, settings.getPropertyRecord("SettingsKeyGeoDistanceUnits").getIntValue());

        View vehicle = inflate(R.layout.holder_vehicle_type_layout);
        settings.getPropertyRecord("SettingKeyVehicleType").setStringValue("SettingKeyVehicleTypeMini");
        new VehicleTypeHolder(vehicle).bind(property("SettingKeyVehicleType"));
        vehicle.findViewById(R.id.suv_imageView).performClick();
        assertEquals("SettingKeyVehicleTypeSUV", settings.getPropertyRecord("SettingKeyVehicleType").getStringValue());
    }

    @Test
    public void fuelCostRowInAutoShowsTheAutoPriceAndKeepsTheManualOne()
    {
        settings.getPropertyRecord("SettingsKeyFuelCost").setStringValue("SettingsKeyFuelCostManual");
        settings.getPropertyRecord("SettingsKeyFuelCostManualValue").setDoubleValue(1.64);
        HashMap<String, Object> params = property("SettingsKeyFuelCost");
        params.put("cost_value", settings.getPropertyRecord("SettingsKeyFuelCostManualValue"));
        params.put("auto_cost_value", 1.20);
        params.put("currency", "EUR");
        View row = inflate(R.layout.holder_fuel_cost_layout);
        new FuelCostHolder(row).bind(params);

        row.findViewById(com.renrovel.libs.R.id.auto).performClick();
        assertEquals("SettingsKeyFuelCostAuto", settings.getPropertyRecord("SettingsKeyFuelCost").getStringValue());
        assertEquals("1.20", ((EditText) row.findViewById(R.id.fuelCost_editText)).getText().toString());
        assertEquals(1.64, settings.getPropertyRecord("SettingsKeyFuelCostManualValue").getDoubleValue(), 0);
    }

    private static void layout(View list)
    {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
    }

    @Test
    public void dashboardRowTogglesAWidgetAndSavesTheDraggedOrder()
    {
        RecyclerView list = dashboardRow();

        // A tap on the clock (slot 2) turns it off.
        View clock = list.findViewHolderForAdapterPosition(2).itemView;
        clock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        clock.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(!settings.getPropertyRecord("SettingsKeyDashboardWidgetTime").getBooleanValue());
        layout(list);

        // Dragging the share widget (slot 3) onto slot 5 moves it there and shifts the two behind it.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");
        RecyclerView.ViewHolder share = list.findViewHolderForAdapterPosition(3);
        drag.onMove(list, share, list.findViewHolderForAdapterPosition(4));
        drag.onMove(list, list.findViewHolderForAdapterPosition(4), list.findViewHolderForAdapterPosition(5));
        assertEquals(5, settings.getPropertyRecord("SettingsKeyDashboardWidgetShare_Position").getIntValue());
        assertEquals(3, settings.getPropertyRecord("SettingsKeyDashboardWidgetArcSpeedometer_Position").getIntValue());
        assertEquals(4, settings.getPropertyRecord("SettingsKeyDashboardWidgetNumericSpeedometer_Position").getIntValue());
    }

    private RecyclerView dashboardRow()
    {
        HashMap<String, Object> params = new HashMap<>();
        for (String key : new String[] {"SettingsKeyDashboardWidgetArcSpeedometer", "SettingsKeyDashboardWidgetNumericSpeedometer",
                "SettingsKeyDashboardWidgetTime", "SettingsKeyDashboardWidgetTrip", "SettingskeyDashboardWidgetFuel",
                "SettingsKeyDashboardWidgetShare", "SettingsKeyDashboardBlackView", "SettingsKeyDashboardLandmeter"})
        {
            settings.getPropertyRecord(key).setBooleanValue(true);
            params.put(key, settings.getPropertyRecord(key));
        }
        String[] positions = {"SettingsKeyDashboardGlView_Position", "SettingsKeyDashboardBlackScreen_Position",
                "SettingsKeyDashboardWidgetTime_Position", "SettingsKeyDashboardWidgetShare_Position",
                "SettingsKeyDashboardWidgetArcSpeedometer_Position", "SettingsKeyDashboardWidgetNumericSpeedometer_Position",
                "SettingsKeyDashboardWidgetTrip_Position", "SettingskeyDashboardWidgetFuel_Position",
                "SettingsKeyDashboardLandmeter_Position"};
        for (int i = 0; i < positions.length; i++)
            settings.getPropertyRecord(positions[i]).setIntValue(i);
        params.put("Settings", settings);
        params.put("context", activity);
        View row = inflate(R.layout.holder_dashboard_layout);
        new DashboardWidgetHolder(row).bind(params);
        RecyclerView list = row.findViewById(R.id.recycler_view);
        layout(list);
        return list;
    }

    @Test
    public void aDragStepMovesTheDraggedTileWithItsWidget()
    {
        RecyclerView list = dashboardRow();
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");
        RecyclerView.ViewHolder share = list.findViewHolderForAdapterPosition(3);
        drag.onMove(list, share, list.findViewHolderForAdapterPosition(4));
        assertEquals(4, share.getAdapterPosition());
    }

    @Test
    public void aWidgetDraggedOverTwoSlotsAndReleasedKeepsTheSlotItWasDroppedOn()
    {
        RecyclerView list = dashboardRow();
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");
        RecyclerView.ViewHolder share = list.findViewHolderForAdapterPosition(3);
        drag.onMove(list, share, list.findViewHolderForAdapterPosition(4));
        drag.onMove(list, list.findViewHolderForAdapterPosition(4), list.findViewHolderForAdapterPosition(5));
        drag.clearView(list, share);
        assertEquals(5, settings.getPropertyRecord("SettingsKeyDashboardWidgetShare_Position").getIntValue());
        assertEquals(3, settings.getPropertyRecord("SettingsKeyDashboardWidgetArcSpeedometer_Position").getIntValue());
        assertEquals(4, settings.getPropertyRecord("SettingsKeyDashboardWidgetNumericSpeedometer_Position").getIntValue());
    }
}
