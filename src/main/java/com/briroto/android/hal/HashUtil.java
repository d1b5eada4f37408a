package com.briroto.android.hal;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes bytes to a lowercase hex string (SHA-256), e.g. the account hash that
 * AccountChangeNotifier broadcasts.
 */
public final class HashUtil
{
    private HashUtil()
    {
    }

    public static String hash(byte[] data) throws NoSuchAlgorithmException
    {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest)
        {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
