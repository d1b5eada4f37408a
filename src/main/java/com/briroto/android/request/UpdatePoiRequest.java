/*
 * Sends new values for an existing POI with request method code 3. The URL uses the old POI's id
 * and the body comes from the new POI's fields. Both arguments must implement InviteBuilder,
 * because the constructor casts them.
 */
package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Share;
import com.briroto.android.b.json.JsonUtil;

class UpdatePoiRequest extends PoiRequest
{
    public UpdatePoiRequest(Briroto briroto, PoiRequestListener listener, Share poi, Share newPoi)
    {
        _briroto = briroto;
        _listener = listener;
        _poi = (InviteBuilder)poi;
        _newPoi = (InviteBuilder)newPoi;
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
        return 3;
    }

    @Override
    public String getPostData()
    {
        // With addNulls set to true, every field the new POI lacks is written as nullNode instead
        // of being left out. The new POI's id is still written only when it is non-null.
        return JsonUtil.toJson(PoiJsonMapper.toJson(_newPoi, true));
    }

    private Briroto _briroto;
    private InviteBuilder _poi;
    private InviteBuilder _newPoi;
}
