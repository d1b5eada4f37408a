/*
 * Settings row with three editable text fields, each tied to its own string property record under
 * the keys "property1", "property2" and "property3". Stored strings are read first and shown in
 * the fields. A field's text is written back to its record only when the keyboard's Done action
 * fires in that field.
 */
package com.renrovel.cast.View.Settings.holders;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.renrovel.cast.android.R;

import java.util.Map;

import objc.HWProperty.jni.HWPropertyRecord;

public class MessagesHolder extends SettingHolder
{

    private EditText editText1;
    private EditText editText2;
    private EditText editText3;
    private HWPropertyRecord record1;
    private HWPropertyRecord record2;
    private HWPropertyRecord record3;

    public MessagesHolder(View view)
    {
        super(view);
    }

    @Override
    public void bind(Map params)
    {
        record1 = (HWPropertyRecord) params.get("property1");
        record2 = (HWPropertyRecord) params.get("property2");
        record3 = (HWPropertyRecord) params.get("property3");

        String text1 = record1.getStringValue();
        String text2 = record2.getStringValue();
        String text3 = record3.getStringValue();

        editText1 = (EditText) itemView.findViewById(R.id.edit_text_1);
        editText2 = (EditText) itemView.findViewById(R.id.edit_text_2);
        editText3 = (EditText) itemView.findViewById(R.id.edit_text_3);

        // Returning false leaves the action unconsumed, so the default Done handling still runs
        // after the text is saved. Text that is typed but never confirmed with Done is not stored.
        editText1.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                record1.setStringValue(view.getText().toString());
            }
            return false;
        });
        editText2.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                record2.setStringValue(view.getText().toString());
            }
            return false;
        });
        editText3.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                record3.setStringValue(view.getText().toString());
            }
            return false;
        });


        // Blank values are skipped: null, "" or "   " leave the field untouched, so it keeps its
        // layout default or whatever a recycled holder showed last. Setting text here does not
        // fire the editor action, so binding never writes back to a record.
        if (text1 != null && text1.trim().length() > 0)
        {
            editText1.setText(text1);
        }

        if (text2 != null && text2.trim().length() > 0)
        {
            editText2.setText(text2);
        }

        if (text3 != null && text3.trim().length() > 0)
        {
            editText3.setText(text3);
        }
    }

    @LayoutRes
    public static int getLayoutId()
    {
        return R.layout.holder_messages_layout;
    }
}
