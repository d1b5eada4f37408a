package com.briroto.android.hal;

import java.text.Collator;
import java.util.Locale;

/**
 * Locale rules for sorting names.
 */
public class LocaleHelper
{
    /**
     * Compares two names by the rules of the default locale.
     */
    public static int compare(String left, String right)
    {
        return Collator.getInstance(Locale.getDefault()).compare(left, right);
    }

    /**
     * 1 to sort names family name first, as the default locale writes them, 0 for given name first.
     */
    public static int getSortOrder()
    {
        String language = Locale.getDefault().getLanguage();
        boolean familyFirst = language.equals("ja") || language.equals("zh") || language.equals("ko") || language.equals("hu");
        return familyFirst ? 1 : 0;
    }
}
