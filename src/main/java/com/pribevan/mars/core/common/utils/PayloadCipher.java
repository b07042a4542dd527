package com.pribevan.mars.core.common.utils;

import android.util.Log;

import com.pribevan.mars.core.common.random.RandomGenerator;

public class PayloadCipher {

    public static String encrypt(String message, String key) {
        String result;
        int v1 = RandomGenerator.nextIntInRange(0, 1000);
        int v2 = RandomGenerator.nextIntInRange(0, 1000);
        int v3 = 5000 - (v1 + v2);

        try {
            String msg = UrlBase64.toBase64(message.getBytes());
            String enKey = XxteaCipher.encryptString(key, Integer.toString(v2));
            result = UrlBase64.toBase64UrlNoPadding(String.format("%d,%s,%d,%s,%d", v1, msg, v2, enKey, v3).getBytes());

        } catch (Exception e) {
            e.printStackTrace();
            result="";
        }
        return result;
    }

    public static String decrypt(String message, String key) {
        String result;
        byte[] encrypted = UrlBase64.fromBase64Url(message);
        if(encrypted==null) {
            Log.e("NG", "Decrypt error 0");
            return "";
        }
        String[] dataList = new String(encrypted).split(",");

        if (dataList.length != 5) {
            Log.e("NG", " Decrypt error 1");
            return "";
        }


        int v1, v2, v3;
        String msg, tKey;
        try {
            v1 = Integer.parseInt(dataList[0]);
            msg = dataList[1];
            v2 = Integer.parseInt(dataList[2]);
            tKey = dataList[3];
            v3 = Integer.parseInt(dataList[4]);
        } catch (NumberFormatException e) {
            Log.e("NG", " Decrypt error 1");
            return "";
        }

        String deKey = XxteaCipher.decryptString(tKey, Integer.toString(v2));
        if(!deKey.equals(key)) {
            Log.e("NG", " Decrypt error 2");
            return "";
        }

        if(v1 + v2 + v3 != 5000) {
            Log.e("NG", "Decrypt error 3");
            return "";
        }

        result=new String(UrlBase64.fromBase64(msg));
        return result;
    }
}
