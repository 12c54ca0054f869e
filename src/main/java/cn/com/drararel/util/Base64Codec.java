/*
 * Converts between bytes and Base64 text using the standard alphabet with '=' padding. decode
 * collects the bytes that decodeTo produces into an in-memory buffer. decodeTo reads four
 * characters per group through decodeChar. encode maps each three input bytes to four alphabet
 * characters.
 */
package cn.com.drararel.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Codec {

    /**
     * encode only indexes 0 to 63, so the trailing '=' entry is never looked up; padding is
     * appended as a literal.
     */
    static private final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();

    /**
     * Maps one Base64 character to its 6-bit value. '=' yields 0, so padding adds no bits, and any
     * character outside the alphabet throws.
     */
    static private int decodeChar(char c) {
        if ((c >= 'A') && (c <= 'Z')) {
            return c - 'A';
        }

        if ((c >= 'a') && (c <= 'z')) {
            return 26 + (c - 'a');
        }

        if ((c >= '0') && (c <= '9')) {
            return 52 + (c - '0');
        }

        switch (c) {
        case '+':
            return 62;
        case '/':
            return 63;
        case '=':
            return 0;
        default:
            throw new RuntimeException("unexpected code: " + c);
        }
    }

    /**
     * Decodes the given Base64 encoded String and writes the decoded bytes to the stream.
     */
    static private void decodeTo(String s, OutputStream out) throws IOException {
        int i = 0;

        while (true) {
            // Skips spaces, line breaks and other characters at or below ' ' before each group;
            // whitespace inside a group is not skipped.
            for (; i < s.length(); i++) {
                if (s.charAt(i) > ' ') {
                    break;
                }
            }

            // Empty or whitespace-only input ends here and yields no bytes.
            if (i == s.length()) {
                return;
            }

            // Packs four 6-bit values into 24 bits, so the input must hold a complete group or
            // charAt throws. Example: "TWE=" gives 19, 22, 4, 0, so traits is 5071104, b0 is 77
            // and b1 is 97.
            int traits =
                    (decodeChar(s.charAt(i)) << 18) + (decodeChar(s.charAt(i + 1)) << 12)
                            + (decodeChar(s.charAt(i + 2)) << 6) + (decodeChar(s.charAt(i + 3)));

            int b0 = (traits >> 16) & 0xff;
            int b1 = (traits >> 8) & 0xff;
            int b2 = traits & 0xff;

            out.write(b0);

            // Padding marks the final group, so decoding stops here and any characters after it
            // are ignored.
            if (s.charAt(i + 2) == '=') {
                return;
            }

            out.write(b1);

            if (s.charAt(i + 3) == '=') {
                return;
            }

            out.write(b2);

            i += 4;
        }
    }

    public static byte[] decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            decodeTo(s, out);
        } catch (IOException ex) {
            throw new RuntimeException();
        }

        byte[] result = out.toByteArray();

        try {
            out.close();
        } catch (IOException e) {
            LogUtils.logError("Error while decoding BASE64: " + e.toString());
        }

        return result;
    }

    /**
     * 字节数组转Base64
     */
    public static String encode(byte[] in) {
        int iLen = in.length;
        StringBuffer out = new StringBuffer(in.length * 3 / 2);
        int ip = 0;
        int iEnd = iLen - 3;
        int op = 0;
        int i0, i1, i2, o0, o1, o2, o3;
        // Turns whole three-byte groups into characters while at least three bytes remain; an
        // empty array skips all branches and returns an empty string.
        while (ip <= iEnd) {
            i0 = in[ip++] & 0xff;
            i1 = in[ip++] & 0xff;
            i2 = in[ip++] & 0xff;
            o0 = i0 >>> 2;
            o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            o3 = i2 & 0x3f;
            out.append(ALPHABET[o0]);
            out.append(ALPHABET[o1]);
            out.append(ALPHABET[o2]);
            out.append(ALPHABET[o3]);
            if (op >= 14) {
                op = 0;
            } else {
                op++;
            }
        }
        // Two leftover bytes fill 16 bits, spread over three characters whose low bits are zero,
        // plus one '='. Example: 77, 97 give indexes 19, 22, 4, that is "TWE=".
        if (ip == iLen - 2) {
            i0 = in[ip++] & 0xff;
            i1 = in[ip++] & 0xff;
            o0 = i0 >>> 2;
            o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            o2 = ((i1 & 0xf) << 2);
            out.append(ALPHABET[o0]);
            out.append(ALPHABET[o1]);
            out.append(ALPHABET[o2]);
            out.append("=");
        } else if (ip == iLen - 1) {
            i0 = in[ip++] & 0xff;
            o0 = i0 >>> 2;
            o1 = ((i0 & 3) << 4);
            out.append(ALPHABET[o0]);
            out.append(ALPHABET[o1]);
            out.append("==");
        }
        return out.toString();
    }
}
