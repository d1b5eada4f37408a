package com.briroto.android.request;

/**
 * Holds a name, label and value; name has no getter in this class.
 */
abstract class AbstractLabeledItem extends AbstractRequestItem
{
    protected String name;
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
