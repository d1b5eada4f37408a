/*
 * Installs the native voice configuration for a language. It also keeps the application context so
 * a configuration file can later be read from the app assets.
 */
package objc.HWGo.Offline.jni;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import objc.HWLanguage.jni.HWLanguage;

public class HWGeoVoiceUtil
{
    private static Context appContext = null;

    public static void initialize(Context context, HWLanguage language)
    {
        // The context is stored before install runs, so readConfFileFromObjC has a context from
        // the moment install is called.
        appContext = context;

        install(language.getNativePtr());
    }

    /* Install the voice configuration for a language */

    private static native void install(long languagePtr);
	

    /* Reads the voice instruction configuration from the app assets */
    private static String readConfFileFromObjC()
    {
        // Returns null on any failure, including a null appContext before initialize has run.
        // Lines are joined without separators, so the result is the file's text with its line
        // breaks removed.
        String ret = null;

        try
        {
            StringBuilder buf = new StringBuilder();
            InputStream json = appContext.getAssets().open("renrovel_instruction_voice.json");
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;

            while ((str = in.readLine()) != null)
            {
                buf.append(str);
            }

            in.close();

            ret = buf.toString();
        }
        catch(Exception e)
        {

        }

        return ret;
    }
}
