/*
 * Deletes one POI on the server at users/<user id>/pois/<poi id>, using request method code 4 and
 * no body. PoiManager does not change its list before sending it; RemovePoiListener drops the POI
 * once the reply arrives.
 */
package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Share;

class RemovePoiRequest extends PoiRequest
{
    public RemovePoiRequest(Briroto briroto, PoiRequestListener listener, Share poi)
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
        url.append(_poi.getId());
        return false;
    }

    @Override
    public int getRequestMethod()
    {
        return 4;
    }

    private Briroto _briroto;
    private InviteBuilder _poi;
}
