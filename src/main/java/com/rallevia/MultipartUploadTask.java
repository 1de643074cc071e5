/*
 * Posts one byte array as a multipart/form-data file upload to a fixed URL, on whichever thread
 * runs it. It then passes the response body or the error to the callback through
 * CallbackDispatcher. HttpRequester.uploadFileAsync starts it on a new thread, and unlike
 * uploadFileSync it leaves StrictMode alone.
 */
package com.rallevia;

import android.accounts.NetworkErrorException;
import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

final class MultipartUploadTask implements Runnable {
    final String url;
    final byte[] body;
    final Context context;
    final ResultCallback callback;

    MultipartUploadTask(String url, byte[] body, Context context, ResultCallback callback) {
        this.url = url;
        this.body = body;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        HttpURLConnection connection = null;
        try {
            // The boundary is a random UUID, new for each run, so it is unlikely to collide with
            // the payload.
            String formFile = UUID.randomUUID().toString();
            URL serverUrl = new URL(this.url);
            connection = (HttpURLConnection) serverUrl.openConnection();
            // Only a 10 s connect timeout is set; no read timeout is configured.
            connection.setConnectTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Charset", "utf-8");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + formFile);
            DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
            StringBuilder sb = new StringBuilder();
            // The body on the wire is "--B\r\nContent-Disposition: form-data; name="file";
            // filename="filename"\r\nContent-Type: application/octet-stream;
            // charset=utf-8\r\n\r\n", then the payload, then "\r\n--B--\r\n", where B is the
            // boundary.
            sb.append("--").append(formFile).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=").append("\"").append("filename").append("\"\r\nContent-Type: ").append("application/octet-stream; charset=utf-8").append("\r\n\r\n");
            outStream.write(sb.toString().getBytes("utf-8"));
            ByteArrayInputStream fileStream = new ByteArrayInputStream(this.body);
            // Copies at most 1024 bytes per write; a 3000-byte body goes out as 1024, 1024 and
            // 952.
            byte[] buffer = new byte[1024];
            while (true) {
                int len = fileStream.read(buffer);
                if (len == -1) {
                    break;
                }
                outStream.write(buffer, 0, len);
            }
            outStream.write(("\r\n--" + formFile + "--" + "\r\n").getBytes("utf-8"));
            outStream.flush();
            outStream.close();
            // Reading the status completes the exchange; only 200 produces a result, with the line
            // breaks of the body dropped.
            if (connection.getResponseCode() == 200) {
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                StringBuilder postContent = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    postContent.append(line);
                }
                reader.close();
                inputStream.close();
                new CallbackDispatcher(this.context, this.callback).postResult(postContent.toString());
            } else {
                new CallbackDispatcher(this.context, this.callback).postError(new NetworkErrorException("response err code:" + connection.getResponseCode()));
            }
        } catch (MalformedURLException e) {
            // URL and I/O errors, timeouts included, are dispatched only when a callback exists.
            if (this.callback != null) {
                new CallbackDispatcher(this.context, this.callback).postError(e);
            }
        } catch (IOException e) {
            if (this.callback != null) {
                new CallbackDispatcher(this.context, this.callback).postError(e);
            }
        } finally {
            // Disconnecting in finally frees the connection on success and on error alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
