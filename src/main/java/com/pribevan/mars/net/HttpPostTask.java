/*
 * Posts to the URL in params[0] on a background thread and reads an HTTP 200 response body as a
 * UTF-8 string, which is then logged on the main thread. Any other status, or any exception,
 * yields an empty string. The AsyncTask callbacks delegate to postRequest, logResult and
 * handleProgress, which subclasses can override.
 */
package com.pribevan.mars.net;

import android.os.AsyncTask;

import com.pribevan.mars.core.common.utils.UjLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostTask extends AsyncTask<String, String, String> {
        protected String doInBackground(String... params) {
            return postRequest(params);

        }

        protected void onPostExecute(String result) {
            logResult(result);

        }

        /**
         * Runs only if publishProgress is called, and handleProgress does nothing here.
         */
        protected void onProgressUpdate(String... progress) {
            handleProgress(progress);
        }

        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * An empty params array throws inside the try, so it also ends in the catch and returns an
         * empty string.
         */
        protected String postRequest(String... params){
            HttpURLConnection connection = null;
            try {
                //Create a URL object holding our url
                URL url = new URL(params[0]);

                //Create a connection
                connection = (HttpURLConnection)
                        url.openConnection();

                //Set methods and timeouts
                connection.setReadTimeout(NetworkDefine.NETWORK_ASYNC_TASK_TIMEOUT);
                // Connect and read share one timeout value.
                connection.setConnectTimeout(NetworkDefine.NETWORK_ASYNC_TASK_TIMEOUT);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                // The output stream is opened and closed without any writes, so the POST goes out
                // with an empty body before the status is read.
                OutputStream os = connection.getOutputStream();
                DataOutputStream wr = new DataOutputStream(os);
                wr.flush();
                wr.close();
                // Only 200 counts; other 2xx codes fall through to the empty result.
                if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    InputStream is = connection.getInputStream();

                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    // Each read fills at most 1024 bytes, so a 2500-byte body may arrive as 1024,
                    // 1024 and 452.
                    byte[] buf = new byte[1024];
                    int read = 0;

                    if(is != null){
                        // Read the whole response body
                        while((read = is.read(buf)) != -1) {

                            bao.write(buf, 0, read);

                        }
                        // Decoded as UTF-8 whatever charset the response declares. The finally
                        // block still disconnects after this return.
                        return new String(bao.toByteArray(), "UTF-8");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) connection.disconnect();
            }
            return "";
        }

        protected void logResult(String result){
        	UjLog.LogInfo(result);
        }

        protected void handleProgress(String... progress){

        }
    }
