/*
 * Fetches one POI from the server at users/<user id>/pois/<poi id>, using request method code 1
 * and no body. The constructor casts the Share to InviteBuilder.
 */
package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Share;

class GetPoiRequest extends PoiRequest
{
    public GetPoiRequest(Briroto briroto, PoiRequestListener listener, Share poi)
    {
        _briroto = briroto;
        _listener = listener;
        _poi = (InviteBuilder)poi;
    }

    @Override
    public boolean buildUrl(StringBuilder url)
    {
        String nickname = _briroto.getUserId();
        url.append("users/");
        url.append(nickname);
        url.append("/pois/");
        // The id is read from the POI object when the URL is built, so PoiManager can only fetch
        // POIs that already have a server id.
        url.append(_poi.getId());
        return false;
    }

    @Override
    public int getRequestMethod()
    {
        return 1;
    }

    private Briroto _briroto;
    private InviteBuilder _poi;
}
