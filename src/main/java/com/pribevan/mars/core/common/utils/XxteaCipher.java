/*
 * Implements XXTEA over int arrays, with helpers that pack bytes into little-endian ints and back.
 * String wrappers encrypt a string's bytes to unpadded URL-safe Base64 and reverse it. Encryption
 * appends the plaintext byte length as an extra int so that decryption can cut the zero padding
 * off the last word.
 */
package com.pribevan.mars.core.common.utils;

/**
 基于XXTEA算法的加密解密工具
 */
public class XxteaCipher {

    private static int DELTA = 0x9e3779b9;

    private static int mix(int sum, int y, int z, int p, int e, int[] k) {
        return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
    }


    //  加密解密 - 字符串

    public static String encryptString(String data, String key) {
        return UrlBase64.toBase64UrlNoPadding(XxteaCipher.encryptBytes(data.getBytes(), key.getBytes()));
    }

    public static String decryptString(String data, String key) {
        try {
            // A Base64 error gives null data and an oversized length word gives a null result; the
            // exceptions these cause are caught here and become an empty string.
            return new String(XxteaCipher.decryptBytes(UrlBase64.fromBase64Url(data), key.getBytes()));
        } catch (Exception e) {
            return "";
        }
    }

    //  加密解密 - 字节

    private static byte[] encryptBytes(byte[] data, byte[] key) {
        if (data.length == 0) {
            return data;
        }
        return intsToBytes(encryptInts(bytesToInts(data, true), bytesToInts(key, false)), false);
    }

    private static byte[] decryptBytes(byte[] data, byte[] key) {
        if (data.length == 0) {
            return data;
        }
        return intsToBytes(decryptInts(bytesToInts(data, false), bytesToInts(key, false)), true);
    }


    //  加密解密 - 整型数组

    private static int[] encryptInts(int[] v, int[] k) {
        int n = v.length - 1;
        int z, y, sum, e;
        int p, q;
        if (n < 1) {
            return v;
        }
        // Keys shorter than 16 bytes are zero-padded to four ints; longer keys keep extra ints
        // that mix never reads, since its index p & 3 ^ e is always 0 to 3.
        if (k.length < 4) {
            int[] paddedKey = new int[4];

            System.arraycopy(k, 0, paddedKey, 0, k.length);
            k = paddedKey;
        }
        z = v[n];
        y = v[0];
        // Rounds number 6 + 52 / word count: 3 words give 6 + 17 = 23 rounds, and more than 52
        // words give 6.
        for (q = (6 + 52 / (n + 1)), sum = 0; q > 0; q -= 1) {
            sum += DELTA;
            e = (sum >>> 2) & 3;

            for (p = 0; p < n; p += 1) {
                y = v[p + 1];
                v[p] += mix(sum, y, z, p, e, k);
                z = v[p];
            }

            y = v[0];
            z = v[n] += mix(sum, y, z, p, e, k);
        }
        return v;
    }

    private static int[] decryptInts(int[] v, int[] k) {
        int n = v.length - 1;
        int z, y, sum, e;
        int p;
        if (n < 1) {
            return v;
        }
        if (k.length < 4) {
            int[] paddedKey = new int[4];

            System.arraycopy(k, 0, paddedKey, 0, k.length);
            k = paddedKey;
        }
        z = v[n];
        y = v[0];
        // Starts from encryption's final sum, rounds times DELTA with int wraparound, and steps
        // back to zero, undoing the rounds in reverse.
        for (sum = (6 + 52 / (n + 1)) * DELTA; sum != 0; sum -= DELTA) {
            e = (sum >>> 2) & 3;

            for (p = n; p > 0; p -= 1) {
                z = v[p - 1];
                y = v[p] -= mix(sum, y, z, p, e, k);
            }

            z = v[n];
            y = v[0] -= mix(sum, y, z, p, e, k);
        }
        return v;
    }


    //  转换工具

    private static int[] bytesToInts(byte[] bytes, boolean includeLength) {
        int[] ret;
        int intCount = (((bytes.length & 3) == 0) ? (bytes.length >>> 2) : ((bytes.length >>> 2) + 1));
        if (includeLength) {
            ret = new int[intCount + 1];
            ret[intCount] = bytes.length;
        } else {
            ret = new int[intCount];
        }

        int i = 0;
        for (int b : bytes) {
            // Byte i goes into int i / 4 at bit 8 * (i % 4); e.g. bytes 0x01, 0x02 give 0x0201,
            // followed by length 2 when includeLength is set.
            ret[i >>> 2] |= (b & 0xff) << ((i & 3) << 3);
            i++;
        }

        return ret;
    }

    private static byte[] intsToBytes(int[] v, boolean includeLength) {
        int n = v.length << 2;
        if (includeLength) {
            // The last int holds the original byte length; a value larger than the array can hold
            // yields null.
            int m = v[v.length - 1];
            if (m > n) {
                return null;
            }
            n = m;
        }
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) {
            bytes[i] = (byte) ((v[i >>> 2] >>> ((i & 3) << 3)) & 0xff);
        }
        return bytes;
    }

}
