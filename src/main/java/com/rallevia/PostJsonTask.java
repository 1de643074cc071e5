/*
 * Sends a byte array as a JSON POST body to a fixed URL, on whichever thread runs it. It hands the
 * joined response body or an error to the callback via CallbackDispatcher, logging a warning for
 * each outcome. HttpRequester.postJsonAsync starts it on a new thread.
 */
package com.rallevia;

import android.accounts.NetworkErrorException;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class PostJsonTask implements Runnable {
    final String url;
    final byte[] body;
    final Context context;
    final ResultCallback callback;

    PostJsonTask(String url, byte[] body, Context context, ResultCallback callback) {
        this.url = url;
        this.body = body;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        HttpURLConnection connection = null;
        try {
            URL serverUrl = new URL(this.url);
            connection = (HttpURLConnection) serverUrl.openConnection();
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            // Content-Length comes from the byte count, so the body must be non-null and already
            // encoded; a 42-byte array, for example, sends "42".
            connection.setRequestProperty("Content-Length", String.valueOf(this.body.length));
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestMethod("POST");
            // Waits up to 5 s to connect and 8 s per read.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(8000);
            connection.setDoInput(true);
            // setDoOutput must precede getOutputStream, which opens the request for writing.
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            // The bytes are sent unchanged; no character encoding is applied here.
            os.write(this.body);
            os.flush();
            os.close();
            // Any status but 200 becomes a NetworkErrorException carrying the code.
            if (connection.getResponseCode() == 200) {
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                StringBuilder postContent = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Line breaks are dropped while the body is collected.
                    postContent.append(line);
                }
                reader.close();
                inputStream.close();
                Logger.warning("postJsonAsyn  Response ok");
                new CallbackDispatcher(this.context, this.callback).postResult(postContent.toString());
            } else {
                Logger.warning("postJsonAsyn  Response not 200 ");
                new CallbackDispatcher(this.context, this.callback).postError(new NetworkErrorException("response err code:" + connection.getResponseCode()));
            }
        } catch (MalformedURLException e) {
            // Bad URLs and I/O failures are logged and reported only when a callback exists.
            if (this.callback != null) {
                Logger.warning("postJsonAsyn  MalformedURLException " + e.toString());
                new CallbackDispatcher(this.context, this.callback).postError(e);
            }
        } catch (IOException e) {
            if (this.callback != null) {
                Logger.warning("postJsonAsyn  IOException " + e.toString());
                new CallbackDispatcher(this.context, this.callback).postError(e);
            }
        } finally {
            // The connection is released on every path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
