/*
 * Shows the next maneuver from a GuidanceModule. This includes a turn or roundabout graphic or a
 * text icon chosen by maneuver type, the street name, and the distance. A progress view appears
 * once the turn is close. setModule registers for changes in distance-to-next-guidance and
 * refreshes once. Each refresh reads the current next maneuver, so a change of maneuver shows up
 * on the next distance notification. When there is no maneuver, the whole widget is hidden. The
 * maneuver object is released at the end of every refresh.
 */
package com.renrovel.offline.views.UITravelWidgets;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renrovel.cast.android.R;
import com.renrovel.offline.views.CustomViews.UICircleView;
import com.renrovel.offline.views.CustomViews.UITurnProgressView;
import com.renrovel.offline.views.CustomViews.UITurnView;
import com.renrovel.offline.views.UIWidget;

import objc.HWCore.jni.HWObserverHelper;
import objc.HWGeoCore.jni.HWGeo;
import objc.HWGeoCore.jni.UIGeo;
import objc.HWGo.Offline.jni.CircleManeuver;
import objc.HWGo.Offline.jni.FinishManeuver;
import objc.HWGo.Offline.jni.GuidanceModule;
import objc.HWGo.Offline.jni.HWGeoManeuver;
import objc.HWGo.Offline.jni.HighwayManeuver;
import objc.HWGo.Offline.jni.StreetManeuver;
import objc.HWGo.Offline.jni.TransiteManeuver;
import objc.HWGo.UIModels.jni.UIManeuver;
import objc.jnisupport.jni.JNIObject;

public class UIGuidanceWidget extends UIWidget<GuidanceModule> {

    private TextView maneuverIconLabel;
    private TextView maneuverDistanceLabel;
    private TextView maneuverDescLabel;
    private UITurnProgressView turnProgressView;
    private UICircleView circleView;
    private UITurnView turnView;

    public UIGuidanceWidget(@NonNull Context context) {
        super(context);
    }

    public UIGuidanceWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UIGuidanceWidget(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UIGuidanceWidget(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int get_layoutId() {
        return R.layout.widget_guidance;
    }

    @Override
    protected void initViews() {
        maneuverIconLabel = findViewById(R.id.maneuverIconLabel);
        maneuverDistanceLabel = findViewById(R.id.maneuverDistanceLabel);
        maneuverDescLabel = findViewById(R.id.maneuverDescLabel);
        turnProgressView = findViewById(R.id.progressView);
        circleView = findViewById(R.id.circleView);
        turnView = findViewById(R.id.turnView);
    }
    @Override
    public void setModule(GuidanceModule data) {
        super.setModule(data);

        // Only the distance key is observed; the maneuver itself is fetched again inside
        // updateGuidance on each notification.
        HWObserverHelper.getInstance().startNotify
        (
          this,
          GuidanceModule.ObservingKeyDistanceToNextGuidance,
          data,

          () -> updateGuidance()
        );
        updateGuidance();
    }

    @Override
    public void clearData() {
        // Removes the registration made in setModule before the base class clears.
        HWObserverHelper.getInstance().stopNotify(this);
        super.clearData();
    }

    private void updateGuidance() {
        HWGeoManeuver maneuver = data.getNextManeuver();

        if (maneuver != null) {
            setVisibility(VISIBLE);
            // All three indicators are hidden first so only the one matching the maneuver type
            // becomes visible; a maneuver that matches none of the five classes shows no
            // indicator.
            maneuverIconLabel.setVisibility(INVISIBLE);
            circleView.setVisibility(INVISIBLE);
            turnView.setVisibility(INVISIBLE);

            if (maneuver instanceof StreetManeuver) {
                StreetManeuver tman = (StreetManeuver)(maneuver);
                // Street and highway maneuvers share the turn graphic and differ only in where the
                // angle comes from.
                turnView.setVisibility(VISIBLE);

                double da = tman.getGeometryAngle();
                turnView.setDegree((float)da);
            }
            else if (maneuver instanceof CircleManeuver) {
                CircleManeuver cman = (CircleManeuver)(maneuver);
                circleView.setVisibility(VISIBLE);

                int exitNumber = cman.getExitNumber();

                // Check if clockwise
                // left - counter clockwise
                // right - clockwise
                double da = cman.getGeometryAngle();
                // A negative angle means counter-clockwise and zero or above means clockwise, so
                // -90 gives false and 45 gives true.
                boolean clockwise = (da < 0) ? false:true;
                circleView.setDegree((float)da, clockwise, exitNumber);
            }
            else if (maneuver instanceof HighwayManeuver) {
                HighwayManeuver hman = (HighwayManeuver)(maneuver);
                turnView.setVisibility(VISIBLE);

                double da = hman.getGeometryAngle();
                turnView.setDegree((float)da);
            }
            else if (maneuver instanceof TransiteManeuver) {
                // Transit and finish maneuvers have no geometry graphic and show a text icon from
                // resources instead.
                maneuverIconLabel.setText(getResources().getString(R.string.transite_maneuver));
                maneuverIconLabel.setVisibility(VISIBLE);
            }
            else if (maneuver instanceof FinishManeuver) {
                maneuverIconLabel.setText(getResources().getString(R.string.finish_maneuver));
                maneuverIconLabel.setVisibility(VISIBLE);
            }

            String streetName = UIManeuver.getStreetNameForManeuver(maneuver);
            maneuverDescLabel.setText(streetName);

            // Show - distances
            double distanceToGuidance = data.getDistanceToNextGuidance();

            // The threshold is 1000 in the metric system, otherwise 304.8, which is 1000 feet in
            // metres.
            double foot_distance = (UIGeo.getCurrentDistanceSystem() == HWGeo.HWGeoDistanceSystemMetrical) ?
                    1000.0:304.8;

            String distanceVal = UIGeo.getRoundedValueForDistance(distanceToGuidance, UIGeo.getCurrentDistanceSystem());


            // Above the threshold the rounded value is followed by its units; at or below it only
            // the value is shown. For example, in metric 1500 gives value and units, while 800
            // gives the value alone.
            if (distanceToGuidance > foot_distance) {
                String distanceUnits = UIGeo.getRoundedUnitsForDistance(distanceToGuidance, UIGeo.getCurrentDistanceSystem());
                maneuverDistanceLabel.setText(distanceVal + " " + distanceUnits);
            }
            else {
                maneuverDistanceLabel.setText(distanceVal);
            }

            // The progress view covers the last 400 of distance, and progress is distance divided
            // by 400, so 100 gives 0.25, shrinking toward 0 as the turn nears.
            double turnProgressViewDistance = 400;
            // The first branch makes the view visible when the turn first comes within range, the
            // second only updates it, and at 400 or more it is hidden.
            if (distanceToGuidance < turnProgressViewDistance && turnProgressView.getVisibility() == INVISIBLE) {
                turnProgressView.setVisibility(VISIBLE);
                turnProgressView.setProgress((float)(distanceToGuidance / turnProgressViewDistance));
            }
            else if (distanceToGuidance < turnProgressViewDistance) {
                turnProgressView.setProgress((float)(distanceToGuidance / turnProgressViewDistance));
            }
            else {
                turnProgressView.setVisibility(INVISIBLE);
            }

        }
        else {
            // Without a maneuver the whole widget is hidden and its texts and graphics are reset,
            // so a later maneuver starts from a blank state.
            setVisibility(INVISIBLE);
            maneuverDescLabel.setText("");
            maneuverDistanceLabel.setText("");
            turnProgressView.setVisibility(INVISIBLE);
            circleView.setVisibility(INVISIBLE);
            turnView.setVisibility(INVISIBLE);
        }

        // Runs on both branches, after the last use of the maneuver fetched at the top, so the
        // native object is handed back on every refresh.
        JNIObject.markAsFree(maneuver);
    }
}
