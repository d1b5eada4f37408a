package com.briroto.android.hal;

import java.security.NoSuchAlgorithmException;

/**
 * Reads an avatar image from its source and gives back the meta that identifies its content, so
 * the self avatar controller can tell whether it differs from the one the user record holds.
 */
public final class AvatarLoader
{
    private AvatarLoader()
    {
    }

    /**
     * Decodes the image at source (a file path or a content URI), encodes it in format and returns
     * the hash of the encoded bytes; null when the image can't be read.
     */
    public static String load(String source, int format)
    {
        BitmapImage image = new BitmapImage(source, 0);
        image.setRange(format, 100);
        if (!image.isPlaying() || (null == image.getBuffer()))
        {
            return null;
        }

        try
        {
            return HashUtil.hash(image.getBuffer());
        }
        catch (NoSuchAlgorithmException ex)
        {
            return null;
        }
    }
}
