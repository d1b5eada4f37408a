/*
 * Expands abbreviations in a text by whole-word lookup in a dictionary read once from the app's
 * AbbreviationList.json asset. install must supply a Context before the first lookup, since the
 * asset is opened through it. getAbbreviationStringFromObjC then loads and parses the file lazily
 * into a shared static map and rewrites each whitespace-separated word.
 */
package objc.HWGo.UIModels.jni;

import android.content.Context;
import android.util.Log;

import com.renrovel.libs.HWUtil.json.JsonUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UIAbbreviation {

    /**
     * Set by install; while it is still null, opening the asset throws, the error is logged and no
     * dictionary loads.
     */
    private static Context __context;
    private static Map<String, String> __abbreviationDict;

    public static void install(Context context) {
        __context = context;
    }

    /**
     * Returns the whole asset as one string with its line breaks dropped, or null if opening or
     * reading fails.
     */
    public static String loadAbbreviationList() {
        String json = null;
        try {
            StringBuilder buf=new StringBuilder();
            InputStream jsonStream=__context.getAssets().open("AbbreviationList.json");
            BufferedReader in= new BufferedReader(new InputStreamReader(jsonStream, "UTF-8"));
            String str;

            while ((str=in.readLine()) != null) {
                buf.append(str);
            }

            in.close();

            json = buf.toString();
        } catch (Exception e) {
            Log.e("GL", "Found error on create: " + e.getLocalizedMessage());
        }

        return json;
    }

    /**
     * A word matches when its lower-cased form is a key, so keys holding capitals never match, and
     * a word starting with a capital gets the whole expansion upper-cased. With a dictionary
     * mapping st to street, "Main  St" becomes "Main STREET", because runs of whitespace collapse
     * to one space and the ends are trimmed. While the dictionary is null, loading is retried on
     * each call and the input is returned unchanged.
     */
    public static String getAbbreviationStringFromObjC(String inputString) {
        if (__abbreviationDict == null) {
            // Load JSON
            String jsonString = loadAbbreviationList();

            if (jsonString != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    __abbreviationDict = JsonUtils.toMap(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (__abbreviationDict != null) {
            List<String> keys = new ArrayList<String>(__abbreviationDict.keySet());
            String[] array = inputString.split("\\s+");
            List<String> words = new ArrayList<String>(Arrays.asList(array));

            for (int i = 0; i < words.size(); i++) {
                String word = words.get(i);

                if (keys.indexOf(word.toLowerCase()) >= 0) {
                    String value = null;

                    if (Character.isUpperCase(word.charAt(0))) {
                        value = __abbreviationDict.get(word.toLowerCase()).toUpperCase();
                    } else {
                        value = __abbreviationDict.get(word.toLowerCase());
                    }

                    words.set(i, value);
                }
            }

            String result = "";
            for (String word : words) {
                result += word + " ";
            }
            result = result.trim();

            inputString = result;
        }

        return inputString;
    }
}
