package cn.com.obrafen.util.weixin;

import java.security.MessageDigest;

/**
 * MD5 digest as lower-case hex, for the signatures of WeChat pay requests.
 */
public final class MD5 {

    private MD5() {
    }

    /** The MD5 of buffer as 32 hex digits; null when MD5 is not available. */
    public static String getMessageDigest(byte[] buffer) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(buffer);
            byte[] md = digest.digest();
            char[] str = new char[md.length * 2];
            int k = 0;
            for (byte b : md) {
                str[k++] = hexDigits[b >>> 4 & 0xf];
                str[k++] = hexDigits[b & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            return null;
        }
    }
}
