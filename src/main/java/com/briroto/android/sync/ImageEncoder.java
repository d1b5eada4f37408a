/*
 * Stores and restores image data as base64 text. writeImage places given text in a node along with
 * fixed content-type and encoding tags. readText encodes the buffered bytes of a playing object,
 * and decodeText rebuilds such an object from text. Both conversions return null on any failure.
 */
package com.briroto.android.sync;

import android.util.Base64;
import com.briroto.android.core.ContactInfo;
import com.briroto.android.core.Node;
import com.briroto.android.hal.AudioPlayer;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.StringUtil;

class ImageEncoder
{
    public static void writeImage(String obj, Node attributes)
    {
        // Store the encoded data with its content type and encoding
        attributes.put(StringUtil.literal("content-type"), StringUtil.literal("image/jpg"));
        attributes.put(StringUtil.literal("content-encoding"), StringUtil.literal("base64"));
        // The text is stored as given and must already be base64, since nothing is encoded here.
        attributes.put(StringUtil.literal("data"), obj);
    }

    public static void writeEmpty(ContactInfo obj, Node attributes)
    {
    }

    public static String readText(ContactInfo obj)
    {
        String rc = null;

        if (null != obj)
        {
            try
            {
                // Load into mapped object
                AudioPlayer object = (AudioPlayer)obj;
                // An object that is not playing yields null; an argument that is not an
                // AudioPlayer fails the cast, which is caught and also yields null.
                if (object.isPlaying())
                {
                    // Encode the buffer
                    String content = Base64.encodeToString(object.getBuffer(), 0, object.getPosition(), Base64.NO_WRAP);
                    object.play();
                    rc = content;
                }
            }
            catch (Exception ex)
            {
            }
        }

        // Done
        return rc;
    }

    public static ContactInfo decodeText(String info)
    {
        AudioPlayer rc = null;

        // Decode
        if (null != info)
        {
            try
            {
                // Decoded
                byte[] data = Base64.decode(info, Base64.DEFAULT);

                // Load into mapped object
                AudioPlayer object = (AudioPlayer)HalFactory.createImage((android.graphics.Bitmap)null);
                object.write(data, data.length, true);
                // The object is returned only if setLooping(true) reports true. Malformed base64
                // makes decode throw, which is caught and yields null.
                rc = !object.setLooping(true) ? null : object;
            }
            catch (Exception ex)
            {
            }
        }

        // Done
        return rc;
    }
}
