/*
 * Static java.io.File helpers that report failure through return values (false, -1, null or an
 * empty list) rather than thrown exceptions. writeFile only writes to a file that already exists,
 * so callers create it first with createFile, which also makes any missing parent directories.
 */
package cn.jj.analytics.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * file will be create if file not exists
     * @param path
     * @return
     */
    public static boolean createFile(String path){
        boolean isSuccess = false;
        // If the parent directories cannot be made, no file is attempted and false is returned.
        isSuccess = createParentDirectories(path);
        if(isSuccess){
            File file = new File(path);
            try {
                // createNewFile returns false when the file already exists, so a false result here
                // does not always mean an error.
                return file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * @param path > file path
     * @param content > content write to file
     * @param isAppend > if you want to append content to file
     * @return
     */
    public static boolean writeFile(String path, String content, boolean isAppend){
        // Empty content counts as a failure, so writeFile never creates or truncates a file just
        // to leave it empty.
        if(TextUtils.isEmpty(path) || TextUtils.isEmpty(content)){
            return false;
        }

        boolean isSuccess = false;

        BufferedWriter writer = null;
        File file = new File(path);
        // A missing file returns false instead of being created; FileWriter alone would create it.
        if(!file.exists()){
            return false;
        }

        try{
            // isAppend false truncates the existing content first. The writer is closed in finally
            // even when the write fails.
            writer = new BufferedWriter(new FileWriter(file, isAppend));
            writer.write(content);
            writer.flush();
            isSuccess = true;
        } catch (IOException e){
            e.printStackTrace();
        } finally {
            if(writer != null){
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return isSuccess;
    }

    /**
     * create directory if not exists
     * @param path
     * @return
     */
    public static boolean createDirectory(String path){
        File file = new File(path);
        if(!file.exists()){
            // Returns true when the path already exists, without checking whether it is a
            // directory.
            return file.mkdirs();
        }

        return true;
    }

    /**
     * create directory if not exists
     * @param file_path
     * @return
     */
    public static boolean createParentDirectories(String file_path) {
        File parentDir = new File(file_path).getParentFile();

        // A bare file name has no parent and returns true. mkdirs may return false if another
        // caller created the directory first.
        if (parentDir != null && !parentDir.exists()) {
            return parentDir.mkdirs();
        } else {
            return true;
        }
    }

    public static boolean deleteFile(String path){
        File file = new File(path);
        // A missing path counts as deleted and returns true; a directory is never removed and
        // returns false.
        if(file.exists()){
            if(file.isFile()){
                return file.delete();
            }
            return false;
        }else{
            return true;
        }
    }

    public static long getFileLength(String path){
        // -1 means the path does not exist, which keeps it apart from an existing empty file of
        // length 0.
        long length = -1;
        File file = new File(path);
        if(file.exists()){
            length = file.length();
        }

        return length;
    }


    public static boolean fileExists(String path){
        boolean exists = false;
        File file = new File(path);
        if(file.exists()){
            exists = true;
        }

        return exists;
    }

    public static String readFirstLine(String path){
        String result = null;
        File file = new File(path);
        // Three outcomes: null for a missing path or a directory, the line (or null for an empty
        // file) on success, and "" after a read error.
        if (file.exists() && file.isFile()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                result = reader.readLine();
                return result;

            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                try {
                    if (reader != null){
                        reader.close();
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            return "";
        } else {
            return result;
        }
    }

    public static List<String> listFileNames(String path){
        List<String> result = new ArrayList<>();
        File file = new File(path);
        // listFiles returns null when the path is not a readable directory, which gives an empty
        // list.
        File[] allFiles = file.listFiles();
        if(allFiles != null) {
            for (File subFile : allFiles) {
                // Only regular files are listed, by bare name; subdirectories are skipped and not
                // searched.
                if (subFile.isFile()) {
                    result.add(subFile.getName());
                }
            }
        }
        return result;
    }
}
