/*
 * Lists all of the current user's POIs from users/<user id>/pois with request method code 1. The
 * create request uses the same path, so only the method code and the missing body set the two
 * apart.
 */
package com.briroto.android.request;

import com.briroto.android.api.Briroto;

class ListPoisRequest extends PoiRequest
{
    public ListPoisRequest(Briroto briroto, PoiRequestListener listener)
    {
        _briroto = briroto;
        _listener = listener;
    }

    @Override
    public boolean buildUrl(StringBuilder url)
    {
        String nickname = _briroto.getUserId();
        url.append("users/");
        url.append(nickname);
        url.append("/pois");
        return false;
    }

    @Override
    public int getRequestMethod()
    {
        return 1;
    }

    private Briroto _briroto;
}
