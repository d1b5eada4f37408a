/*
 * Requests a route from a host's /v2/maps/route endpoint and reports it to a ViewerSink. The
 * constructor keeps the host and tag, plus an optional provider from the node's data child.
 * onPrepare builds the HTTPS URL from the sink's start, end and travel mode, then applies a bearer
 * using the tag. onRetry parses a successful response, setting routeFound, travelTime and path
 * when the reply has result ok and a summary. onComplete reports these values, or cancels the sink
 * while routeFound is still false.
 */
package com.briroto.android.request;

import com.briroto.android.core.LatLng;
import com.briroto.android.core.Node;
import com.briroto.android.api.Progress;
import com.briroto.android.b.json.JsonUtil;
import com.briroto.android.hal.StringUtil;
import java.net.HttpURLConnection;

class MapsRouteTask extends Task
{
    private ViewerSink route;

    private String host;
    private String tag;
    private String provider;

    private long travelTime;
    private Progress path;

    /**
     * Set only inside parseRoute once a summary is found; onComplete chooses between complete and
     * cancel on it.
     */
    private boolean routeFound;


    /**
     *  Constructs a maps route task.
     */
    public MapsRouteTask(String host, Node node, String tag, ViewerSink route)
    {
        this.host = host;
        this.tag = tag;
        this.route = route;

        travelTime = 0;
        routeFound = false;

        // A missing data child leaves provider null, and onPrepare then omits the provider
        // parameter.
        node = node.getNode(StringUtil.literal("data"));
        if (node != null)
        {
            provider = node.getString(StringUtil.literal("provider"));
        }
    }

    public void onPrepare()
    {
        StringBuilder url = new StringBuilder(256);
        url.append("https://");
        url.append(host);
        url.append("/v2/maps/route");

        // start place
        LatLng start = route.remove();
        url.append("?start=");
        url.append(start.getLatitude());
        url.append(',');
        url.append(start.getLongitude());

        // end place
        LatLng end = route.getEnd();
        url.append("&end=");
        url.append(end.getLatitude());
        url.append(',');
        url.append(end.getLongitude());

        // provider
        if (!StringUtil.isEmpty(provider))
        {
            url.append("&provider=");
            url.append(provider);
        }

        // travel mode
        url.append("&travel_mode=");
        // Modes 1, 2, 3 and 5 map to drive, cycle, walk and transit, and any other value falls
        // back to drive.
        switch (route.getTravelMode())
        {
            case 1:
            {
                url.append("drive");
                break;
            }
            case 2:
            {
                url.append("cycle");
                break;
            }
            case 3:
            {
                url.append("walk");
                break;
            }
            case 5:
            {
                url.append("transit");
                break;
            }
            default:
            {
                url.append("drive");
                break;
            }
        }

        String urlTxt = url.toString();

        // preparing request
        request.open(urlTxt);
        // Called after open, with the tag given at construction.
        applyBearer(request, tag);
    }

    /**
     * Parses the body only when the request succeeded and returned text; routeFound stays false
     * otherwise.
     */
    public void onRetry()
    {
        if (isSucceeded())
        {
            String responseTxt = request.getResponseText();
            if (!StringUtil.isEmpty(responseTxt))
            {
                Node responseNode = JsonUtil.parse(responseTxt);
                parseRoute(responseNode);
            }
        }
    }

    public boolean isRetryNeeded(int status, int errorCode)
    {
        // Only HTTP 200 with a nonzero error code asks for a retry.
        return ((HttpURLConnection.HTTP_OK == status) && (0 != errorCode));
    }

    public int nextRetryDelay(int retries)
    {
        return -1;
    }

    public void onComplete()
    {
        super.onComplete();

        if (routeFound)
        {
            route.complete(route.getId(), travelTime, path);
        }
        else
        {
            route.cancel();
        }
    }

    public void onFailure()
    {
        super.onFailure();

        route.cancel();
    }

    private void parseRoute(Node responseNode)
    {
        if (responseNode != null)
        {
            // info parse
            String result = responseNode.getString(StringUtil.literal("result"));
            // Any result other than exactly "ok", including a missing one, leaves routeFound
            // false.
            if (!StringUtil.isEmpty(result) && result.equals("ok"))
            {
                Node response = responseNode.getNode(StringUtil.literal("response"));
                if (response != null)
                {
                    Node summaryNode = response.getNode(StringUtil.literal("summary"));
                    if (summaryNode != null)
                    {
                        // routeFound becomes true once a summary exists, even if the line node is
                        // missing, so the sink can be completed with a null path.
                        routeFound = true;

                        long distance = (int)summaryNode.getDouble(StringUtil.literal("distance"));
                        if (summaryNode.hasKey(StringUtil.literal("traffic_time")))
                        {
                            // Unlike the HERE and Google tasks, the time is taken without
                            // multiplying by 1000. traffic_time is preferred over travel_time.
                            travelTime = (long)summaryNode.getDouble(StringUtil.literal("traffic_time"));
                        }
                        else
                        {
                            travelTime = (long)summaryNode.getDouble(StringUtil.literal("travel_time"));
                        }

                        // path parse
                        Node lineNode = response.getNode(StringUtil.literal("line"));
                        if (lineNode != null)
                        {
                            String path = lineNode.getString(StringUtil.literal("points"));
                            // The points text uses PolylineCodec's micro-degree pair format. A
                            // null or empty string leaves path null.
                            this.path = PolylineCodec.decodePath(path);
                            if (this.path != null)
                            {
                                RecordList pathList = (RecordList)this.path;
                                // Level 4 and the distance as count are set only when decoding
                                // produced a list.
                                pathList.setLevel(4);
                                pathList.setCount((int)distance);
                            }
                        }
                    }
                }
            }
        }
    }
}
