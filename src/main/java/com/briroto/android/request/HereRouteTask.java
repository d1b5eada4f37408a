/*
 * Requests a car or pedestrian route from the HERE routing service, choosing between an enterprise
 * endpoint and the public one from configuration. The constructor reads the credentials and the
 * enterprise flag from the node's data child. onPrepare builds the URL from these settings and
 * from the sink's start, end and travel mode. onRetry parses a successful, non-empty response into
 * travelTime and path. onComplete reports these to the sink even when parsing found nothing, while
 * onFailure cancels it.
 */
package com.briroto.android.request;

import com.briroto.android.core.LatLng;
import com.briroto.android.core.Node;
import com.briroto.android.b.json.JsonUtil;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import java.net.HttpURLConnection;

class HereRouteTask extends Task
{
    private ViewerSink route;

    private String appId;
    private String appCode;
    /**
     * Chooses the endpoint, the mode prefix and whether response keys are capitalized.
     */
    private boolean enterprise;

    /**
     * Stays 0, and path stays null, unless parseRoute finds a summary. onComplete passes these
     * defaults as they are.
     */
    private long travelTime;
    private RecordList path;


    /**
     *  Constructs an HERE Maps route task.
     */
    public HereRouteTask(Node node, ViewerSink route)
    {
        this.route = route;

        travelTime = 0;

        // The node passed in is replaced by its data child, so all three settings come from there.
        node = node.getNode(StringUtil.literal("data"));
        this.enterprise = node.getBoolean(StringUtil.literal("enterprise"));
        appId = node.getString(StringUtil.literal("app_id"));
        appCode = node.getString(StringUtil.literal("app_code"));
    }

    public void onPrepare()
    {
        StringBuilder url = new StringBuilder(256);
        url.append(enterprise ? "http://route.nlp.nokia.com/routing/6.2/calculateroute.json" : "http://route.api.here.com/routing/7.2/calculateroute.json");
        url.append("?app_id=");
        url.append(appId);
        url.append("&app_code=");
        url.append(appCode);
        // routeattributes=sh asks for the route shape, which parseRoute reads into the path.
        url.append("&routeattributes=sh");

        // start place
        LatLng start = route.remove();
        url.append("&waypoint0=geo!") ;
        url.append(start.getLatitude());
        url.append(',');
        url.append(start.getLongitude());

        // end place
        LatLng end = route.getEnd();
        url.append("&waypoint1=geo!");
        url.append(end.getLatitude());
        url.append(',');
        url.append(end.getLongitude());

        // mode
        url.append(enterprise ? "&mode=fastestNow;" : "&mode=fastest;");
        // Modes 1, 2 and 5 and any unknown value fall to car; only 3 becomes pedestrian. The mode
        // name is appended after the fastest or fastestNow prefix.
        switch (route.getTravelMode())
        {
            default:
            case 1:
            case 2:
            case 5:
            {
                url.append("car");
                break;
            }
            case 3:
            {
                url.append("pedestrian");
                break;
            }
        }

        String urlTxt = url.toString();

        // preparing request
        request.open(urlTxt);
    }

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

        // Called whether or not a route was parsed, unlike the Google task, which cancels when it
        // has nothing.
        route.complete(route.getId(), travelTime, path);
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
            Node currentNode = responseNode;

            // Enterprise responses use capitalized keys such as Response and Route, while public
            // ones use lowercase, so each label is picked once here.
            String responseLabel = (enterprise ? StringUtil.literal("Response") : StringUtil.literal("response"));
            String routeLabel = (enterprise ? StringUtil.literal("Route") : StringUtil.literal("route"));
            String summaryLabel = (enterprise ? StringUtil.literal("Summary") : StringUtil.literal("summary"));
            String distanceLabel = (enterprise ? StringUtil.literal("Distance") : StringUtil.literal("distance"));
            String baseTimeLabel = (enterprise ? StringUtil.literal("BaseTime") : StringUtil.literal("baseTime"));
            String trafficTimeLabel = (enterprise ? StringUtil.literal("TrafficTime") : StringUtil.literal("trafficTime"));
            String shapeLabel = (enterprise ? StringUtil.literal("Shape") : StringUtil.literal("shape"));

            currentNode = currentNode.getNode(responseLabel);
            if (currentNode != null)
            {
                currentNode = currentNode.getNode(routeLabel);
                if ((currentNode != null) && (0 != currentNode.size()))
                {
                    // Only the first route in the array is read.
                    Node routeNode = currentNode.getNode(0);
                    Node summaryNode = routeNode.getNode(summaryLabel);
                    if (summaryNode != null)
                    {
                        // The distance is truncated to an int; for example, 1523.7 becomes 1523.
                        long distance = (int)summaryNode.getDouble(distanceLabel);
                        // Traffic time wins over base time when present. Either one is multiplied
                        // by 1000, so 90.5 becomes 90500.
                        if (summaryNode.hasKey(trafficTimeLabel))
                        {
                            travelTime = (long)(summaryNode.getDouble(trafficTimeLabel) * 1000);
                        }
                        else
                        {
                            travelTime = (long)(summaryNode.getDouble(baseTimeLabel) * 1000);
                        }

                        // path parse
                        Node pathNode = routeNode.getNode(shapeLabel);
                        if (pathNode != null)
                        {
                            VectorList<String> separated;
                            double sLatitude, sLongitude;
                            GeoLocation location;
                            int count = pathNode.size();
                            path = new LocationTrack(3);
                            // Each shape entry is a "lat,lng" string, so "52.5,13.4" becomes one
                            // point. Entries that do not split into at least two parts are
                            // skipped.
                            for (int ii = 0; ii < count; ii += 1)
                            {
                                separated = StringUtil.split(pathNode.getString(ii), ",");
                                if ((separated != null) && (separated.size() >= 2))
                                {
                                    sLatitude = StringUtil.parseDouble(separated.elementAt(0));
                                    sLongitude = StringUtil.parseDouble(separated.elementAt(1));
                                    location = new GeoLocation(0, sLatitude, sLongitude, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN);
                                    path.addRecord(location);
                                }
                            }

                            // The truncated distance is stored as the path's count. A summary
                            // without a shape leaves path null.
                            path.setCount((int)distance);
                        }
                    }
                }
            }
        }
    }
}
