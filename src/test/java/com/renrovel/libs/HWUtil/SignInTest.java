package com.renrovel.libs.HWUtil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.renrovel.cast.Controllers.HCCoreAppActivity;
import com.renrovel.cast.Controllers.HCSplashControllerTest;
import com.renrovel.cast.Controllers.Screens;
import com.renrovel.libs.HWUtil.facebook.FacebookError;
import com.renrovel.libs.HWUtil.facebook.FacebookHelper;
import com.renrovel.libs.HWUtil.twitter.TwitterHelper;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import objc.HWCore.jni.HWError;

@RunWith(RobolectricTestRunner.class)
public class SignInTest
{
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final HWError[] answer = new HWError[1];

    @Test
    public void facebookSignInLeftWithoutALoginAnswersCancelled()
    {
        // The SDK's own sign-in screen, which the app's manifest declares with the app id.
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        HCSplashControllerTest.launchSplash();
        HCCoreAppActivity host = Screens.host();
        FacebookHelper helper = new FacebookHelper(host);
        helper.login((userData, error) -> answer[0] = error);
        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        Assert.assertEquals(FacebookActivity.class.getName(), opened.intent.getComponent().getClassName());

        Assert.assertTrue(helper.onActivityResult(opened.requestCode, Activity.RESULT_CANCELED, null));
        Assert.assertEquals(FacebookError.FacebookErrorUserCancelLogin.getCode(), answer[0].getCode());
        Assert.assertTrue(helper.getUserData().isEmpty());
    }

    @Test
    public void twitterSignInNeverCompletesAndAnswersALoginError()
    {
        TwitterHelper.initTwitter(activity, "key", "secret");
        TwitterHelper helper = new TwitterHelper(activity);
        helper.login((userData, error) -> answer[0] = error);
        Assert.assertNull(answer[0]);

        Assert.assertFalse(helper.onActivityResult(1, Activity.RESULT_CANCELED, null));
        Assert.assertTrue(helper.onActivityResult(140, Activity.RESULT_CANCELED, null));
        Assert.assertEquals(TwitterHelper.TwitterErrorCodes.ERROR_LOGIN, answer[0].getCode());
        Assert.assertTrue(helper.getUserData().isEmpty());
    }
}
