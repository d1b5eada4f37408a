/*
 * Converts between Share objects and the JSON Node trees that the POI requests send and receive.
 * toJson writes the id, the location as lat/lng, the six address lines, name, label, provider_id
 * and external_id; addNulls decides whether absent fields are written as nullNode or left out.
 * fromJson works the other way. It only acts on keys that are present: a value of the expected
 * type sets the field, and any other type clears it to null. Missing keys leave existing values
 * untouched, so a partial reply merges into the object instead of wiping it.
 */
package com.briroto.android.request;

import com.briroto.android.api.Address;
import com.briroto.android.api.Share;
import com.briroto.android.core.Builder;
import com.briroto.android.core.LatLng;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

class PoiJsonMapper
{
    public static Node toJson(Share poi, boolean addNulls)
    {
        // A single node from Builder.create(64) is reused for every absent field when addNulls is
        // true.
        Node nullNode = Builder.create(64);
        // The location and address subtrees are built with the same Variant(2) call.
        Node poiTree = new Variant(2);

        //  Set id
        if (poi.getId() != null)
            poiTree.put(StringUtil.literal("id"), StringUtil.wrap(poi.getId()));

        //  Set location
        LatLng location = poi.getOwner();
        // Location and every field below follow one pattern: write the value when it is present,
        // write nullNode only when addNulls is true, and otherwise omit the key. The id above has
        // no nullNode branch, so a null id is always left out.
        if (location != null)
        {
            Node locationTree = new Variant(2);
            // fromJson reads lat and lng back with getDouble into a new GeoLocation2.
            locationTree.put(StringUtil.literal("lat"), location.getLatitude());
            locationTree.put(StringUtil.literal("lng"), location.getLongitude());
            poiTree.put(StringUtil.literal("location"), locationTree);
        }
        else if (addNulls)
        {
            poiTree.put(StringUtil.literal("location"), nullNode);
        }

        //  Set address
        Address address = poi.getAddress();
        if (address != null)
        {
            Node addressTree = new Variant(2);
            // All six address lines are written even when some of them are null. The null check
            // applies only to the Address object as a whole.
            addressTree.put(StringUtil.literal("line_1"), address.getLine1());
            addressTree.put(StringUtil.literal("line_2"), address.getLine2());
            addressTree.put(StringUtil.literal("city"), address.getCity());
            addressTree.put(StringUtil.literal("state"), address.getState());
            addressTree.put(StringUtil.literal("zip"), address.getZip());
            addressTree.put(StringUtil.literal("country"), address.getCountry());
            poiTree.put(StringUtil.literal("address"), addressTree);
        }
        else if (addNulls)
        {
            poiTree.put(StringUtil.literal("address"), nullNode);
        }

        //  Set name
        String name = poi.getUrl();
        // The name comes from getUrl, the label from getCode, provider_id from getLabel and
        // external_id from getType. These match the setters fromJson uses for the same keys.
        if (name != null)
            poiTree.put(StringUtil.literal("name"), name);
        else if (addNulls)
            poiTree.put(StringUtil.literal("name"), nullNode);

        //  Set label
        String label = poi.getCode();
        if (label != null)
            poiTree.put(StringUtil.literal("label"), label);
        else if (addNulls)
            poiTree.put(StringUtil.literal("label"), nullNode);

        //  Set provider id
        String providerId = poi.getLabel();
        if (providerId != null)
            poiTree.put(StringUtil.literal("provider_id"), providerId);
        else if (addNulls)
            poiTree.put(StringUtil.literal("provider_id"), nullNode);

        //  Set external id
        String externalId = poi.getType();
        if (externalId != null)
            poiTree.put(StringUtil.literal("external_id"), externalId);
        else if (addNulls)
            poiTree.put(StringUtil.literal("external_id"), nullNode);

        return poiTree;
    }

    public static void fromJson(Share poi, Node json)
    {
        // A null json leaves the POI unchanged. After this check, poi is cast to InviteBuilder, so
        // it must implement that interface.
        if (json == null)
            return;

        //  Get writable reference
        InviteBuilder writablePoi = (InviteBuilder)poi;

        //  Extract id
        if (json.hasKey(StringUtil.literal("id")))
        {
            // A present id of type 32 is stored through setTitle. Any other type clears the id to
            // null, and an absent key keeps the current id.
            Node idValue = json.get(StringUtil.literal("id"));
            if (32 == idValue.getType())
                writablePoi.setTitle(idValue.asString());
            else
                writablePoi.setTitle(null);
        }

        //  Extract location
        if (json.hasKey(StringUtil.literal("location")))
        {
            Node locationJson = json.get(StringUtil.literal("location"));
            // Only a node of type 2 is read as a location. It always produces a new GeoLocation2
            // rather than mutating the old LatLng. Any other type clears the location.
            if (2 == locationJson.getType())
            {
                double lat = locationJson.getDouble(StringUtil.literal("lat"));
                double lng = locationJson.getDouble(StringUtil.literal("lng"));
                writablePoi.setPayload(new GeoLocation2(lat, lng));
            }
            else
            {
                writablePoi.setPayload((LatLng)null);
            }
        }

        //  Extract address
        if (json.hasKey(StringUtil.literal("address")))
        {
            Node addressJson = json.get(StringUtil.literal("address"));
            if (2 == addressJson.getType())
            {
                // A new PostalAddress is built from the same six keys that toJson writes, so a
                // round trip keeps every line.
                String line1 = addressJson.getString(StringUtil.literal("line_1"));
                String line2 = addressJson.getString(StringUtil.literal("line_2"));
                String city = addressJson.getString(StringUtil.literal("city"));
                String state = addressJson.getString(StringUtil.literal("state"));
                String zip = addressJson.getString(StringUtil.literal("zip"));
                String country = addressJson.getString(StringUtil.literal("country"));
                writablePoi.setSender(new PostalAddress(line1, line2, city, state, zip, country));
            }
            else
            {
                writablePoi.setSender((Address)null);
            }
        }

        //  Extract name
        if (json.hasKey(StringUtil.literal("name")))
        {
            Node name = json.get(StringUtil.literal("name"));
            // name, label, provider_id and external_id follow the same rule as the id: type 32
            // sets the field, any other type clears it, and an absent key keeps it. They are
            // stored through setMessage, setFrom, setTo and setBody.
            if (32 == name.getType())
                writablePoi.setMessage(name.asString());
            else
                writablePoi.setMessage(null);
        }

        //  Extract label
        if (json.hasKey(StringUtil.literal("label")))
        {
            Node label = json.get(StringUtil.literal("label"));
            if (32 == label.getType())
                writablePoi.setFrom(label.asString());
            else
                writablePoi.setFrom(null);
        }

        //  Extract provider id
        if (json.hasKey(StringUtil.literal("provider_id")))
        {
            Node providerId = json.get(StringUtil.literal("provider_id"));
            if (32 == providerId.getType())
                writablePoi.setTo(providerId.asString());
            else
                writablePoi.setTo(null);
        }

        //  Extract external id
        if (json.hasKey(StringUtil.literal("external_id")))
        {
            Node externalId = json.get(StringUtil.literal("external_id"));
            if (32 == externalId.getType())
                writablePoi.setBody(externalId.asString());
            else
                writablePoi.setBody(null);
        }
    }
}
