/*
 * Rates the device as low, mid or high from two probes: total memory, read from ActivityManager or
 * /proc/meminfo, and the highest CPU clock, read from each core's cpufreq file or from
 * /proc/cpuinfo. The core count decides how many cpufreq files the clock probe visits, and the
 * byte scanner parseFileForValue with extractValue serves both /proc fallbacks. Every method is
 * static and no state is kept between calls. The memory, clock and core probes report failure as a
 * negative value rather than throwing, and the rating code lets such values fall into the lowest
 * memory and CPU bands.
 */
package cn.jj.mengdong;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Themis {

    public static final int DEVICE_LEVEL_UNKNOWN = -1;
    public static final int DEVICE_LEVEL_LOW = 0;
    public static final int DEVICE_LEVEL_MID = 1;
    public static final int DEVICE_LEVEL_HIGH = 2;
    /**
     * Returned by the byte scanners when a key or digit run is not found; callers compare against
     * -1 directly.
     */
    public static final int DEVICEINFO_UNKNOWN = -1;
    public static final String TAG = "Themis";

    /**
     * 获取总内存
     *
     * @return 内存总量(单位:Byte)
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static long getTotalMemory(Context context) {
        // MemoryInfo.totalMem needs API 16, so older releases fall back to parsing /proc/meminfo.
        if (Build.VERSION.SDK_INT >= 16) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(info);
            return info.totalMem;
        } else {
            long totalMemorySize = -1;
            String dir = "/proc/meminfo";

            try {
                FileInputStream fis = new FileInputStream(dir);
                try {
                    int memTotal = parseFileForValue("MemTotal", fis);
                    // MemTotal is in kB, and the 1024L literal makes the product long, so
                    // 3,900,000 kB becomes 3,993,600,000 bytes without int overflow; a missing key
                    // gives -1 * 1024 = -1024.
                    totalMemorySize = memTotal * 1024L;
                } finally {
                    fis.close();
                }
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
            // Still -1 when the file cannot be opened or read.
            return totalMemorySize;
        }
    }

    /**
     * 获取CPU最大频率（单位KHZ）
     *
     * @return CPU最大频率
     */
    public static int getCPUMaxFreqKHz() {
        int maxFreq = -1;
        try {
            // getNumberOfCPUCores is evaluated on every pass; if it returns -1 the loop is skipped
            // and the /proc/cpuinfo fallback runs.
            for (int i = 0; i < getNumberOfCPUCores(); i++) {
                String filename = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                File cpuInfoMaxFreqFile = new File(filename);
                // Cores without a readable file are skipped; the result is the highest value over
                // the readable ones, so 1800000 and 2400000 give 2400000.
                if (cpuInfoMaxFreqFile.exists() && cpuInfoMaxFreqFile.canRead()) {
                    byte[] buffer = new byte[128];
                    FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);
                    try {
                        stream.read(buffer);
                        int endIndex = 0;
                        //Trim the first number out of the byte buffer.
                        while (Character.isDigit(buffer[endIndex]) && endIndex < buffer.length) endIndex++;
                        String str = new String(buffer, 0, endIndex);
                        Integer freqBound = Integer.parseInt(str);

                        if (freqBound > maxFreq) maxFreq = freqBound;
                    } catch (NumberFormatException e) {
                        //Ignore exception
                    } finally {
                        stream.close();
                    }
                }
            }
            // Reached only when no cpufreq file produced a number.
            if (maxFreq == -1) {
                FileInputStream stream = new FileInputStream("/proc/cpuinfo");
                try {
                    // When the key is absent the scanner returns -1, giving -1000, which does not
                    // beat -1, so the result stays -1.
                    int freqBound = parseFileForValue("cpu MHz", stream) * 1000; //MHz -> KHz
                    if (freqBound > maxFreq) maxFreq = freqBound;
                } finally {
                    stream.close();
                }
            }
        } catch (IOException e) {
            return -1; //Fail silently
        }
        return maxFreq;
    }

    /**
     * 获取CPU核心数目
     *
     * @return CPU的核心数目
     */
    public static int getNumberOfCPUCores() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            // Gingerbread and below are treated as single core.
            return 1;
        }
        int cores;
        try {
            // Both range files hold text like "0-7"; each is tried in turn, and -1 means the file
            // was missing or not in that form.
            cores = getCoresFromFileInfo("/sys/devices/system/cpu/possible");
            if (cores == -1) {
                cores = getCoresFromFileInfo("/sys/devices/system/cpu/present");
            }
            if (cores == -1) {
                // Count the cpuN entries
                File[] cpuInfo = new File("/sys/devices/system/cpu/").listFiles(CPU_FILTER);
                cores = cpuInfo.length;
            }
        } catch (SecurityException e) {
            cores = -1;
        } catch (NullPointerException e) {
            // listFiles returns null when the directory cannot be listed, and dereferencing it
            // lands here.
            cores = -1;
        }
        return cores;
    }

    /**
     * 从文件信息读算CPU核心数目
     *
     * @param fileLocation 文件位置
     * @return CPU核心数目
     */
    private static int getCoresFromFileInfo(String fileLocation) {
        InputStream is = null;
        try {
            is = new FileInputStream(fileLocation);
            BufferedReader buf = new BufferedReader(new InputStreamReader(is));
            // Only the first line is parsed.
            String fileContents = buf.readLine();
            buf.close();
            return getCoresFromFileString(fileContents);
        } catch (IOException e) {
            return -1;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    /**
     * Converts from a CPU core information format to number of cores.
     *
     * @param str format "0-N"
     */
    private static int getCoresFromFileString(String str) {
        // The whole string must match, so "0-7" gives 7 + 1 = 8 cores, while "0", "1-3" or "0-3,5"
        // yield -1.
        if (str == null || !str.matches("0-[\\d]+$")) {
            return -1;
        }
        return Integer.valueOf(str.substring(2)) + 1;
    }

    /**
     * Used when neither range file parses; keeps entries such as cpu0 and cpu12 and rejects
     * siblings like cpufreq or cpuidle.
     */
    private static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            // accepts "cpu" followed only by digits
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (!Character.isDigit(path.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * 解析文件
     *
     * @param name   名称
     * @param stream 文件字节流
     * @return 文件参数值
     */
    private static int parseFileForValue(String name, FileInputStream stream) {
        // Only the bytes returned by one read into this 1024-byte buffer are scanned.
        byte[] buf = new byte[1024];
        int len;
        int pos;

        try {
            len = stream.read(buf);
            // At index 0 and after each newline the bytes are compared with name; once its last
            // character matches, extractValue parses the first digit run later on that line, so
            // "MemTotal:     3901234 kB" with name "MemTotal" returns 3901234.
            for (int i = 0; i < len; i++) {
                //如果字节流中特殊符号为换行符或者在开头(可能换行符丢失)
                if (buf[i] == '\n' || i == 0) {
                    if (buf[i] == '\n') i++; //如果是换行符,则应跳过换行符
                    for (pos = i; pos < len; pos++) {
                        if (buf[pos] == name.charAt(pos - i)) {
                            if (pos - i == name.length() - 1) { //if at past end of query, match succeeded!
                                return extractValue(buf, pos);
                            }
                        } else { //Text doesn't match query at some point.
                            break;
                        }
                    }
                }
            }
        } catch (IOException e) {
            //ignore
        } catch (NumberFormatException e) {
            //ignore
        }
        // Reached when no line starts with name, the read fails, or the digit run overflows int.
        return DEVICEINFO_UNKNOWN;
    }

    /**
     * @param buf 字节流
     * @param i   偏移量
     * @return 参数值
     */
    private static int extractValue(byte[] buf, int i) {
        // Starts at the last matched character of the key and skips non-digits such as ':' and
        // spaces; returns -1 if the line or buffer ends before any digit.
        while (i < buf.length && buf[i] != '\n') {
            if (Character.isDigit(buf[i])) {
                int start = i;
                i++;
                // The run ends at the first non-digit, so "2265.600" from the cpu MHz line yields
                // 2265.
                while (i < buf.length && Character.isDigit(buf[i]))
                    i++;
                return Integer.parseInt(new String(buf, start, i - start));
            }
            i++;
        }
        return DEVICEINFO_UNKNOWN;
    }

    /**
     * 获取可用内存大小
     *
     * @param context 环境参数
     * @return 可用内存大小
     */
    public static long getAvailMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        // Always goes through ActivityManager, with no /proc fallback.
        return memInfo.availMem;
    }

    /**
     * 获得厂商信息
     *
     * @return 厂商名字符串
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 获取机型
     *
     * @return 机型名称字符串
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取硬件名称
     *
     * @return 硬件名称
     */
    public static String getHardWare() {
        FileReader fr = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            BufferedReader bufferedReader = new BufferedReader(fr);
            String text = "";
            String newText;
            // Keeps only the last line of /proc/cpuinfo, which is the only line checked for
            // Hardware.
            while ((newText = bufferedReader.readLine()) != null) {
                text = newText;
            }
            bufferedReader.close();
            // Returns the text after the first colon and its whitespace, so "Hardware\t: abc123"
            // gives "abc123".
            if (text.contains("Hardware"))
                return text.split(":\\s+", 2)[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Used when the last line lacks Hardware or the file cannot be read.
        return Build.HARDWARE;
    }

    /**
     * 手机性能评级
     *
     * @param context 环境参数
     * @return 评级结果
     */
    public static int judgeDeviceLevel(Context context) {
        // Memory levels run 0 to 4 and CPU levels 0 to 3.
        int memoryLevel = judgeMemory(context);
        int cpuLevel = judgeCPU();
        int deviceLevel;
        // Memory up to 3000 MB or a clock up to 1600 MHz always rates low. For example 3584 MB
        // (memory 2) with 2200 MHz (CPU 2) rates mid, 8192 MB (memory 4) with 2800 MHz (CPU 3)
        // rates high, and 8192 MB with 1800 MHz (CPU 1) rates mid.
        if (memoryLevel == 0 || memoryLevel == 1 || cpuLevel == 0) {
            deviceLevel = DEVICE_LEVEL_LOW;
        } else if (memoryLevel == 2 && cpuLevel >= 1) {
            deviceLevel = DEVICE_LEVEL_MID;
        } else if (memoryLevel <= 2) {
            deviceLevel = DEVICE_LEVEL_UNKNOWN;
        } else if (cpuLevel > 1) {
            deviceLevel = DEVICE_LEVEL_HIGH;
        } else {
            deviceLevel = DEVICE_LEVEL_MID;
        }
        return deviceLevel;
    }

    private static int judgeMemory(Context context) {
        // Stays 4 above 6000 MB.
        int level = 4;
        long totalMemory = getTotalMemory(context);
        // A failed probe of -1 or -1024 bytes divides to 0 MB and rates level 0.
        long totalMemoryInMB = totalMemory / (1024 * 1024);
        if (totalMemoryInMB <= 2000) {
            level = 0;
        } else if (totalMemoryInMB <= 3000) {
            level = 1;
        } else if (totalMemoryInMB <= 4000) {
            level = 2;
        } else if (totalMemoryInMB <= 6000) {
            level = 3;
        }
        return level;
    }

    private static int judgeCPU() {
        // Stays 3 above 2500 MHz.
        int level = 3;
        getHardWare();
        int frequencyInkHz = getCPUMaxFreqKHz();
        // A failed probe of -1 kHz gives 0 MHz, which rates level 0.
        int frequencyInMHz = frequencyInkHz / 1000;
        if (frequencyInMHz <= 1600) {
            level = 0;
        } else if (frequencyInMHz <= 2000) {
            level = 1;
        } else if (frequencyInMHz <= 2500) {
            level = 2;
        }
        return level;
    }
}
