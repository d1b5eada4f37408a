/*
 * Shows fuel consumption and fuel cost from a shared fuel calculator on a dashboard tile, together
 * with a volume unit label and the user's currency symbol. setDataContext must run before
 * onAttached: it caches the calculator and settings, and the text updates read both without null
 * checks. After that, the calculator calls update() to refresh the two numbers, and a settings
 * observer refreshes the unit label when the distance units change. Detaching unregisters from the
 * calculator. setDimanic reruns onAttached only when switching from static to dynamic.
 */
package com.renrovel.cast.View.Dashboard;

import com.renrovel.cast.Controllers.HCApplication;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renrovel.cast.Controllers.Base.ControllerListener;
import com.renrovel.cast.android.R;
import com.renrovel.inspector.FuelCalculator;

import java.util.Currency;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import objc.HWCloud.Models.jni.CloudUser;
import objc.HWCore.jni.HWDataContext;
import objc.HWCore.jni.HWObserverHelper;
import objc.HWGeoCore.jni.HWGeo;
import objc.HWGeoCore.jni.UIGeo;
import objc.HWGo.Models.jni.UserManager;
import objc.HWProperty.jni.HWPropertyRecord;
import objc.HWSettings.jni.HWSettings;

public class HCDashboardFuelView extends HCDashboardWidgetView implements Observer {

    /**
     * Fetched in setDataContext and dereferenced unconditionally by updateVolumeText and
     * updateCostText, so it has to be set before onAttached or any update call.
     */
    private FuelCalculator fuelCalculator;
    private HWSettings settings;

    private TextView currencyIcon;
    private TextView volumeText;
    private TextView titleCost;
    private TextView titleGas;

    public HCDashboardFuelView(Context context) {
        super(context);
    }

    public HCDashboardFuelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPageManager(ControllerListener pageManager) {
        super.setPageManager(pageManager);
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // Setup Drawing
        final View contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.controller_hcdashboard_fuel, null, false);

        // These views stay null until onAttached inflates the layout, so the update methods check
        // them before writing and a notification that arrives earlier only touches the calculator.
        titleGas = contentView.findViewById(R.id.title_gas);
        titleCost = contentView.findViewById(R.id.title_cost);

        // This view receives the unit label string from updateUnitLabel, while titleGas receives
        // the consumption number.
        volumeText = contentView.findViewById(R.id.dashboard_fuel_volume);
        currencyIcon = contentView.findViewById(R.id.icon_currency);

        contentView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

        addView(contentView);

        // Fills all three texts at once so the tile shows current values before the calculator or
        // the settings send any notification.
        updateVolumeText();
        updateCostText();
        updateUnitLabel();

        UserManager userManager = ((UserManager) HCApplication.instance.getDataContext().get("UserManager"));
        // The raw stored currency code is kept as the fallback. If Currency.getInstance rejects it
        // (an unknown code or null), the catch below leaves this raw string on screen.
        String userCurrency = userManager.getCurrentUser().getProperties().getStringForType(CloudUser.UserPropTypeCurrency);

        try {
            // getSymbol() uses the default locale, so the same code can show as a symbol or as the
            // code itself depending on the device.
            userCurrency = Currency.getInstance(userManager.getCurrentUser().getProperties().getStringForType(
                    CloudUser.UserPropTypeCurrency)).getSymbol();
        } catch (Exception e) {
            Log.d("Currency", "error: " + e.getLocalizedMessage());
        }

        currencyIcon.setText(userCurrency);
    }

    @Override
    public void setDataContext(HWDataContext dataContext) {
        super.setDataContext(dataContext);
        this.settings = (HWSettings) HCApplication.instance.getDataContext().get("Settings");
        this.fuelCalculator = (FuelCalculator) HCApplication.instance.getDataContext().get("CommonDataContextKeyHWLabsFuelCalculator");
        // Paired with deleteObserver in onDetachedFromWindow. java.util.Observable ignores a
        // second addObserver of the same observer, so calling setDataContext again does not double
        // the updates.
        this.fuelCalculator.addObserver(this);

        // Observe the units
        HWObserverHelper.getInstance().startNotify(this, HWPropertyRecord.ObservingKeySourceValue,
                this.settings.getPropertyRecord("SettingsKeyGeoDistanceUnits"), () -> {
                    // Only the label is refreshed here. The consumption number converts using
                    // UIGeo's current distance system and changes only on the calculator's next
                    // notification.
                    updateUnitLabel();
                });

        UserManager userManager = ((UserManager) HCApplication.instance.getDataContext().get("UserManager"));
        HWPropertyRecord fuelCostRecod = this.settings.getPropertyRecord("SettingsKeyFuelCost");

        HWObserverHelper.getInstance().startNotify(this, HWPropertyRecord.ObservingKeySourceValue, fuelCostRecod,
                () -> {
                    if (fuelCostRecod.getStringValue().equals("SettingsKeyFuelCostAuto")) {
                        // Automatic fuel cost needs no handling here
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Covers a view that is detached without setDataContext ever having been called.
        if (this.fuelCalculator != null) {
            this.fuelCalculator.deleteObserver(this);
        }
    }

    private void updateUnitLabel() {
        if (this.volumeText != null) {
            // Reads the settings record directly: the metric system gives liter_short, and any
            // other value gives galon_short.
            this.volumeText.setText(this.settings.getPropertyRecord("SettingsKeyGeoDistanceUnits").getIntValue() ==
                    HWGeo.HWGeoDistanceSystemMetrical ? R.string.liter_short : R.string.galon_short);
        }
    }

    private void updateVolumeText() {
        // Liters in one US gallon; consumption is divided by it when the distance system is not
        // metric.
        final float galonToLiterFactor = 3.78541f;
        // Metric keeps the factor at 1. Otherwise it is 1/3.78541, so a consumption of 8.0 is
        // shown as 8.0 / 3.78541 ≈ 2.11.
        final float unitConversionFactor =
                (UIGeo.getCurrentDistanceSystem() == HWGeo.HWGeoDistanceSystemMetrical) ? 1.0f : 1.0f / galonToLiterFactor;

        // Fuel consumption
        final String consumptionFormat = (this.fuelCalculator.getConsumption() >= 100) ? "%.0f" : "%.2f";

        // Update Consumption
        if (this.titleGas != null) {
            // The format is chosen on the unconverted value. For example, a raw 150 in non-metric
            // converts to 39.63 but is printed with "%.0f" as "40". Locale.ROOT keeps a dot as the
            // decimal separator.
            this.titleGas.setText(String.format(Locale.ROOT, consumptionFormat,
                    this.fuelCalculator.getConsumption() * unitConversionFactor));
        }
    }

    private void updateCostText() {
        // The threshold is tested on the converted cost itself, so 99.5 is shown as "99.50" and
        // 120.4 as "120".
        final String costFormat = (this.fuelCalculator.getConvertedCost() >= 100) ? "%.0f" : "%.2f";

        if (this.titleCost != null) {
            this.titleCost.setText(String.format(Locale.ROOT, costFormat, this.fuelCalculator.getConvertedCost()));
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Refreshes only the numbers. The unit label has its own settings observer.
        updateVolumeText();
        updateCostText();
    }

    @Override
    public void setStatic() {
        super.setStatic();
    }

    @Override
    public void setDimanic() {
        // The guard keeps repeated calls from inflating and adding a second content view, since
        // onAttached adds a new one each time.
        if (this.dynamic == false) {
            super.setDimanic();
            onAttached();
        }
    }

    @Override
    public int getStaticImage() {
        return R.drawable.trip_info_static_view;
    }

    @Override
    public int getStaticTitle() {
        return R.string.dashboard_static_fuel_view_title;
    }

}
