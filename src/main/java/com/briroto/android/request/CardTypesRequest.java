/*
 * Requests the fixed path "cards/types", which carries no query parameters.
 */
package com.briroto.android.request;

class CardTypesRequest extends PoiRequest
{
    public CardTypesRequest(PoiRequestListener listener)
    {
        _listener = listener;
    }

    @Override
    public boolean appendQuery(StringBuilder sb)
    {
        sb.append("cards/types");

        return false;
    }

    @Override
    public int getMethod()
    {
        return 1;
    }
}
