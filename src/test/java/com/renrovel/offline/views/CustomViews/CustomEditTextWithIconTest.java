package com.renrovel.offline.views.CustomViews;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;

import com.renrovel.cast.android.R;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomEditTextWithIconTest
{
    @Test
    public void hintAndIconComeFromTheAttributesAndTheSearchActionHandsOnTheText()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomEditTextWithIcon field = new CustomEditTextWithIcon(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hintText, "Where to?").addAttribute(R.attr.iconText, "Q").build());
        field.onFinishInflate();
        Assert.assertEquals("Where to?", field.getEditText().getHint().toString());
        Assert.assertEquals("Q", field.iconView.getText().toString());

        String[] received = new String[1];
        field.setOnFinishEditTextListener(text -> received[0] = text);
        field.setText("Berlin");
        field.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Assert.assertEquals("Berlin", received[0]);
    }
}
