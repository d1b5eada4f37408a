/*
 * Computes MD5 hashes as lowercase hex strings for Java and native callers.
 */
package objc.HWCore.jni;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HWCrypto {

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 hex characters, or
     * "" if MD5 is unavailable.
     */
    public static String md5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing 0x100 forces three hex digits so substring keeps a leading zero: byte
                // 0x0A gives "10a", then "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            HWLog.logException(e);
        }
        return "";
    }

    private static String getMD5HashFromObjC(String str) {
        return md5(str);
    }
}
