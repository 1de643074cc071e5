/*
 * Splits strings on one delimiter that is shared across the whole process.
 */
package cn.jj.util;

import java.util.ArrayList;

/**
 * 字符串处理工具
 */
public class StringUtil {

    public static String delimiter = "<&~#>";

    public static void setDelimiter(String delimiter){
        StringUtil.delimiter = delimiter;
    }

    /**
     * 字符串解析工具
     * @param str
     * @return
     */
    public static ArrayList<String> split(String str){
        ArrayList<String> array = new ArrayList<String>();
        if (isEmpty(str)){
            return array;
        }
        // String.split treats the delimiter as a regex and drops trailing empty pieces. For
        // example "a<&~#>b<&~#>" gives [a, b].
        String[] arr = str.split(delimiter);
        for (String s : arr){
            array.add(s);
        }
        return array;
    }

    /**
     * 检查字符串是否为空
     * @param str
     * @return
     */
    public static boolean isEmpty(String str){
        return str == null || str.length() == 0;
    }
}
