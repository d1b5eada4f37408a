/*
 * Builds a request whose path segment is "cards", reports request type 1, and keeps the listener
 * passed to the constructor.
 */
package com.briroto.android.request;

class CardsLabel extends PoiRequest
{
    public CardsLabel(PoiRequestListener listener)
    {
        super();
        _listener = listener;
    }

    @Override
    public boolean appendPath(StringBuilder path)
    {
        // Appends straight onto the caller's builder and adds no separator before or after the
        // segment.
        path.append("cards");
        return false;
    }

    @Override
    public int getRequestType()
    {
        return 1;
    }
}
