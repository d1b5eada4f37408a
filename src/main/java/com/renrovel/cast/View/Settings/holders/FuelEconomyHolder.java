/*
 * A settings row for fuel economy in manual or automatic mode, backed by a mode record and an mpg
 * record from the bound map. bind finds the views and shows the stored mpg. It then adds a text
 * watcher that treats typed digits as hundredths and saves each result to the mpg record, and
 * wires the two mode buttons. Each button writes its mode and animates the row's height between a
 * taller manual size and a shorter automatic size. The switch at the end applies the stored mode's
 * selection and height without animation.
 */
package com.renrovel.cast.View.Settings.holders;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.android.R;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Map;

import objc.HWProperty.jni.HWPropertyRecord;

public class FuelEconomyHolder extends SettingHolder {

    private TextView economyView;
    private EditText economyEditText;
    private Button manualButton;
    private Button autoButton;

    private HWPropertyRecord modeRecord;
    private HWPropertyRecord mpgRecord;

    @LayoutRes
    public static int getLayout() {
        return R.layout.holder_fuel_economy_layout;
    }

    public FuelEconomyHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Map data) {
        modeRecord = (HWPropertyRecord) data.get("property");
        mpgRecord = (HWPropertyRecord) data.get("mpg");

        economyView = (TextView)itemView.findViewById(R.id.economy);

        manualButton = (Button)itemView.findViewById(R.id.manual);
        autoButton = (Button)itemView.findViewById(com.renrovel.libs.R.id.auto);

        economyEditText = (EditText)itemView.findViewById(R.id.fuelEconomy_editText);
        // The stored value is shown before the watcher is attached, so this first text is not
        // parsed back or saved.
        economyEditText.setText(String.format(Locale.ROOT, "%.2f", mpgRecord.getDoubleValue()));
        // After the field handles the touch, the cursor is forced to the end so new digits are
        // added at the right.
        economyEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                v.onTouchEvent(event);

                economyEditText.setSelection(economyEditText.getText().length());

                return true;
            }
        });
        // Typed text is reduced to its digits and divided by 100. With "12.34" shown, typing 5
        // gives "12.345", which becomes 12345 and is shown and saved as 123.45.
        economyEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() == 0)
                    economyEditText.setText("0.00");
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals("")) {
                    // Detached during the rewrite below so the watcher's own setText does not run
                    // it again.
                    economyEditText.removeTextChangedListener(this);

                    // Starts at 0, so if parsing fails the toast is shown and both the field and
                    // the record become 0.00.
                    double parsed = 0;
                    String cleanString = s.toString();

                    if (count != 0) {
                        String firstThree = cleanString.substring(Math.max(0, cleanString.length() - 2));

                        if (firstThree.contains(".") || firstThree.contains(","))
                            cleanString = cleanString + "0";
                    }

                    cleanString = !TextUtils.isEmpty(cleanString)?cleanString:"0.00";
                    cleanString = cleanString.replaceAll("[,.]", "");

                    try {
                        parsed = Double.parseDouble(cleanString);
                    } catch (NumberFormatException ex) {
                        Toast.makeText(HCApplication.appContext, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                    // DecimalFormat may use the locale's comma; it is turned into a dot so the
                    // text matches the Locale.ROOT format used at bind time.
                    String formatted = new DecimalFormat("0.00").format((parsed/100)).replace(",", ".");

                    economyEditText.setText(formatted);
                    economyEditText.setSelection(formatted.length());

                    economyEditText.addTextChangedListener(this);

                    /* Save to record */
                    try {
                        // Saved whether or not the field is enabled, and as the raw parsed/100
                        // rather than the formatted text.
                        mpgRecord.setDoubleValue(parsed/100);
                    } catch (NumberFormatException e) {
                        /* no update */
                    }
                }
            }
        });

        // Manual mode enables the field and grows the row to the max dimension over 200 ms.
        manualButton.setOnClickListener(v -> {
            manualButton.setSelected(true);
            autoButton.setSelected(false);
            economyEditText.setEnabled(true);
            modeRecord.setStringValue("SettingsKeyFuelEconomyManual");

            Context context = HCApplication.instance.getBaseContext();

            int heightTo = (int)context.getResources().getDimension(R.dimen.settings_fuel_economy_height_max);
            // The animation starts from the row's current measured height.
            int heightFrom = itemView.getMeasuredHeight();

            ValueAnimator valueAnimator = ValueAnimator.ofInt(heightFrom, heightTo);

            // Each frame writes the animated height into the row's own layout params and sets them
            // again so the parent lays the row out anew.
            valueAnimator.addUpdateListener(animation -> {
                int val = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.height = val;
                itemView.setLayoutParams(layoutParams);
            });

            valueAnimator.setDuration(200);
            valueAnimator.start();
        });
        // Automatic mode disables the field and shrinks the row to the min dimension; the mpg
        // record keeps its last value.
        autoButton.setOnClickListener(view -> {
            manualButton.setSelected(false);
            autoButton.setSelected(true);
            economyEditText.setEnabled(false);
            modeRecord.setStringValue("SettingsKeyFuelEconomyAuto");

            Context context = HCApplication.instance.getBaseContext();

            int heightTo = (int)context.getResources().getDimension(R.dimen.settings_fuel_economy_height_min);
            int heightFrom = itemView.getMeasuredHeight();

            ValueAnimator valueAnimator = ValueAnimator.ofInt(heightFrom, heightTo);

            valueAnimator.addUpdateListener(animation -> {
                int val = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.height = val;
                itemView.setLayoutParams(layoutParams);
            });

            valueAnimator.setDuration(200);
            valueAnimator.start();
        });

        // Any other mode value leaves both buttons unselected and the row height unchanged.
        switch (modeRecord.getStringValue()) {
            case "SettingsKeyFuelEconomyAuto":
                autoButton.setSelected(true);
                economyEditText.setEnabled(false);
                // The height is set directly here, without animation, so a newly bound row appears
                // at its final size.
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.height = (int)HCApplication.instance.getBaseContext().getResources().getDimension(R.dimen.settings_fuel_economy_height_min);
                itemView.setLayoutParams(layoutParams);
                break;
            case "SettingsKeyFuelEconomyManual":
                manualButton.setSelected(true);
                economyEditText.setEnabled(true);
                layoutParams = itemView.getLayoutParams();
                layoutParams.height = (int)HCApplication.instance.getBaseContext().getResources().getDimension(R.dimen.settings_fuel_economy_height_max);
                itemView.setLayoutParams(layoutParams);
                break;
        }
    }
}
