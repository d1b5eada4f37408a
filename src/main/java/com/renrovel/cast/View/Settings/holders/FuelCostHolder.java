/*
 * A settings row for fuel cost that switches between a value the user types (manual) and a value
 * supplied in the bound map (automatic). bind reads the mode and cost records and the currency
 * label from the map, wires the input watcher and both mode buttons, then calls refreshState.
 * refreshState reads the mode record and sets button selection, whether the field is enabled, and
 * the value shown. The watcher treats typed digits as hundredths, reformats them to two decimals
 * and writes them to the cost record only while the field is enabled.
 */
package com.renrovel.cast.View.Settings.holders;

import android.support.annotation.LayoutRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrovel.cast.android.R;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Map;

import objc.HWProperty.jni.HWPropertyRecord;

public class FuelCostHolder extends SettingHolder {

    private TextView currencyView;
    private EditText costEditText;
    private Button manualButton;
    private Button autoButton;

    private HWPropertyRecord modeRecord;
    private HWPropertyRecord costRecord;

    /**
     * Kept from bind so refreshState can read the automatic cost later.
     */
    private Map values;

    @LayoutRes
    public static int getLayout() {
        return R.layout.holder_fuel_cost_layout;
    }

    public FuelCostHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Map data) {
        values = data;

        modeRecord = (HWPropertyRecord) values.get("property");
        costRecord = (HWPropertyRecord) values.get("cost_value");

        manualButton = (Button)itemView.findViewById(R.id.manual);
        autoButton = (Button)itemView.findViewById(com.renrovel.libs.R.id.auto);

        costEditText = (EditText)itemView.findViewById(R.id.fuelCost_editText);

        currencyView = (TextView)itemView.findViewById(R.id.currency);
        currencyView.setText((String)data.get("currency"));

        // Lets the field handle the touch, then moves the cursor to the end so digits are always
        // added at the right of the amount.
        costEditText.setOnTouchListener((v, event) -> {
            v.onTouchEvent(event);

            costEditText.setSelection(costEditText.getText().length());

            return true;
        });
        costEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Clearing the field puts back "0.00"; that setText runs the watcher again, which
                // leaves the value at 0.00.
                if (s.length() == 0)
                    costEditText.setText("0.00");
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals("")) {
                    // The watcher is detached while the field is rewritten, so its own setText
                    // does not enter this method again.
                    costEditText.removeTextChangedListener(this);

                    double parsed;
                    String cleanString = s.toString();

                    if (count != 0) {
                        // Takes the last two characters. When text was inserted and a separator is
                        // among them, a zero is added so the digits still read as hundredths:
                        // "1.5" becomes "1.50", then "150", shown as 1.50.
                        String firstThree = cleanString.substring(Math.max(0, cleanString.length() - 2));

                        if (firstThree.contains(".") || firstThree.contains(","))
                            cleanString = cleanString + "0";
                    }

                    cleanString = !TextUtils.isEmpty(cleanString)?cleanString:"0.00";
                    // Dropping separators and dividing by 100 shifts the digits. "0.00" plus a
                    // typed 5 is "0.005", parsed as 5 and shown as 0.05. Typing 3 next gives 0.53.
                    // Deleting a character from 0.53 leaves "0.5", parsed as 5, which goes back to
                    // 0.05.
                    cleanString = cleanString.replaceAll("[,.]", "");

                    parsed = Double.parseDouble(cleanString);

                    // DecimalFormat follows the default locale and may use a comma. Turning it
                    // into a dot keeps the text parseable by Double.parseDouble below.
                    String formatted = new DecimalFormat("0.00").format((parsed/100)).replace(",", ".");

                    costEditText.setText(formatted);
                    costEditText.setSelection(formatted.length());

                    costEditText.addTextChangedListener(this);

                    /* Save to record */
                    try {
                        double value = Double.parseDouble(formatted);
                        // Only the editable (manual) field is saved; the read-only auto value is not.
                        if (costEditText.isEnabled())
                            costRecord.setDoubleValue(value);
                    } catch (NumberFormatException e) {
                        /* no update */
                    }
                }
            }
        });

        manualButton.setOnClickListener( v -> {
            modeRecord.setStringValue("SettingsKeyFuelCostManual");
            refreshState();
        });
        autoButton.setOnClickListener( v -> {
            modeRecord.setStringValue("SettingsKeyFuelCostAuto");
            refreshState();
        });

        refreshState();
    }

    private void refreshState() {
        switch (modeRecord.getStringValue()) {
            case "SettingsKeyFuelCostAuto":
                manualButton.setSelected(false);
                autoButton.setSelected(true);
                // The field is disabled before the automatic value is written, so the watcher's
                // enabled check keeps that value out of costRecord.
                costEditText.setEnabled(false);
                currencyView.setEnabled(false);

                try {
                    // Locale.ROOT gives a dot separator, which is what the watcher's parsing
                    // expects.
                    costEditText.setText(String.format(Locale.ROOT, "%.2f", values.get("auto_cost_value")));
                } catch (NumberFormatException e) {
                    costEditText.setText(String.format(Locale.ROOT, "%.2f", 0.0));
                }

                break;
            case "SettingsKeyFuelCostManual":
                manualButton.setSelected(true);
                autoButton.setSelected(false);
                costEditText.setEnabled(true);
                currencyView.setEnabled(true);

                try {
                    costEditText.setText(String.format(Locale.ROOT, "%.2f", costRecord.getDoubleValue()));
                } catch (NumberFormatException e) {
                    costEditText.setText(String.format(Locale.ROOT, "%.2f", 0.0));
                }
        }
    }
}
