/*
 * Converts bytes to and from the URL-safe Base64 form, where '+' and '/' become '-' and '_' and
 * trailing '=' padding is dropped. The plain forms use android.util.Base64 without line wrapping.
 */
package com.pribevan.mars.core.common.utils;

import android.util.Base64;

public class UrlBase64
{
    public static String toBase64UrlNoPadding(byte[] input)
    {
        return stripTrailingChar(toBase64Url(input), '=');
    }

    public static byte[] fromBase64Url(String data)
    {
        try
        {
            // Restores the standard alphabet and re-pads to a multiple of four: a 10-character
            // input gives mod 2 and is padded to 12, while a 12-character input gives mod 4, which
            // means no padding. Any decode failure returns null instead of throwing.
            data = data.replace('-', '+').replace('_', '/').trim();
            int mod = 4 - data.length() % 4;
            return fromBase64(padTo(data, data.length() + (mod == 4 ? 0 : mod), '='));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static String toBase64(byte[] input)
    {
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

    public static byte[] fromBase64(String data)
    {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    //  Helper Functions

    public static String toBase64Url(byte[] input)
        {
        String output = toBase64(input);
            output = output.replace('+', '-').replace('/', '_');
        return output;
        }

    private static String padTo(String s, int length, char pad)
        {
            return String.format("%1$-" + length + "s", s).replace(' ', pad);
        }

    private static String stripTrailingChar(String s, char trailingChar)
    {
        int i;
        if (s.isEmpty())
            return s;

        s = s.trim();

        for (i = s.length() - 1; s.charAt(i) == trailingChar; i--)
        {
            // nothing left but trailing characters
            if (i == 0)
                return "";
        }

        // shift one forward - point of stop is invalid;
        return s.substring(0, i + 1).trim();
    }
}
