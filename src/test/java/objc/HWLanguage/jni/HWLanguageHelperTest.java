package objc.HWLanguage.jni;

import java.util.Locale;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HWLanguageHelperTest
{
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown()
    {
        Locale.setDefault(locale);
    }

    private static HWLanguage systemLanguage(Locale system)
    {
        Locale.setDefault(system);
        HWLanguage eng = HWLanguage.getEnglishLanguage();
        HWLanguage[] languages = {eng, HWLanguage.getRussianLanguage(), HWLanguage.getChinaLanguage(), HWLanguage.getGermanLanguage()};
        HWLanguageHelper helper = new HWLanguageHelper(languages, languages, eng);
        helper.setAppLanguage(helper.findSystemAppLanguage());
        return helper.getAppLanguage();
    }

    @Test
    public void systemLanguageIsPickedWithEnglishAsFallback()
    {
        Assert.assertEquals("de-DE", systemLanguage(Locale.GERMANY).getStringLanguageWithEncoding(HWLanguage.HWLanguageEncoding_xx_dash_XX));
        Assert.assertEquals("zh-Hans", systemLanguage(Locale.CHINA).getStringLanguageWithEncoding(HWLanguage.HWLanguageEncoding_xx));
        HWLanguage fallback = systemLanguage(Locale.JAPAN);
        Assert.assertSame(HWLanguage.getEnglishLanguage(), fallback);
        Assert.assertEquals("en_US", fallback.getStringLanguageWithEncoding(HWLanguage.HWLanguageEncoding_xx_underline_XX));
        Assert.assertEquals("eng", fallback.getStringLanguageWithEncoding(HWLanguage.HWLanguageEncoding_xxx));
    }
}
