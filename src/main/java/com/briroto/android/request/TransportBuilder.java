/*
 * Picks and queues the route task for a directions request from the provider's "src" value. Source
 * 1 builds its task from the request alone, source 3 also uses params, and source 4 also reads
 * base_url and access_token from ex. Any other source queues nothing, so the request is never
 * sent.
 */
package com.briroto.android.request;

import com.briroto.android.core.Builder;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

@SuppressWarnings("HardCodedStringLiteral")
class TransportBuilder
{
    public static void build(Callbacks callbacks, Node params, Node ex, ViewerSink request)
    {
        int src = (int)params.getLong(StringUtil.literal("src"));
        switch (src)
        {
            case 1:
                callbacks.enqueue(new GoogleDirectionsTask(request));
                break;

            case 3:
                callbacks.enqueue(new HereRouteTask(params, request));
                break;

            case 4:
            {
                String baseUrl = ex.getString(Builder.literal("base_url"));
                String accessToken = ex.getString(Builder.literal("access_token"));
                callbacks.enqueue(new MapsRouteTask(baseUrl, params, accessToken, request));
                break;
            }
        }
    }
}
