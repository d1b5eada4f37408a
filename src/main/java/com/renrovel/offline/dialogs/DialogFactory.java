/*
 * Builds AlertDialog instances in the app's alert_dialog style without showing them: message
 * dialogs with one or two buttons, and dialogs that embed a freshly made EditText whose view is
 * passed to a TextInputCallback when the positive button is clicked. Fixed labels come from
 * HWResources string keys or literals, while the two-button and edit-text variants take the
 * caller's labels. createInputDialog also repositions its window and opens the soft keyboard.
 */
package com.renrovel.offline.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrovel.cast.android.R;
import com.renrovel.offline.colors.ColorResources;

import java.lang.reflect.Field;

import objc.HWCore.jni.HWResources;

/**
 *  @brief Simple factory for general use dialogs, all of which use the alert dialog style
 */
public class DialogFactory
{
    /**
     *  @brief Callback receiving the dialog's EditText when its button is clicked
     */
    public static interface TextInputCallback
    {
        void onInput(DialogInterface d, int which, EditText editText);
    };

    // Public interface
    public static AlertDialog createOkDialog(Context context, String title, String message, DialogInterface.OnClickListener onClickListener)
    {
        return new AlertDialog.Builder(context, R.style.alert_dialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(HWResources.getString("ok_button"), onClickListener)
                .create();
    }

    /**
     * Same as createOkDialog but without a message body.
     */
    public static AlertDialog createSingleButtonDialog(Context context, String title, DialogInterface.OnClickListener onClickListener)
    {
        return new AlertDialog.Builder(context, R.style.alert_dialog)
                .setTitle(title)
                .setPositiveButton(HWResources.getString("ok_button"), onClickListener)
                .create();
    }

    public static AlertDialog createYesNoDialog(Context context, String title, String message, DialogInterface.OnClickListener onYesClickListener, DialogInterface.OnClickListener onCancelClickListener)
    {
        // AlertDialog lays buttons out by role, so the order of these setter calls does not change
        // where Yes and No appear.
        return new AlertDialog.Builder(context, R.style.alert_dialog)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(HWResources.getString("no_button"), onCancelClickListener)
                .setPositiveButton(HWResources.getString("yes_button"), onYesClickListener)
                .create();
    }

    public static AlertDialog createTwoButtonDialog(Context context, String title, String message,
                                                             String positiveButtonString, DialogInterface.OnClickListener onPositiveClick,
                                                             String negativeButtonString, DialogInterface.OnClickListener onNegativeClick)
    {
        // A null listener is allowed; the button then only dismisses the dialog.
        return new AlertDialog.Builder(context, R.style.alert_dialog)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeButtonString, onNegativeClick)
                .setPositiveButton(positiveButtonString, onPositiveClick)
                .create();
    }

    /**
     * The EditText is captured by the positive-button lambda, so the callback sees its text as it
     * is at click time; onEditTextPositiveClick must not be null or that click throws a
     * NullPointerException.
     */
    public static AlertDialog createEditTextDialog(Context context, String title, String message,
                                                            String positiveButtonString, final TextInputCallback onEditTextPositiveClick,
                                                            String negativeButtonString, final DialogInterface.OnClickListener onNegativeClick)

    {
        // Construct an unparented EditText
        final EditText et = new EditText(context);

        /** @NOTE: Hotfix for cursor colors */
        try
        {
            // Reads the cursor drawable resource id from TextView's private field and swaps the
            // editor's private cursor drawables for copies tinted black with SRC_IN, so the cursor
            // is black whatever the theme; if any step fails, for example because a field is
            // absent, the Throwable is swallowed and the default cursor stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            final int cursorDrwaableId = f.getInt(et);

            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);

            // Also grab the editor
            Object editor = fEditor.get(et);

            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);

            // Two entries are built because the editor field is assigned a Drawable array; both
            // use the same resource and the same tint.
            Drawable[] drawables = { ColorResources.getDrawable(et.getContext(), cursorDrwaableId),
                                     ColorResources.getDrawable(et.getContext(), cursorDrwaableId) };

            drawables[0].setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);

            fCursorDrawable.set(editor, drawables);

        }
        catch (Throwable t) {}


        // The EditText fills the dialog's content area in both directions.
        et.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        return new AlertDialog.Builder(context, R.style.alert_dialog)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeButtonString, onNegativeClick)
                .setPositiveButton(positiveButtonString, (d, which)->
                {
                    // The EditText itself is passed, not its text, so the callback can read or
                    // change it.
                    onEditTextPositiveClick.onInput(d, which, et);
                })
                .setView(et)
                .create();
    }

    // Utility method for a dialog asking the user for a single text input
    public static AlertDialog createInputDialog(Context context, String title, String defaultValue, int inputType, final TextInputCallback inputCallback)
    {
        // Construct an unparented EditText
        final EditText et = new EditText(context);

        // Update the input type
        et.setInputType(inputType);

        // Width fills the dialog while height wraps the text; the colour is forced to black and
        // defaultValue is pre-filled.
        LinearLayout.LayoutParams splp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        et.setTextColor(ColorResources.getColor(context, R.color.color_black));
        et.setLayoutParams(splp);
        et.setText(defaultValue);

        // @NOTE: Prepare the dialog
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.alert_dialog)
                .setTitle(title)
                .setPositiveButton("Select", (d, which)->
                {
                    // Select hands the EditText to inputCallback; Cancel only cancels the dialog.
                    inputCallback.onInput(d, which, et);
                })
                .setNegativeButton("Cancel", (d, w)->d.cancel())
                .setView(et)
                .create();

        // Show the dialog at the top as a system alert with the keyboard visible
        Window window  = dialog.getWindow();
        // getWindow is usable here because create() has already built the dialog and its window.
        WindowManager.LayoutParams wlp = window .getAttributes();
        wlp.gravity = Gravity.TOP;
        // TYPE_SYSTEM_ALERT shows the window above other applications and needs the
        // SYSTEM_ALERT_WINDOW permission when the dialog is shown.
        wlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        window.setAttributes(wlp);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        return dialog;
    }


}
