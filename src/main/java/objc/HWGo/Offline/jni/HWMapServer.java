/*
 * Picks map server hosts from a location, and holds a reservation host and a server error code.
 */
package objc.HWGo.Offline.jni;

import android.location.Location;

public class HWMapServer
{

    public static String getServerHost(Location location)
    {
        // A null location keeps this default host. Otherwise, latitude -55 to 75 with longitude
        // -167 to -28 selects the first regional host, e.g. (40.7, -74.0). Any other point, such
        // as (52.5, 13.4) whose longitude is above -28, gets the second.
        String ret = "maps.mapserver.example:8080";

        if(location != null)
        {
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            
            if(lat >= -55 && lat <= 75 && lon >= -167 && lon <= -28)
            {
                ret = "us.maps.mapserver.example:8080";
            }
            else
            {
                ret = "de.maps.mapserver.example:8080";
            }
        }


        return ret;
    }

    public static String getReservationServerHost()
    {
        return "resv.maps.mapserver.example:8080";
    }

    /* Error types */

    public static int HWGeoServerErrorTooBigDistanceForTraffic = 3120;

}
