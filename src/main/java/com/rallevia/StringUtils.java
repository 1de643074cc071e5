/*
 * Collects the text a crash report is built from: a throwable's stack trace, the output of a log
 * command, the stacks of all live threads and a file's bytes. The readers that touch the system
 * return null on any failure and log it, instead of passing the exception to the caller.
 */
package com.rallevia;

import android.content.Context;

import cn.jj.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public final class StringUtils {

    public static boolean isEmpty(String str) {
        return StringUtil.isEmpty(str);
    }

    public static String getStackTrace(Throwable throwable) {
        // A null throwable gives an empty string, so callers can append the result without a
        // check.
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * The output of the logcat command given, or null when it cannot be run.
     */
    public static String readLog(Context context, String[] command) {
        try {
            // The command array is run directly, without a shell, and only its standard output is
            // read.
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"));
            StringBuilder log = new StringBuilder();
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // Every line gets a newline back, including the last, so output "a\nb" comes back
                // as "a\nb\n".
                log.append(line).append("\n");
            }
            reader.close();
            return log.toString();
        } catch (Throwable e) {
            Logger.info("Cannot read the system log: %s", e.toString());
            return null;
        }
    }

    /**
     * The stack of every live thread by thread name, at most maxFrames frames each.
     */
    public static Map<String, String> readJavaStackMap(int maxFrames) {
        HashMap<String, String> stacks = new HashMap<String, String>();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            StringBuilder stack = new StringBuilder();
            StackTraceElement[] frames = entry.getValue();
            // At most maxFrames frames per thread; maxFrames of 0 or less gives an empty stack for
            // every thread.
            for (int i = 0; i < frames.length && i < maxFrames; i++) {
                stack.append(frames[i]).append("\n");
            }
            // Threads that share a name share a key, so the later one in iteration replaces the
            // earlier.
            stacks.put(entry.getKey().getName(), stack.toString());
        }
        return stacks;
    }

    /**
     * The bytes of the file, or null when it cannot be read.
     */
    public static byte[] readFile(String path) {
        try {
            File file = new File(path);
            // The array is sized from the length when the file is opened; a missing file fails in
            // FileInputStream below and gives null.
            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int read = 0;
                // read may return fewer bytes than asked, so the loop keeps reading until the
                // array is full.
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    // An early end of stream gives null rather than a partly filled array.
                    if (n < 0) {
                        return null;
                    }
                    read += n;
                }
            } finally {
                in.close();
            }
            return data;
        } catch (Throwable e) {
            Logger.info("Cannot read %s: %s", path, e.toString());
            return null;
        }
    }

    public static String getVersionString() {
        return VersionInfo.version;
    }
}
