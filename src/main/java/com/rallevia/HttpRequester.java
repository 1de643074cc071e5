/*
 * Offers static helpers for plain GET requests, raw JSON POSTs and single-file multipart uploads,
 * each reporting the response body or an error to a ResultCallback through CallbackDispatcher. The
 * Sync variants do the network work on the calling thread and lift StrictMode limits there. The
 * Async variants start one new thread per call with GetRequestTask, PostJsonTask or
 * MultipartUploadTask, which repeat the same request logic. Every path treats only status 200 as
 * success.
 */
package com.rallevia;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HttpRequester {
    static ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * Blocks the calling thread for up to the 5 s connect and 8 s read timeouts; the outcome goes
     * only to the callback, since the method returns nothing.
     */
    public static void getSync(Context context, String strUrl, ResultCallback callback) {
        HttpURLConnection connection = null;
        try {
            // Allow network access on the calling thread.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            }
            // The permissive policy replaces the thread's StrictMode policy and stays in effect on
            // that thread after this method returns.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            connection = (HttpURLConnection) new URL(strUrl).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(8000);
            // Only 200 counts as success; the body lines are joined without their line breaks.
            if (connection.getResponseCode() == 200) {
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                StringBuilder builder = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    builder.append(line);
                }
                reader.close();
                inputStream.close();
                new CallbackDispatcher(context, callback).postResult(builder.toString());
            } else {
                new CallbackDispatcher(context, callback).postError(new NetworkErrorException("response err code:" + connection.getResponseCode()));
            }
        } catch (MalformedURLException e) {
            new CallbackDispatcher(context, callback).postError(e);
        } catch (IOException e) {
            new CallbackDispatcher(context, callback).postError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns as soon as the thread is started; the request and its outcome follow on that thread.
     */
    public static void postJsonAsync(Context context, String path, ResultCallback callback, byte[] data) {
        new Thread(new PostJsonTask(path, data, context, callback)).start();
    }

    /**
     * Same pattern as postJsonAsync, with GetRequestTask doing the work.
     */
    public static void getAsync(Context context, String strUrl, ResultCallback callback) {
        new Thread(new GetRequestTask(strUrl, context, callback)).start();
    }

    public static void uploadFileSync(Context context, String strUrl, ResultCallback callback, byte[] buffer) {
        HttpURLConnection connection = null;
        try {
            // Allow network access on the calling thread.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            }
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            // A random UUID serves as the multipart boundary, so it is very unlikely to occur
            // inside the uploaded bytes.
            String formFile = UUID.randomUUID().toString();
            connection = (HttpURLConnection) new URL(strUrl).openConnection();
            // Only the connect timeout is set here; reads use the connection's default timeout.
            connection.setConnectTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Charset", "utf-8");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + formFile);
            DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
            StringBuilder sb = new StringBuilder();
            // Writes the single part header; the part is always named "file" with the literal file
            // name "filename".
            sb.append("--").append(formFile).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=").append("\"").append("filename").append("\"\r\nContent-Type: ").append("application/octet-stream; charset=utf-8").append("\r\n\r\n");
            outStream.write(sb.toString().getBytes("utf-8"));
            ByteArrayInputStream fileStream = new ByteArrayInputStream(buffer);
            // Copies the payload in chunks of at most 1024 bytes, so 2500 bytes go out as 1024,
            // 1024 and 452.
            byte[] buffer2 = new byte[1024];
            while (true) {
                int len = fileStream.read(buffer2);
                if (len == -1) {
                    break;
                }
                outStream.write(buffer2, 0, len);
            }
            // The closing boundary, with its trailing "--", ends the form body.
            outStream.write(("\r\n--" + formFile + "--" + "\r\n").getBytes("utf-8"));
            outStream.flush();
            outStream.close();
            // Asking for the response code completes the request; 200 leads to the body being
            // read, and anything else to an error.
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
                new CallbackDispatcher(context, callback).postResult(postContent.toString());
            } else {
                new CallbackDispatcher(context, callback).postError(new NetworkErrorException("response err code:" + connection.getResponseCode()));
            }
        } catch (MalformedURLException e) {
            new CallbackDispatcher(context, callback).postError(e);
        } catch (IOException e) {
            new CallbackDispatcher(context, callback).postError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Runs the same upload as uploadFileSync on a new thread, without changing any StrictMode
     * policy.
     */
    public static void uploadFileAsync(Context context, String strUrl, ResultCallback callback, byte[] buffer) {
        new Thread(new MultipartUploadTask(strUrl, buffer, context, callback)).start();
    }
}
