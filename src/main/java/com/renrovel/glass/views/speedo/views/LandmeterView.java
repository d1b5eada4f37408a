/*
 * Shows vehicle pitch and roll on two dials centred at x = −140 and x = +140. Each dial is a
 * rotated white and yellow disc under a mask bitmap, with a car image that tilts with the angle,
 * and a central lamp shows the alarm state. setOrientation and every limit setter run
 * updateAnimations, which animates the alarm level and, for changes over 2 degrees, the displayed
 * angles clamped to ±40. While alarm markers are shown, the four red limit needles are touch
 * targets. Dragging one turns the touch point back into an angle, clamps it, sets that limit and
 * notifies each OnChangeListener.
 */
package com.renrovel.glass.views.speedo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.renrovel.cast.android.R;
import com.renrovel.glass.common.orientation.PitchRoll;
import com.renrovel.glass.core.utils.ListFactory;
import com.renrovel.glass.core.utils.MathUtils;
import com.renrovel.glass.core.utils.graphics.BitmapLoader;
import com.renrovel.glass.icons.PathParser;
import com.renrovel.glass.views.base.HudView;
import com.renrovel.glass.views.hud.ColorPalette;
import com.renrovel.glass.views.hud.HudCanvas;
import com.renrovel.glass.views.hud.TextStyle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LandmeterView extends HudView {
    private final Bitmap maskBitmap;
    private final Bitmap pitchBitmap;
    private final Bitmap rollBitmap;

    private final int redColor = Color.parseColor("#ed1c24");
    private final int greenColor = Color.parseColor("#16e083");
    private final int yellowColor = Color.parseColor("#ffcf29");

    private final TextStyle scaleText;
    private final TextStyle angleText;
    private final TextStyle labelText;
    private final TextStyle titleText;

    private final Path needlePath;

    public LandmeterView(Context context) {
        super(context);

        maskBitmap = BitmapLoader.load(context, R.drawable.landmeter_mask2);
        pitchBitmap = BitmapLoader.load(context, R.drawable.landmeter_car_pitch);
        rollBitmap = BitmapLoader.load(context, R.drawable.landmeter_car_roll);

        scaleText = TextStyle.robotoMedium(context, 18f);
        angleText = TextStyle.robotoMedium(context, 16f);
        labelText = TextStyle.sansSerif(context, 18f);
        titleText = TextStyle.sansSerif(context, 27f);

        // Needle outline 34 units wide, drawn at 0.37 scale.
        needlePath = PathParser.parse("M0,34L17,0l17,34v81H0V34z");
    }

    // Change listeners

    public interface OnChangeListener {
        void onChanged(LandmeterView view);
    }

    /**
     * Listeners are called in the order they were added. They are called only for changes made by
     * dragging a marker, not by calls to the setters.
     */
    private List<OnChangeListener> listeners = new ArrayList<OnChangeListener>();

    public void addListener(OnChangeListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OnChangeListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (OnChangeListener listener : listeners)
            listener.onChanged(this);
    }

    // State

    private PitchRoll orientation = PitchRoll.ZERO;

    public PitchRoll getOrientation() {
        return orientation;
    }

    public void setOrientation(PitchRoll orientation) {
        this.orientation = orientation;

        updateAnimations();
    }

    /**
     * Alarm limits in degrees. Reaching a limit exactly already counts as an alert.
     */
    private float pitchMaxDegrees = +40f;
    private float pitchMinDegrees = -40f;
    private float rollMaxDegrees = +40f;
    private float rollMinDegrees = -40f;

    public float getPitchMaxDegrees() {
        return pitchMaxDegrees;
    }

    public void setPitchMaxDegrees(float value) {
        pitchMaxDegrees = value;
        updateAnimations();
    }

    public float getPitchMinDegrees() {
        return pitchMinDegrees;
    }

    public void setPitchMinDegrees(float value) {
        pitchMinDegrees = value;
        updateAnimations();
    }

    public float getRollMaxDegrees() {
        return rollMaxDegrees;
    }

    public void setRollMaxDegrees(float value) {
        rollMaxDegrees = value;
        updateAnimations();
    }

    public float getRollMinDegrees() {
        return rollMinDegrees;
    }

    public void setRollMinDegrees(float value) {
        rollMinDegrees = value;
        updateAnimations();
    }

    private boolean showAlarmMarkers = true;

    public boolean getShowAlarmMarkers() {
        return showAlarmMarkers;
    }

    public void setShowAlarmMarkers(boolean value) {
        showAlarmMarkers = value;
        updateAnimations();
    }

    /**
     * The alarm fades to 1 as soon as any angle is at or past a limit, and back to 0 otherwise.
     */
    protected void updateAnimations() {
        boolean alert =
                orientation.pitch >= pitchMaxDegrees || orientation.pitch <= pitchMinDegrees ||
                orientation.roll >= rollMaxDegrees || orientation.roll <= rollMinDegrees;
        float alarmLevel = alert ? 1f : 0f;
        animateTo(alarmAnim, alarmLevel);

        // A 2-degree deadband keeps small jitter from restarting the animation. Example: shown 10,
        // new pitch 11.5 gives no change; new pitch 12.5 animates to 12.5.
        if (Math.abs(pitchAnim.value - orientation.pitch) > 2f)
            animateTo(pitchAnim, MathUtils.clamp(orientation.pitch, -40f, +40f));

        if (Math.abs(rollAnim.value - orientation.roll) > 2f)
            animateTo(rollAnim, MathUtils.clamp(orientation.roll, -40f, +40f));
    }

    // Animation

    private AnimatedValue pitchAnim = new AnimatedValue(0f, 80f);
    /**
     * A scale of 80 matches the −40..+40 display range, so a 20-degree change takes 0.5 s and a
     * full sweep is capped at 1 s.
     */
    private AnimatedValue rollAnim = new AnimatedValue(0f, 80f);

    /**
     * Alarm level runs from 0 to 1. With scale 1, a full change is capped at 1 s.
     */
    private AnimatedValue alarmAnim = new AnimatedValue(0f, 1f);

    // Draw

    @Override
    protected void onDrawScene(HudCanvas canvas) {
        // The discs are drawn first; the masks, black bands and images drawn later cover parts of
        // them, so the order of these blocks matters.
        canvas.save();
        canvas.translate(-140f, 0f);
        canvas.rotate(90f - pitchAnim.value);
        canvas.fillRect(-120f, -5f, +120f, 120f, theme.white);
        canvas.fillRect(-120f, -120f, +120f, 0f, yellowColor);
        canvas.restore();

        canvas.save();
        canvas.translate(+140f, 0f);
        canvas.rotate(90f - rollAnim.value);
        canvas.fillRect(-120f, 0f, +120f, 120f, theme.white);
        canvas.fillRect(-120f, -120f, +120f, 0f, yellowColor);
        canvas.restore();

        // The mask is flipped vertically and laid over the disc, leaving only the dial window
        // visible.
        canvas.save();
        canvas.translate(-140f, 0f);
        canvas.scale(1f, -1f);
        canvas.drawBitmap(maskBitmap, -140f, -140f, +140f, +140f);
        canvas.restore();

        canvas.save();
        canvas.translate(+140f, 0f);
        canvas.scale(1f, -1f);
        canvas.drawBitmap(maskBitmap, -140f, -140f, +140f, +140f);
        canvas.restore();

        // Black bands cover everything outside x ±275 and y ±135, hiding the disc corners that
        // stick out past the masks. They are drawn before the cars and labels, so those stay
        // visible.
        canvas.fillRect(-canvas.getDesignWidth(), -canvas.getDesignHeight(), -275f, canvas.getDesignHeight(), theme.black);
        canvas.fillRect(+275f, -canvas.getDesignHeight(), canvas.getDesignWidth(), canvas.getDesignHeight(), theme.black);
        canvas.fillRect(-canvas.getDesignWidth(), +135f, canvas.getDesignWidth(), canvas.getDesignHeight(), theme.black);
        canvas.fillRect(-canvas.getDesignWidth(), -canvas.getDesignHeight(), canvas.getDesignWidth(), -135f, theme.black);

        // Each car image turns by the same angle as its disc and is mirrored horizontally.
        canvas.save();
        canvas.translate(-140f, 0f);
        canvas.rotate(90f - pitchAnim.value);
        canvas.scale(-1f, +1f);
        canvas.drawBitmap(pitchBitmap, -80f, -80f, +80f, +80f);
        canvas.restore();

        canvas.save();
        canvas.translate(+140f, 0f);
        canvas.rotate(90f - rollAnim.value);
        canvas.scale(-1f, +1f);
        canvas.drawBitmap(rollBitmap, -80f, -80f, +80f, +80f);
        canvas.restore();

        canvas.drawRotatedText(getContext().getString(R.string.caps_title_landmeter), 0f, -127f, 0f, Paint.Align.CENTER, titleText, theme.white);
        canvas.drawRotatedText(getContext().getString(R.string.title_pitching), -140f, +140f, 0f, Paint.Align.CENTER, labelText, theme.white);
        canvas.drawRotatedText(getContext().getString(R.string.title_rolling), +140f, +140f, 0f, Paint.Align.CENTER, labelText, theme.white);

        // Ticks every 10 degrees. Labels show the absolute value, so −30 and +30 both read 30.
        int[] scaleMarks = new int[]{-40, -30, -20, -10, 0, +10, +20, +30, +40};

        for (int mark : scaleMarks) {
            float angleInRadians = (float) Math.toRadians(mark);
            String markText = Integer.toString(Math.abs(mark));

            // Centre column at y = 6 + 2.1·mark, for example −78 for −40 and 90 for +40.
            canvas.drawRotatedText(markText, 0f, 6f + mark * 2.1f, 0f, Paint.Align.CENTER, scaleText, theme.white);
            // Placed at radius 135 around each dial, mirrored in x for the pitch dial. Example for
            // mark 30: x ≈ −140 − 116.9 = −256.9 and y = 5 + 67.5 = 72.5.
            canvas.drawRotatedText(markText, (float) (-140f - 135f * Math.cos(angleInRadians)), (float) (+5f + 135f * Math.sin(angleInRadians)), 0f, Paint.Align.RIGHT, angleText, theme.white);
            canvas.drawRotatedText(markText, (float) (+140f + 135f * Math.cos(angleInRadians)), (float) (+5f + 135f * Math.sin(angleInRadians)), 0f, Paint.Align.LEFT, angleText, theme.white);
        }

        // Each needle is rotated to its limit, then pushed out to radius 140. The pitch dial uses
        // −limit and the roll dial uses 180 − limit, which mirrors the layout onto the right dial.
        if (showAlarmMarkers) {
            canvas.save();
            canvas.translate(-140f, 0f);
            canvas.rotate(-pitchMaxDegrees);
            // The −6 shift roughly centres the scaled needle, which is 34·0.37 ≈ 12.6 wide, on its
            // radius line.
            canvas.translate(-6f, +140f);
            canvas.scale(0.37f, -0.37f);
            canvas.fillPathAt(needlePath, redColor);
            canvas.restore();

            canvas.save();
            canvas.translate(-140f, 0f);
            canvas.rotate(-pitchMinDegrees);
            canvas.translate(-6f, +140f);
            canvas.scale(0.37f, -0.37f);
            canvas.fillPathAt(needlePath, redColor);
            canvas.restore();

            canvas.save();
            canvas.translate(+140f, 0f);
            canvas.rotate(180f - rollMaxDegrees);
            canvas.translate(-6f, +140f);
            canvas.scale(0.37f, -0.37f);
            canvas.fillPathAt(needlePath, redColor);
            canvas.restore();

            canvas.save();
            canvas.translate(+140f, 0f);
            canvas.rotate(180f - rollMinDegrees);
            canvas.translate(-6f, +140f);
            canvas.scale(0.37f, -0.37f);
            canvas.fillPathAt(needlePath, redColor);
            canvas.restore();
        }

        // Flash phase from the wall-clock milliseconds. The sine changes sign about every 105 ms,
        // and the phase is sampled only when a frame is drawn.
        boolean half = Math.sin(Calendar.getInstance().get(Calendar.MILLISECOND) * 0.03f) > 0.0;

        // At alarm level 0 the lamp is solid green. At level 1 it shows red or white depending on
        // the flash phase, and levels in between blend the two.
        canvas.fillCircle(0f, 135f, 16f, ColorPalette.blend(greenColor, half ? redColor : theme.white, alarmAnim.value));
    }

    // Touch

    private final static int ID_PITCH_MAX = 1;
    private final static int ID_PITCH_MIN = 2;
    private final static int ID_ROLL_MAX = 3;
    private final static int ID_ROLL_MIN = 4;

    /**
     * Returns null while markers are hidden, which findNearestTarget treats as no target. Each
     * marker within 100 units of the touch, measured from its anglePosition, becomes a candidate.
     */
    @Override
    protected List<TouchTarget> findTargets(PointF point) {
        if (!showAlarmMarkers)
            return null;

        List<TouchTarget> targets = ListFactory.newList();

        final float touchSize = 100f;

        PointF pitchMaxPosition = anglePosition(true, true, pitchMaxDegrees);
        if (Math.hypot(pitchMaxPosition.x - point.x, pitchMaxPosition.y - point.y) <= touchSize)
            targets.add(new TouchTarget(ID_PITCH_MAX, pitchMaxPosition));

        PointF pitchMinPosition = anglePosition(true, false, pitchMinDegrees);
        if (Math.hypot(pitchMinPosition.x - point.x, pitchMinPosition.y - point.y) <= touchSize)
            targets.add(new TouchTarget(ID_PITCH_MIN, pitchMinPosition));

        PointF rollMaxPosition = anglePosition(false, true, rollMaxDegrees);
        if (Math.hypot(rollMaxPosition.x - point.x, rollMaxPosition.y - point.y) <= touchSize)
            targets.add(new TouchTarget(ID_ROLL_MAX, rollMaxPosition));

        PointF rollMinPosition = anglePosition(false, false, rollMinDegrees);
        if (Math.hypot(rollMinPosition.x - point.x, rollMinPosition.y - point.y) <= touchSize)
            targets.add(new TouchTarget(ID_ROLL_MIN, rollMinPosition));

        return targets;
    }

    @Override
    protected void onTargetMoved(TouchTarget target, PointF point) {
        if (target.id == ID_PITCH_MAX) {
            float angle = angleFromPoint(true, true, point);
            // Clamping keeps each maximum in 5..40 and each minimum in −40..−5, so the markers
            // never cross zero. The setter refreshes the alarm state before listeners run.
            setPitchMaxDegrees(MathUtils.clamp(angle, +5f, +40f));
            notifyListeners();

        } else if (target.id == ID_PITCH_MIN) {
            float angle = angleFromPoint(true, true, point);
            setPitchMinDegrees(MathUtils.clamp(angle, -40f, -5f));
            notifyListeners();

        } else if (target.id == ID_ROLL_MAX) {
            float angle = angleFromPoint(false, true, point);
            setRollMaxDegrees(MathUtils.clamp(angle, +5f, +40f));
            notifyListeners();

        } else if (target.id == ID_ROLL_MIN) {
            float angle = angleFromPoint(false, false, point);
            setRollMinDegrees(MathUtils.clamp(angle, -40f, -5f));
            notifyListeners();
        }
    }

    /**
     * Point at radius 140 from the dial's centre. The pitch dial is mirrored in x and the roll
     * dial has y negated. Example for pitch 40: x = −140 − 107.2 = −247.2 and y = 90.0.
     */
    private PointF anglePosition(boolean pitch, boolean max, float angle) {
        final float r = 140;
        double angleInRadians = Math.toRadians(angle);
        if (pitch) {
            final float cx = -140f;
            return new PointF((float) (cx - r * Math.cos(angleInRadians)), (float) (r * Math.sin(angleInRadians)));
        } else {
            final float cx = +140f;
            return new PointF((float) (cx + r * Math.cos(angleInRadians)), (float) (-r * Math.sin(angleInRadians)));
        }
    }

    /**
     * Reverses anglePosition by shifting x toward the dial centre and taking atan(−y/x), giving
     * degrees in −90..90. Example: (−247.2, 90) on the pitch dial gives (−107.2, 90), and
     * atan(0.84) ≈ 40. A point straight above or below the centre gives an infinite ratio and
     * therefore ±90 before clamping.
     */
    private float angleFromPoint(boolean pitch, boolean max, PointF point) {
        float angle;

        if (pitch) {
            final float cx = 140f;
            PointF pp = new PointF(point.x + cx, point.y);
            angle = (float) Math.toDegrees(Math.atan(-pp.y/pp.x));
        } else {
            final float cx = -140f;
            PointF pp = new PointF(point.x + cx, point.y);
            angle = (float) Math.toDegrees(Math.atan(-pp.y/pp.x));
        }

        return angle;
    }
}
