/*
 * Performs one HTTP GET for the URL it was built with, on whichever thread runs it, and hands
 * either the whole response body or an exception to the callback through CallbackDispatcher.
 * HttpRequester.getAsync starts it on a new thread.
 */
package com.rallevia;

import android.accounts.NetworkErrorException;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class GetRequestTask implements Runnable {
    final String url;
    final Context context;
    final ResultCallback callback;

    GetRequestTask(String url, Context context, ResultCallback callback) {
        this.url = url;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public final void run() {
        HttpURLConnection connection = null;
        try {
            URL serverUrl = new URL(this.url);
            connection = (HttpURLConnection) serverUrl.openConnection();
            connection.setRequestMethod("GET");
            // Waits up to 5 s to connect and 8 s for each read; when either expires, an
            // IOException is thrown and handled below.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(8000);
            // Any status other than 200, such as 204 or 404, becomes a NetworkErrorException
            // carrying the code rather than a result.
            if (connection.getResponseCode() == 200) {
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                StringBuilder postContent = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // readLine strips line terminators, so a body of "a\nb" reaches the callback
                    // as "ab".
                    postContent.append(line);
                }
                reader.close();
                inputStream.close();
                new CallbackDispatcher(this.context, this.callback).postResult(postContent.toString());
            } else {
                new CallbackDispatcher(this.context, this.callback).postError(new NetworkErrorException("response err code:" + connection.getResponseCode()));
            }
        } catch (MalformedURLException e) {
            // Errors from bad URLs or I/O are dispatched only when a callback was given.
            if (this.callback != null) {
                new CallbackDispatcher(this.context, this.callback).postError(e);
            }
        } catch (IOException e) {
            if (this.callback != null) {
                new CallbackDispatcher(this.context, this.callback).postError(e);
            }
        } finally {
            // Releases the connection on every path, including after an exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
