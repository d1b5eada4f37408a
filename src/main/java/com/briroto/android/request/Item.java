package com.briroto.android.request;

/**
 * One entry of a share provider: the type code, the name and the value of an intent extra.
 */
class Item implements PhoneRecord
{
    public Item(int kind, String label, String number)
    {
        _kind = kind;
        _label = label;
        _number = number;
    }

    @Override
    public int getKind()
    {
        return _kind;
    }

    @Override
    public String getNumber()
    {
        return _number;
    }

    @Override
    public String getLabel()
    {
        return _label;
    }

    private int _kind;
    private String _label;
    private String _number;
}
