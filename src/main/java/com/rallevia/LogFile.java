/*
 * Wraps one log file that always starts empty: creating it deletes any existing file at the path
 * first. Text is appended as UTF-8, opening and closing the stream on each append. valid becomes
 * false whenever a create fails, and bytesWritten totals the bytes appended over the object's
 * life, including across re-creations.
 */
package com.rallevia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 日志文件操作类
 */
public final class LogFile {
    File file;
    private long bytesWritten;
    /**
     * Size limit of 30 KB (30720 bytes) that LogWriteTask checks before it appends.
     */
    long maxFileSize = 1024 * 30;
    private String filePath;
    boolean valid;

    public LogFile(String filePath) {
        // A null or empty path leaves file null and valid false; appendToFile then fails inside
        // FileOutputStream and returns false.
        if (filePath == null || "".equals(filePath)) {
            return;
        }
        this.filePath = filePath;
        valid = createFile();
    }

    final boolean createFile() {
        try {
            file = new File(filePath);
            if (file.exists()) {
                if (!file.delete()) {
                    valid = false;
                    return false;
                }
            }
            if (file.createNewFile()) {
                return true;
            }
            valid = false;
        } catch (Throwable e) {
            Logger.warnException(e);
            valid = false;
        }
        return false;
    }

    public final boolean appendToFile(String appendContent) {
        Boolean bool = Boolean.valueOf(false);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, true);
            byte[] contentBytes = appendContent.getBytes("UTF-8");
            out.write(contentBytes);
            out.flush();
            bytesWritten += contentBytes.length;
            bool = Boolean.valueOf(true);
        } catch (Exception e) {
            Logger.info("[UserLogger] Error in appendToFile");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
        return bool.booleanValue();
    }
}
