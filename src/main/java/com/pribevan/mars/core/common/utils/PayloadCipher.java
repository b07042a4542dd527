/*
 * Wraps a message in a comma-separated envelope "head,message,keyNumber,encryptedKey,tail" and
 * encodes it as unpadded URL-safe Base64; decrypt unwraps it and accepts it only if the embedded
 * key matches the expected one. The message itself is only Base64-encoded, while the key is
 * XXTEA-encrypted with keyNumber's decimal text as its key. head, keyNumber and tail add up to
 * 5000 as a check. Both methods return an empty string on failure.
 */
package com.pribevan.mars.core.common.utils;

import android.util.Log;

import com.pribevan.mars.core.common.random.RandomGenerator;

public class PayloadCipher {

    public static String encrypt(String message, String key) {
        String result;
        int head = RandomGenerator.nextIntInRange(0, 1000);
        int keyNumber = RandomGenerator.nextIntInRange(0, 1000);
        // head and keyNumber each fall in 0..999, so tail lands in 3002..5000; e.g. head 120 and
        // keyNumber 345 give tail 4535.
        int tail = 5000 - (head + keyNumber);

        try {
            String msg = UrlBase64.toBase64(message.getBytes());
            String encryptedKey = XxteaCipher.encryptString(key, Integer.toString(keyNumber));
            result = UrlBase64.toBase64UrlNoPadding(String.format("%d,%s,%d,%s,%d", head, msg, keyNumber, encryptedKey, tail).getBytes());

        } catch (Exception e) {
            e.printStackTrace();
            result="";
        }
        return result;
    }

    public static String decrypt(String message, String key) {
        byte[] encrypted = UrlBase64.fromBase64Url(message);
        if(encrypted==null) {
            Log.e("NG", "Decrypt error 0");
            return "";
        }
        String[] dataList = new String(encrypted).split(",");

        // Standard Base64 and the unpadded URL-safe form use no commas, so a well-formed envelope
        // splits into exactly five fields.
        if (dataList.length != 5) {
            Log.e("NG", " Decrypt error 1");
            return "";
        }


        int head, keyNumber, tail;
        String msg, encryptedKey;
        try {
            head = Integer.parseInt(dataList[0]);
            msg = dataList[1];
            keyNumber = Integer.parseInt(dataList[2]);
            encryptedKey = dataList[3];
            tail = Integer.parseInt(dataList[4]);
        } catch (NumberFormatException e) {
            Log.e("NG", " Decrypt error 1");
            return "";
        }

        String decryptedKey = XxteaCipher.decryptString(encryptedKey, Integer.toString(keyNumber));
        if(!decryptedKey.equals(key)) {
            Log.e("NG", " Decrypt error 2");
            return "";
        }

        if(head + keyNumber + tail != 5000) {
            Log.e("NG", "Decrypt error 3");
            return "";
        }

        return new String(UrlBase64.fromBase64(msg));
    }
}
