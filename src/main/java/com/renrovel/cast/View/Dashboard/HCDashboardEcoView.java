/*
 * Dashboard widget showing an eco index and the current weather with its temperature. onAttached
 * inflates the layout, applies a weather icon font from the assets to the icon text view and keeps
 * references to the index, icon and temperature views. setDataContext reads the current user's
 * vehicle and engine types, builds and starts an EcoInspector on the shared geo locator, and picks
 * Celsius or Fahrenheit from the distance-units setting. Attaching to the window creates a
 * WeatherUpdater, shows its current values and resumes it; both sources notify this Observer, and
 * each update refreshes the weather and the index. Detaching stops the weather source and the
 * inspector.
 */
package com.renrovel.cast.View.Dashboard;

import com.renrovel.cast.Controllers.HCApplication;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.renrovel.inspector.EcoInspector;
import com.renrovel.cast.Controllers.Base.ControllerListener;
import com.renrovel.cast.View.AutoResizeTextView;
import com.renrovel.cast.View.Eco.EcoIndexView;
import com.renrovel.cast.View.Eco.TemperatureUnit;
import com.renrovel.cast.android.R;
import com.renrovel.glass.common.settings.SettingsStore;
import com.renrovel.glass.weather.WeatherCondition;
import com.renrovel.glass.weather.WeatherUpdater;

import java.util.Observable;
import java.util.Observer;

import objc.HWCloud.Models.jni.CloudUser;
import objc.HWCore.jni.HWDataContext;
import objc.HWCore.jni.HWDictionary;
import objc.HWGeoCore.jni.HWGeo;
import objc.HWGeoCore.jni.HWGeoLocator;
import objc.HWGo.Models.jni.UserManager;
import objc.HWSettings.jni.HWSettings;

public class HCDashboardEcoView extends HCDashboardWidgetView implements Observer {

    /**
     * Created in setDataContext and passed to each WeatherUpdater, so attaching before
     * setDataContext hands the updater null for this and for geoLocator.
     */
    private SettingsStore locationHelper;
    private HWGeoLocator geoLocator;
    /**
     * Replaced on each setDataContext call, after the old instance has been unregistered and
     * stopped.
     */
    private EcoInspector ecoCalculator;
    private HWSettings settings;
    private WeatherUpdater ecoDataSource;
    /**
     * Set in setDataContext; updateWeather dereferences it, so a weather update before that call
     * would throw.
     */
    private TemperatureUnit temperatureUnit;

    private EcoIndexView ecoIndexView;
    private AutoResizeTextView weatherIconView;
    private AutoResizeTextView temperatureView;


    public HCDashboardEcoView(Context context) {
        super(context);
    }

    public HCDashboardEcoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPageManager(ControllerListener pageManager){
        super.setPageManager(pageManager);
    }

    @Override
    protected void onAttached(){
        super.onAttached();

        // Inflate the layout
        View rootView = LayoutInflater.from(this.getContext()).inflate(R.layout.controller_hcdashboard_eco, null, false);

        //Make the eco view
        this.ecoIndexView = (EcoIndexView)rootView.findViewById(R.id.dashboard_eco_index_view);

        this.weatherIconView = (AutoResizeTextView) rootView.findViewById(R.id.weather_tv);
        // The font is loaded from the assets each time onAttached runs.
        Typeface weatherFont = Typeface.createFromAsset(this.getResources().getAssets(), "weathericons-regular-webfont.ttf");
        this.weatherIconView.setTypeface(weatherFont);

        this.temperatureView = (AutoResizeTextView) rootView.findViewById(R.id.temp_tv);

        rootView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT
        ));

        this.addView(rootView);
    }

    @Override
    public void setDataContext(HWDataContext context){
        super.setDataContext(context);

        //Initialize location helper
        this.locationHelper = new SettingsStore(this.getContext());

        //Get geoLocator
        this.geoLocator = (HWGeoLocator) HCApplication.instance.getDataContext().get("CommonDataContextKeyGeoLocator");

        //Start eco calculator
        UserManager userManager = (UserManager) HCApplication.instance.getDataContext().get("UserManager");
        // Requires a current user with these properties, since getCurrentUser and getProperties
        // are used without null checks.
        String vehicleType = userManager.getCurrentUser().getProperties().getStringForType(CloudUser.UserPropTypeVehicleType);
        // Maps the raw property to the inspector's name: UserVehicleTypeSUV gives "Suv", and any
        // unmatched value gives "Compact".
        vehicleType = getVehicleTypeName(vehicleType);
        String engineType = userManager.getCurrentUser().getProperties().getStringForType(CloudUser.UserPropTypeEngineType);
        engineType = getEngineTypeName(engineType);


        //Build eco calculator
        this.settings = (HWSettings) HCApplication.instance.getDataContext().get("Settings");
        // Left empty, so the inspector gets no optional parameters.
        HWDictionary optionalParameters = new HWDictionary();
        // Unregisters and stops the previous inspector, so a repeated setDataContext does not
        // leave two inspectors running and notifying this view.
        if (this.ecoCalculator != null) {
            this.ecoCalculator.deleteObserver(this);
            this.ecoCalculator.stop();
        }
        this.ecoCalculator = new EcoInspector(this.geoLocator, optionalParameters, vehicleType, engineType );
        this.ecoCalculator.addObserver(this);
        this.ecoCalculator.start();

        // Check system
        int unitsSystem = this.settings.getPropertyRecord("SettingsKeyGeoDistanceUnits").getIntValue();
        // Any units value other than metric selects Fahrenheit.
        if (unitsSystem == HWGeo.HWGeoDistanceSystemMetrical){
            this.temperatureUnit = TemperatureUnit.Celsius;
        }
        else{
            this.temperatureUnit = TemperatureUnit.Fahrenheit;
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        //If display showing
        {
            // A new WeatherUpdater is made on every attach; onDetachedFromWindow stops the
            // previous one.
            this.ecoDataSource = new WeatherUpdater(this.getContext(), this.locationHelper, this.geoLocator);
            this.ecoDataSource.addObserver(this);
            if (this.ecoCalculator != null) {
                // Registers again and restarts the inspector that detaching stopped; the null
                // check covers attaching before setDataContext.
                this.ecoCalculator.addObserver(this);
                this.ecoCalculator.start();
            }
            // Shows whatever the updater already holds before resuming it, so the widget is filled
            // before the first notification arrives.
            this.updateWeather(ecoDataSource.getCondition(), ecoDataSource.getTemperature());
            this.ecoDataSource.onResume();
        }
    }

    private String getVehicleTypeName(String vehicleType) {
        // Unmatched values, including the compact type, fall back to "Compact"; a null vehicleType
        // throws because equals is called on it.
        return vehicleType.equals(CloudUser.UserVehicleTypeMini)
                ? "Mini"
                : vehicleType.equals(CloudUser.UserVehicleTypeFamily) ? "Family"
                : vehicleType.equals(CloudUser.UserVehicleTypeSUV) ? "Suv"
                : vehicleType.equals(CloudUser.UserVehicleTypeSport) ? "LuxurySport"
                : vehicleType.equals(CloudUser.UserVehicleTypeVan) ? "Van"
                : "Compact";
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //If display hiding
        {
            // Assumes onAttachedToWindow has created ecoDataSource; the inspector is null-checked
            // because setDataContext may not have run.
            this.ecoDataSource.onStop();
            if (this.ecoCalculator != null) {
                this.ecoCalculator.deleteObserver(this);
                this.ecoCalculator.stop();
            }
        }
    }

    //Make engine type string
    private String getEngineTypeName(String engineType) {
        // Example: UserEngineTypeLPG maps to "Gas", and unmatched values become "Gasoline"; a null
        // engineType throws.
        return engineType.equals(CloudUser.UserEngineTypeDiesel)
                ? "Diesel"
                : engineType.equals(CloudUser.UserEngineTypeHybrid) ? "Hybrid"
                : engineType.equals(CloudUser.UserEngineTypeElectro) ? "Electro"
                : engineType.equals(CloudUser.UserEngineTypeLPG) ? "Gas"
                : "Gasoline";
    }

    private void setEcoIndex(int ecoIndex){
        //Show eco index
        this.ecoIndexView.highlight(ecoIndex);
    }

    private void updateWeather(WeatherCondition result, float temperature) {
        //Select font icon
        this.weatherIconView.setText(result.getIconName());

        // The temperature is truncated before conversion, so 21.8 becomes 21 and then goes through
        // the unit's convert.
        int val = this.temperatureUnit.convert((int)temperature);
        String unit = this.temperatureUnit.getSymbol();
        // The value and the unit symbol are joined with no space between them.
        this.temperatureView.setText(val + unit);
    }


    @Override
    public void update(Observable o, Object arg) {
        // Update weather values
        this.updateWeather(this.ecoDataSource.getCondition(), this.ecoDataSource.getTemperature());

        //Update index
        float ecoIndex = (float) this.ecoCalculator.getEcoIndex();
        // The index is truncated to int, so 3.7 highlights index 3.
        this.setEcoIndex((int)ecoIndex);
    }

    @Override
    public void setStatic(){
        super.setStatic();
    }

    @Override
    public void setDimanic(){
        // Unlike the other widgets, this one does no dynamic check and does not call onAttached
        // here.
        super.setDimanic();
    }

    @Override
    public int getStaticImage(){
        return R.drawable.eco_view_static;
    }

    @Override
    public int getStaticTitle(){
        return R.string.dashboard_static_eco_view_title;
    }
}
