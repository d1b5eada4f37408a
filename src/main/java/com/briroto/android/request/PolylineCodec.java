/*
 * Converts paths to and from a text form of latitude,longitude pairs in millionths of a degree,
 * each pair a delta from the previous point. encodePath writes the pairs separated by spaces,
 * starting from 0,0. decodePath tokenizes the text with JsonParser2 and sums the deltas back into
 * a LocationTrack. MapsRouteTask uses decodePath on route responses.
 */
package com.briroto.android.request;

import com.briroto.android.core.LatLng;
import com.briroto.android.core.Location;
import com.briroto.android.api.Progress;
import com.briroto.android.b.json.JsonParser2;
import com.briroto.android.b.json.JsonToken;
import com.briroto.android.hal.StringUtil;

import java.util.Enumeration;

/*package*/ class PolylineCodec
{
    /**
     * Returns null for a null path or a count of zero. The path must be a RecordList, since its
     * locations are read through that cast. Example: points (0.5, 1.25) and (0.75, 1.0) give
     * "500000,1250000 250000,-250000".
     */
    public static String encodePath(Progress path)
    {
        String ret = null;
        if (path != null)
        {
            int num = path.getCount();
            if (num != 0)
            {
                StringBuilder gen = new StringBuilder(num * 20);
                double prevLat = 0.0f;
                double prevLon = 0.0f;

                int ii = 0;
                Enumeration<Location> list = ((RecordList)path).getLocations().elements();
                while (list.hasMoreElements())
                {
                    LatLng coord = list.nextElement();
                    double lat = coord.getLatitude();
                    // Both values are truncated to whole micro-degrees before subtracting. Each
                    // delta is therefore taken against the previous point's truncated value, so
                    // summing the deltas restores each truncated coordinate exactly.
                    int diffLat = (int)(lat * 1e6) - (int)(prevLat * 1e6);
                    gen.append(diffLat);
                    gen.append(',');
                    prevLat = lat;

                    double lon = coord.getLongitude();
                    int diffLon = (int)(lon * 1e6) - (int)(prevLon * 1e6);
                    gen.append(diffLon);
                    prevLon = lon;

                    // The count from getCount decides where separators go, so no space follows the
                    // last pair.
                    if (ii != num - 1)
                    {
                        gen.append(' ');
                    }

                    ii += 1;
                }

                ret = gen.toString();
            }
        }

        return ret;
    }

    public static Progress decodePath(String path)
    {
        // Empty input gives null; otherwise a list is returned, which may be empty.
        if (!StringUtil.isEmpty(path))
        {
            RecordList ret = new LocationTrack();

            JsonParser2 parser = new JsonParser2();
            JsonToken token = parser.getToken();
            int len = path.length();
            char[] txt = path.toCharArray();
            parser.setInput(txt, 0, len);

            double lat = 0.0f;
            double lon = 0.0f;

            parser.parseNext();
            while (true)
            {
                // Tokens of type 7 are read with parseInt and type 8 with parseDouble. Any other
                // token ends decoding and returns the points read so far.
                if (7 == token.type)
                {
                    lat += StringUtil.parseInt(new String(txt, token.start, (token.end - token.start)));
                }
                else if (8 == token.type)
                {
                    lat += StringUtil.parseDouble(new String(txt, token.start, (token.end - token.start)));
                }
                else
                {
                    return ret;
                }

                parser.parseNext();
                // A type 12 token must separate latitude from longitude; otherwise the partial
                // pair is dropped.
                if (12 != token.type)
                {
                    return ret;
                }

                parser.parseNext();
                if (7 == token.type)
                {
                    lon += StringUtil.parseInt(new String(txt, token.start, (token.end - token.start)));
                }
                else if (8 == token.type)
                {
                    lon += StringUtil.parseDouble(new String(txt, token.start, (token.end - token.start)));
                }
                else
                {
                    return ret;
                }

                parser.parseNext();
                // an optional third value after a comma is skipped
                if (12 == token.type)
                {
                    parser.parseNext();
                    if ((7 != token.type) && (8 != token.type))
                    {
                        return ret;
                    }
                    parser.parseNext();
                }

                // The running sums are divided by one million, so deltas of 500000 then 250000
                // give latitudes 0.5 and 0.75.
                ret.addRecord(new GeoLocation(0, lat / 1000000.0f, lon / 1000000.0f, Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN));
            }
        }

        return null;
    }
}
