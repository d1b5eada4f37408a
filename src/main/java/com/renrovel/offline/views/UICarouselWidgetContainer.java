/*
 * Shows one map widget at a time and steps to the next on each tap, wrapping around. show stores
 * its arguments, drops the current widget, builds the list of widget classes once, and loads the
 * one at selectedIndex. The old child is cleared and removed, a new widget is made by reflection
 * and added, and its type name is written to settings under settingsKey. The widget at index 0
 * gets the SpeedInfoNavigatorModule and every other widget gets the payload object; show and
 * refreshWidget hand the same data over again after loading.
 */
package com.renrovel.offline.views;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.renrovel.offline.dialogs.SpeedInfoNavigatorModule;
import com.renrovel.offline.views.UITravelWidgets.Map.UIMapAvgSpeedWidget;
import com.renrovel.offline.views.UITravelWidgets.Map.UIMapDistanceToFinishWidget;
import com.renrovel.offline.views.UITravelWidgets.Map.UIMapDistanceWidget;
import com.renrovel.offline.views.UITravelWidgets.Map.UIMapETAWidget;
import com.renrovel.offline.views.UITravelWidgets.Map.UIMapSpeedWidget;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import objc.HWCore.jni.HWLog;
import objc.HWSettings.jni.HWSettings;

public class UICarouselWidgetContainer extends FrameLayout{

    /**
     * Null when nothing is loaded, after removeCurrentWidget, or while detached.
     */
    private UIWidget currentWidget;
    private int selectedIndex;
    private List<Class<? extends UIWidget>> widgetClasses;
    private Object payload;
    private HWSettings settings;
    private Activity activity;
    private SpeedInfoNavigatorModule widgetData;
    private String settingsKey;

    public UICarouselWidgetContainer(@NonNull Context context) {
        super(context);
    }

    public UICarouselWidgetContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UICarouselWidgetContainer(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UIWidget getWidget() {
        return currentWidget;
    }

    public void show(Activity activity, Object payload, SpeedInfoNavigatorModule widgetData, HWSettings settings, int selectedIndex, String settingsKey) {
        this.payload = payload;
        this.selectedIndex = selectedIndex;
        this.settings = settings;
        this.activity = activity;
        this.settingsKey = settingsKey;
        this.widgetData = widgetData;
        removeCurrentWidget();
        initWidgetClasses();
        refreshWidget();

        // set data to widget
        if (selectedIndex == 0 && currentWidget != null) {
            currentWidget.setData(widgetData);
        } else if(currentWidget != null){
            currentWidget.setData(payload);
        }
    }

    /**
     * Clears the widget's data and drops the reference but leaves the view in the layout;
     * loadWidget removes the child view itself.
     */
    public void removeCurrentWidget() {
        if(currentWidget != null) {
            currentWidget.clearData();
            currentWidget = null;
        }
    }

    /**
     * Maps an index to the name saved in settings; any index without a case, such as 7 or -1,
     * saves the speed name.
     */
    private String getWidgetTypeName(int widgetIndex) {
        String resultKey = "";
        switch (widgetIndex) {
            case 0:
                resultKey = "MapWidgetTypeSpeed";
                break;
            case 1:
                resultKey = "MapWidgetTypeAvgSpeed";
                break;
            case 2:
                resultKey = "MapWidgetTypeDistance";
                break;
            case 3:
                resultKey = "MapWidgetTypeDistanceToFinish";
                break;
            case 4:
                resultKey = "MapWidgetTypeETA";
                break;
            case 5:
                resultKey = "MapWidgetTypeTravelTime";
                break;
            case 6:
                resultKey = "MapWidgetTypeToFinishTime";
                break;
            default:
                resultKey = "MapWidgetTypeSpeed";
                break;
        }
        return resultKey;
    }

    private void initWidgetClasses() {
        // Filled only when empty, and the order here pairs with getWidgetTypeName: index 0 is
        // UIMapSpeedWidget saved as MapWidgetTypeSpeed, through index 4, UIMapETAWidget saved as
        // MapWidgetTypeETA.
        if(widgetClasses == null || widgetClasses.size() == 0) {
            widgetClasses = new ArrayList<>();
            widgetClasses.add(UIMapSpeedWidget.class);
            widgetClasses.add(UIMapAvgSpeedWidget.class);
            widgetClasses.add(UIMapDistanceWidget.class);
            widgetClasses.add(UIMapDistanceToFinishWidget.class);
            widgetClasses.add(UIMapETAWidget.class);
        }

        // An index at or past the list size loads nothing, so currentWidget stays null.
        if (selectedIndex < widgetClasses.size()) {
            loadWidget(selectedIndex);
        }
    }

    /**
     * Creates a widget from a given class
     */
    private UIWidget createWidget(Class<? extends UIWidget> widgetClass) {
        UIWidget widget = null;
        try {
            // Each widget class needs a constructor taking only a Context that newInstance can
            // call, and the activity is passed as that Context. On any reflection failure the
            // exception is logged and null is returned.
            Constructor<? extends UIWidget> constructor = widgetClass.getDeclaredConstructor(Context.class);
            widget = constructor.newInstance(this.activity);
        } catch (Exception e) {
            HWLog.logException(e);
        }
        return widget;
    }

    private void loadWidget(int selectedIndex) {
        try {
            // The old child's data is cleared before removal, so only the new widget stays bound.
            removeChildWidgets();
            UIWidget widget = createWidget(widgetClasses.get(selectedIndex));
            addView(widget);
            currentWidget = widget;
            // The choice is saved as soon as the widget is added, before its data is set.
            settings.setString(settingsKey, getWidgetTypeName(this.selectedIndex));
            if (selectedIndex == 0) {
                widget.setData(this.widgetData);
            } else {
                widget.setData(this.payload);
            }
        } catch (Exception e) {
        }
    }

    private void removeChildWidgets() {
        // Only the first child is checked for being a UIWidget before all children are removed.
        if(getChildCount() > 0) {
            View view = getChildAt(0);
            if(view instanceof UIWidget) {
                UIWidget widget = (UIWidget)view;
                widget.clearData();
            }
            removeAllViews();
        }
    }

    private void refreshWidget() {
        if (selectedIndex < widgetClasses.size()) {
            if (selectedIndex == 0 && currentWidget != null) {
                currentWidget.setData(widgetData);
            } else if(currentWidget != null){
                currentWidget.setData(payload);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Picks up a widget already in the layout, such as one kept through a detach, since
        // onDetachedFromWindow drops only the reference.
        View view = getChildAt(0);
        if(view != null && view instanceof UIWidget) {
            currentWidget = (UIWidget)view;
        }

        // Set on every attach. Each tap moves one step, e.g. with five classes index 4 goes to 5,
        // wraps to 0, and show reloads with the stored arguments.
        this.setOnClickListener(click -> {
            selectedIndex++;

            // Reset index
            if(widgetClasses != null && selectedIndex >= widgetClasses.size()) {
                selectedIndex = 0;
            }

            show(activity, payload, widgetData, settings, selectedIndex, settingsKey);
        });
    }

    public void selectWidget(int widgetIndex) {
        // Reuses the activity, data and settings from the last show call, so the new widget gets
        // that data.
        show(activity, payload, widgetData, settings, widgetIndex, settingsKey);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The child view stays in place; only its data and this reference are dropped.
        if(currentWidget != null) {
            currentWidget.clearData();
            currentWidget = null;
        }
    }
}
