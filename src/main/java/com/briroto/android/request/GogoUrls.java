/*
 * Builds the in-flight portal link for link type 1, and returns null for every other type. The
 * link starts with the in-flight host. It adds the flight fields written by
 * FlightStatusJob.parseDetails when flightInfo is present, and then appends the URL-encoded token
 * and flight number.
 */
package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

class GogoUrls
{
    public static String buildGogoUrl(int linkType, String flightNumber, Node flightInfo, String gogoAccessToken)
    {
        String myUrl = null;
        // The separator stays '?' until a query has been written. The flight fields switch it to
        // '&'.
        String separator = "?";
        if (1 == linkType)
        {
            StringBuilder sb = new StringBuilder(256);
            sb.append(ApiKeys.getInflightHost());
            if (flightInfo != null)
            {
                separator = "&";
                // The local named departure carries destination_airport_code, which is sent as the
                // dest parameter.
                String departure = flightInfo.getString(StringUtil.literal("destination_airport_code"));
                String flight = flightInfo.getString(StringUtil.literal("airline_flight_no"));
                String tail = flightInfo.getString(StringUtil.literal("tail_number"));
                String airline = flightInfo.getString(StringUtil.literal("airline_code"));

                // Build url string
                sb.append("/?dest=").append(departure);
                sb.append("&flight=").append(flight);
                sb.append("&tail=").append(tail);
                // airline_code is optional in the details node, so it is only appended when
                // present.
                if (!StringUtil.isEmpty(airline))
                {
                    sb.append("&airline=").append(airline);
                }
            }
            if (!StringUtil.isEmpty(gogoAccessToken))
            {
                sb.append(separator)
                        .append("token=")
                        .append(StringUtil.urlEncode(gogoAccessToken));
                separator = "&";
            }
            // Example: with no flightInfo and both strings set, the result is
            // host?token=<encoded>&gogo=<encoded>.
            if (!StringUtil.isEmpty(flightNumber))
            {
                sb.append(separator)
                        .append("gogo=")
                        .append(StringUtil.urlEncode(flightNumber));
            }
            myUrl = sb.toString();
        }
        return myUrl;
    }
}
