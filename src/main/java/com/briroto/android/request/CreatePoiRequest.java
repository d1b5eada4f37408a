/*
 * Builds the request that creates a POI on the server. The URL is users/<user id>/pois, the
 * request method code is 2, and the body is the POI serialized to JSON. The constructor casts the
 * Share to InviteBuilder, so any POI passed in must also implement it.
 */
package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Share;
import com.briroto.android.b.json.JsonUtil;

class CreatePoiRequest extends PoiRequest
{
    public CreatePoiRequest(Briroto briroto, PoiRequestListener listener, Share poi)
    {
        _briroto = briroto;
        _listener = listener;
        _poi = (InviteBuilder)poi;
    }

    public InviteBuilder getPoi()
    {
        return _poi;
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
        return 2;
    }

    @Override
    public String getPostData()
    {
        // Passing false to toJson leaves out absent fields instead of writing null nodes for them.
        // The update request passes true.
        return JsonUtil.toJson(PoiJsonMapper.toJson(_poi, false));
    }

    private Briroto _briroto;
    private InviteBuilder _poi;
}
