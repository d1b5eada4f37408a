/*
 * Requests a route between two points from the Google Directions web service and hands the result
 * to a ViewerSink. onPrepare builds the request URL from the sink's start, end and travel mode.
 * When the request succeeded, onRetry streams the response text through a JsonParser into a
 * DirectionsHandler, which picks out the duration, the distance and the encoded overview polyline.
 * PolylineDecoder turns that encoded string into a RecordList of points. onComplete then reports
 * the duration and path to the sink, or cancels the sink when no response was parsed, and
 * onFailure always cancels it.
 */
package com.briroto.android.request;

import com.briroto.android.core.LatLng;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.b.json.DefaultJsonHandler;
import com.briroto.android.b.json.JsonKeyHandler;
import com.briroto.android.b.json.JsonParser;
import com.briroto.android.b.json.JsonStringReader;
import java.net.HttpURLConnection;

class GoogleDirectionsTask extends Task
{
    private ViewerSink route;
    /**
     * Set only by onRetry after a successful request. onComplete reads it, and a null value means
     * nothing was parsed, so the route is cancelled.
     */
    private DirectionsHandler handler;


    /**
     *  Constructs a Google route task.
     */
    public GoogleDirectionsTask(ViewerSink route)
    {
        this.route = route;
    }

    public void onPrepare()
    {
        StringBuilder url = new StringBuilder(256);
        url.append("http://maps.googleapis.com/maps/api/directions/json?sensor=true&origin=");

        // start place
        LatLng start = route.remove();
        url.append(start.getLatitude());
        url.append(',');
        url.append(start.getLongitude());

        // end place
        LatLng end = route.getEnd();
        url.append("&destination=");
        url.append(end.getLatitude());
        url.append(',');
        url.append(end.getLongitude());

        // Travel modes 1, 2, 3 and 5 map to Google's mode names. Any other value adds no mode
        // parameter and leaves the mode to the service's default.
        switch (route.getTravelMode())
        {
            case 1:
            {
                url.append("&mode=driving");
                break;
            }
            case 2:
            {
                url.append("&mode=bicycling");
                break;
            }
            case 3:
            {
                url.append("&mode=walking");
                break;
            }
            case 5:
            {
                url.append("&mode=transit");
                break;
            }
        }

        String urlTxt = url.toString();

        // preparing request
        request.open(urlTxt);
    }

    public void onRetry()
    {
        // Parsing happens only on success. Otherwise handler stays null, which onComplete treats
        // as a failed route.
        if (isSucceeded())
        {
            JsonKeyHandler jsonParser = new JsonParser();
            handler = new DirectionsHandler();
            jsonParser.push(handler);
            jsonParser.onKeyName(request.getResponseText());
        }
    }

    public boolean isRetryNeeded(int status, int errorCode)
    {
        // A retry is asked for only when HTTP 200 came back together with a nonzero error code.
        // For every other status this returns false.
        return ((HttpURLConnection.HTTP_OK == status) && (0 != errorCode));
    }

    public int nextRetryDelay(int retries)
    {
        return -1;
    }

    public void onComplete()
    {
        super.onComplete();

        if (handler != null)
        {
            RecordList polyline = handler.getPolyline();
            if (polyline != null)
            {
                // The distance read from the response is stored as the polyline's count before the
                // path is handed to the sink.
                polyline.setCount(handler.getDistance());
            }

            route.complete(route.getId(), handler.getDuration(), polyline);
        }
        else
        {
            // Reached when onRetry parsed nothing, for example after a request that did not
            // succeed.
            route.cancel();
        }
    }

    public void onFailure()
    {
        super.onFailure();

        route.cancel();
    }

    /**
     * Event-driven JSON handler that remembers the last key and uses flags set in onKey to decide
     * which later value to keep. Depths are those the parser reports.
     */
    private static class DirectionsHandler extends DefaultJsonHandler
    {

        private boolean readingDuration;
        private boolean readingDistance;
        private boolean readingPolyline;

        private long duration;
        private int distance;
        private RecordList polyline;
        private String currentKey;


        public DirectionsHandler()
        {
            readingDuration = false;
            readingDistance = false;
            readingPolyline = false;

            duration = 0;
            distance = 0;
        }

        public long getDuration()
        {
            return duration;
        }

        public int getDistance()
        {
            return distance;
        }

        public RecordList getPolyline()
        {
            return polyline;
        }

        public boolean onKey(int depth, String key)
        {
            currentKey = key;
            // overview_polyline is recognized only at depth 3, and duration and distance only at
            // depth 5, so same-named keys at other nesting levels are ignored.
            if (3 == depth)
            {
                if (currentKey.equals("overview_polyline"))
                {
                    readingPolyline = true;
                }
            }
            else if (5 == depth)
            {
                if (currentKey.equals("duration"))
                {
                    readingDuration = true;
                }
                else if (currentKey.equals("distance"))
                {
                    readingDistance = true;
                }
            }

            return true;
        }

        public boolean onEndArray(int depth)
        {
            currentKey = null;
            return true;
        }

        public boolean onValue(int depth, JsonStringReader reader)
        {
            // Once a duration or distance key has set its flag, the next value under the key
            // "value" is stored and the flag is cleared. For example, a duration of 95 seconds
            // becomes 95000 milliseconds.
            if (readingDuration && currentKey.equals("value"))
            {
                duration = reader.getLongValue() * 1000;
                readingDuration = false;
            }
            else if (readingDistance && currentKey.equals("value"))
            {
                distance = (int) reader.getLongValue();
                readingDistance = false;
            }
            else if (readingPolyline && currentKey.equals("points"))
            {
                // readString(true) returns the encoded path, which is decoded at once, so the
                // handler keeps only the decoded list.
                String path = reader.readString(true);
                polyline = PolylineDecoder.decode(path);
            }

            return true;
        }
    }

    private static class PolylineDecoder
    {
        /**
         * Decodes the encoded polyline format. Each number is a run of characters; each character
         * minus 63 gives five data bits, with 0x20 set on every chunk but the last, lowest chunk
         * first, and the sign is kept in bit 0. Latitude and longitude alternate as deltas from
         * the previous point, in units of 1e-5 degrees.
         */
        public static RecordList decode(String encodedPath)
        {
            RecordList ret = null;
            // Empty input yields null without allocating a list.
            if (!StringUtil.isEmpty(encodedPath))
            {
                ret = new LocationTrack(1);

                char[] encoded = encodedPath.toCharArray();
                int len = encodedPath.length();
                int index = 0;
                int lat = 0;
                int lng = 0;
                int shift;
                int result;
                while (index < len)
                {
                    shift = 0;
                    result = 0;
                    do
                    {
                        int ch = encoded[index++];
                        // A doubled 0x5c character is consumed as one, so text still holding
                        // escaped pairs decodes like the unescaped form.
                        if ((ch == 0x5c) && (encoded[index] == 0x5c))
                        {
                            index++;
                        }

                        ch -= 63;
                        // Worked case: 'A' is 65, so ch is 2. That is below 0x20, which ends the
                        // number with result 2.
                        result |= (ch & 0x1f) << shift;
                        shift += 5;
                        if (ch < 0x20)
                        {
                            break;
                        }
                    } while (true);
                    // Odd results are negative: result 2 gives +1 and result 3 gives ~1, which is
                    // -2. lat is a running total, so 'A' moves it by 0.00001 degrees.
                    lat += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

                    // A latitude with no longitude after it ends decoding and is dropped.
                    if (index < len)
                    {
                        shift = 0;
                        result = 0;
                        do
                        {
                            int ch = encoded[index++];
                            if ((ch == 0x5c) && (encoded[index] == 0x5c))
                            {
                                index++;
                            }

                            ch -= 63;
                            result |= (ch & 0x1f) << shift;
                            shift += 5;
                            if (ch < 0x20)
                            {
                                break;
                            }
                        } while (true);
                        lng += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

                        ret.addRecord(new GeoLocation(0, (double)lat / 1E5, (double)lng / 1E5, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN));
                    }
                    else
                    {
                        break;
                    }
                }

                // A string that yields no complete point returns null, the same as empty input.
                if (0 == ret.getCount())
                {
                    ret = null;
                }
            }

            return ret;
        }

    }
}
