package com.briroto.android.request;

/**
 * Holds a key, label and value; key has no getter in this class.
 */
abstract class AbstractLabeledItem extends AbstractRequestItem
{
    protected String key;
    protected String label;
    protected String value;

    @Override
    public String getLabel()
    {
        return label;
    }

    @Override
    public String getValue()
    {
        return value;
    }
}
