/*
 * Labeled item whose key is the source string and whose value is the normalized label. Note that
 * getLabel and getAddress both return the key.
 */
package com.briroto.android.request;

public class NormalizedKey extends AbstractLabeledItem
{
    public NormalizedKey(final String source, final String label)
    {
        key = source;
        this.label = label;
        value = normalize(label);
    }

    @Override
    public int getKind()
    {
        return 2;
    }

    @Override
    public String getLabel()
    {
        return key;
    }

    @Override
    public int getRank()
    {
        return 0;
    }

    @Override
    public String getAddress()
    {
        return key;
    }

    /**
     * Returns null for null; otherwise trims, then lower-cases in the default locale, so "  Foo@X
     * " becomes "foo@x".
     */
    public static String normalize(String value)
    {
        return (null == value) ? null : value.trim().toLowerCase();
    }
}
