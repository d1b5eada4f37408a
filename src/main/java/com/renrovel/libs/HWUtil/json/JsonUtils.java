package com.renrovel.libs.HWUtil.json;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class provide json utils methods
 */
public class JsonUtils {

    /**
     * Static helper for getting map from jsonobject
     * @param jsonobj
     *               JSONObject instance
     * @return
     *         Result map
     * @throws JSONException
     */
    public static Map<String, String> toMap(JSONObject jsonobj) throws JSONException  {
        Map<String, String> map = new HashMap<>();
        // Compares by reference against the JSON null sentinel; in that case an empty map is
        // returned. A Java null is not caught here and fails in convertToMap.
        return jsonobj != JSONObject.NULL ? convertToMap(jsonobj) : map;
    }

    /**
     * Static helper for convert Json to Map of string values
     * @param jsonobj
     *                JSONObject instance
     * @throws JSONException
     */
    private static Map<String, String> convertToMap(JSONObject jsonobj) throws JSONException  {
        // init map
        Map<String, String> map = new HashMap<>();
        // extract keys
        Iterator<String> keys = jsonobj.keys();

        while(keys.hasNext()) {
            // read key
            String key = keys.next();

            // Each value is stored through toString(), so nested objects and arrays become their
            // JSON text and JSON null becomes "null".
            String value = jsonobj.get(key).toString();

            map.put(key, value);
        }

        return map;
    }
}
