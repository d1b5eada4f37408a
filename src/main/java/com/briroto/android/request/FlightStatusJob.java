/*
 * Runs an HTTP job against one status URL. It repairs the single-quoted, JSON-like body into JSON,
 * then extracts a location, a flight-details node and a service-active flag. onPrepare opens the
 * URL. onRetry does the parsing when the request succeeded and stores the results in fields.
 * onComplete then reads those fields to notify the FlightStatusListener. On failure the listener
 * gets onFailure. On success it gets onLocation, only when a location was parsed, followed by
 * onFlightDetails with the raw body.
 */
package com.briroto.android.request;

import java.net.HttpURLConnection;

import com.briroto.android.core.Identity;
import com.briroto.android.core.Location;
import com.briroto.android.core.Node;
import com.briroto.android.core.Builder;
import com.briroto.android.b.json.JsonUtil;
import com.briroto.android.hal.Clock;
import com.briroto.android.hal.StringUtil;

class FlightStatusJob extends HttpJob
{
    public FlightStatusJob(FlightStatusListener listener, String gogoServiceUrl)
    {
        listener_ = listener;
        url_ = gogoServiceUrl;
        serviceActive_ = false;
    }

    @Override
    public void onPrepare()
    {
        request.open(url_);
    }

    @Override
    public boolean isRetryNeeded(int statusCode, int count)
    {
        // A retry is reported only for HTTP 200 with a non-zero count. Any other status, or a zero
        // count, returns false.
        return (HttpURLConnection.HTTP_OK == statusCode) && (0 != count);
    }

    @Override
    public int nextRetryDelay(int plannedDelaySec)
    {
        return -1;
    }

    @Override
    public void onRetry()
    {
        if (isSucceeded())
        {
            data_ = request.getResponseText();
            // An empty body marks the job as failed, so onComplete reports onFailure instead of
            // details.
            if (StringUtil.isEmpty(data_))
            {
                // N.B. empty data
                succeeded = false;
                return;
            }
            String json = sanitizeJson(data_);
            Logger2.log(Logger2.LEVEL_DEBUG, "[GogoFlightStatusJob.onProcessResponse] Respose data");
            Logger2.log(Logger2.LEVEL_DEBUG, json);
            // If sanitizing yields nothing or parsing returns null, location_, details_ and
            // serviceActive_ keep their current values. Unless a body was parsed earlier, those
            // are null, null and false.
            if (!StringUtil.isEmpty(json))
            {
                Node info = JsonUtil.parse(json);
                if (info != null)
                {
                    // All three extractors read from the same parsed root. They can succeed
                    // independently of each other.
                    location_ = parseLocation(info);
                    details_ = parseDetails(info);
                    serviceActive_ = parseServiceActive(info);
                }
            }
        }
    }

    @Override
    public void onComplete()
    {
        // The superclass completes first. The listener is then chosen from the outcome recorded
        // during onRetry.
        super.onComplete();
        if (!isSucceeded())
        {
            listener_.onFailure();
        }
        else
        {
            if (null != location_)
            {
                listener_.onLocation(location_);
            }
            // On success this is always called, even when details_ is null. It receives data_, the
            // unsanitized response text, rather than the repaired JSON.
            listener_.onFlightDetails(data_, details_, serviceActive_);
        }
    }

    @Override
    public void onCancel()
    {
        super.onCancel();
    }

    private String sanitizeJson(String json)
    {
        if (StringUtil.isEmpty(json))
        {
            return null;
        }
        
        // SERVER OUTPUT: { 'property_name': 'property_value' }
        // EXPECTED FORMAT: { "property_name": "properly_value" }

        // part #1: {'key_name':
        final String KEY_NAME_REGEX = "'([A-Za-z]+)':";
        // Step one strips the single quotes around keys made only of letters, so
        // {'service':'Active'} becomes {service:'Active'}.
        final String KEY_NAME_REGEX_REPLACEMENT = "$1:";

        // part #2: "value" -> blank out double quotes, colons and escaped characters inside single-quoted values
        char[] buffer = json.replaceAll(KEY_NAME_REGEX, KEY_NAME_REGEX_REPLACEMENT).toCharArray();
        int len = buffer.length;
        boolean insideSingleQuotes = false;

        // Step two scans backwards, so the first single quote met outside a value is that value's
        // closing quote. Inside a value, the scan blanks double quotes, colons, stray single
        // quotes and backslash escapes. It stops at a single quote that directly follows ':'.
        for (int i = len - 1; i >= 0; i--)
        {
            char ch = buffer[i];
            if (insideSingleQuotes)
            {
                switch (ch)
                {
                    case '\\':
                        // escaped character: blank out the backslash and the character after it
                        buffer[i] = ' ';
                        if (i + 1 < len)
                        {
                            // Scanning runs right to left, so this position was already visited.
                            // Blanking it removes the character that the backslash escaped.
                            buffer[i + 1] = ' ';
                        }
                        break;
                    case '\'':
                        // ending or drop
                        if (i > 0 && buffer[i - 1] == ':') // single quote after opening ':'
                        {
                            insideSingleQuotes = false;
                        }
                        else
                        {
                            buffer[i] = ' ';
                        }
                        break;
                    case '\"':
                        // just clear all these
                        buffer[i] = ' ';
                        break;
                    case ':':
                        // colons inside a value are blanked
                        buffer[i] = ' ';
                        break;
                }
            }
            else
            {
                // find closing symbol
                if (ch == '\'') // closing quote
                {
                    insideSingleQuotes = true;
                }
            }
        }

        // quote the keys, restore https:// and turn single quotes into double quotes
        return new String(buffer).replaceAll("([A-Za-z]+):", "\"$1\":")
                .replace("https//", "https://")
                .replace("'", "\"");
    }

    private Location parseLocation(Node info)
    {
        // Location is read from the "flightInfo" object. Without that object the result is null.
        Node node = info.getNode(StringUtil.literal("flightInfo"));
        Location location = null;
        if (null != node)
        {
            final String KEY_LATITUDE = StringUtil.literal("latitude");
            final String KEY_LONGITUDE = StringUtil.literal("longitude");
            final String KEY_HSPEED = StringUtil.literal("hSpeed");
            final String KEY_ALTITUDE = StringUtil.literal("altitude");

            // Latitude and longitude must both be present and both parse to non-NaN values.
            // Otherwise no location is produced.
            if (node.hasKey(KEY_LATITUDE) && node.hasKey(KEY_LONGITUDE))
            {
                double lat = StringUtil.parseDouble(node.getString(KEY_LATITUDE));
                double lng = StringUtil.parseDouble(node.getString(KEY_LONGITUDE));
                if (!Double.isNaN(lat) && !Double.isNaN(lng))
                {
                    // Speed and altitude are optional and stay NaN when their keys are absent.
                    float speed = Float.NaN;
                    float altitude = Float.NaN;
                    if (node.hasKey(KEY_HSPEED))
                    {
                        speed = (float)StringUtil.parseDouble(node.getString(KEY_HSPEED));
                    }

                    if (node.hasKey(KEY_ALTITUDE))
                    {
                        altitude = (float)StringUtil.parseDouble(node.getString(KEY_ALTITUDE));
                    }

                    // The timestamp is the local clock at parse time, not a time taken from the
                    // response. Fields the response does not supply are NaN.
                    location = new GeoLocation(
                            Clock.currentTime(),
                            lat,
                            lng,
                            altitude,
                            Float.NaN,
                            Float.NaN,
                            speed,
                            Float.NaN);
                }
            }
        }
        return location;
    }

    private Node parseDetails(Node info)
    {
        Node node = info.getNode(StringUtil.literal("flightInfo"));
        Node details = null;
        if (null != node)
        {
            String flightNumberInfo = node.getString(StringUtil.literal("flightNumberInfo"));
            String tailNumber = node.getString(StringUtil.literal("tailNumber"));
            String destinationAirportCode = node.getString(StringUtil.literal("destinationAirportCode"));
            String airlineCode = node.getString(StringUtil.literal("airlineCode"));

            // Flight number, tail number and destination code are all required. If any is empty,
            // details stays null.
            if (!StringUtil.isEmpty(flightNumberInfo) &&
                !StringUtil.isEmpty(tailNumber) &&
                !StringUtil.isEmpty(destinationAirportCode))
            {
                // The server keys are copied under the snake_case names that GogoUrls.buildGogoUrl
                // reads back.
                details = Builder.createNode(2);
                details.putString(StringUtil.literal("airline_flight_no"), flightNumberInfo);
                details.putString(StringUtil.literal("tail_number"), tailNumber);
                details.putString(StringUtil.literal("destination_airport_code"), destinationAirportCode);
                if (!StringUtil.isEmpty(airlineCode))
                {
                    details.putString(StringUtil.literal("airline_code"), airlineCode);
                }
            }
        }
        return details;
    }

    private boolean parseServiceActive(Node info)
    {
        Node node = info.getNode(StringUtil.literal("serviceInfo"));
        // A missing "serviceInfo" object counts as inactive.
        if (null == node)
        {
            return false;
        }
        String serviceStatusCode = node.getString(StringUtil.literal("service"));
        return StringUtil.isEqual(serviceStatusCode, StringUtil.literal("Active"));
    }

    public static interface FlightStatusListener extends Identity
    {
        public void onLocation(Location location);

        /**
         * details receives the raw response body, while node receives the extracted details, which
         * may be null.
         */
        public void onFlightDetails(String details, Node node, boolean serviceActive);

        public void onFailure();
    }

    private String url_;
    /**
     * The unmodified response body, which is kept so it can be passed to onFlightDetails.
     */
    private String data_;
    private FlightStatusListener listener_;
    private Location location_;
    private Node details_;
    private boolean serviceActive_;
}
