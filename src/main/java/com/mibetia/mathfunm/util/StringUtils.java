package com.mibetia.mathfunm.util;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }

    public static boolean isMobile(String str) {
        return str != null && MOBILE.matcher(str).matches();
    }

    /**
     * Seconds as "1时2分3秒", leaving out leading zero units.
     */
    public static String getFormatTime(int seconds) {
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        if (h > 0) {
            return h + "时" + m + "分" + s + "秒";
        }
        return m > 0 ? m + "分" + s + "秒" : s + "秒";
    }

    /**
     * A byte count as "12B", "3.4KB", "1.2MB" or "1.0GB".
     */
    public static String getPrintSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    /**
     * The size of a file, or of everything under a folder.
     */
    public static long getFileSize(File file) throws Exception {
        if (!file.exists()) {
            throw new Exception("no such file: " + file);
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * Keeps the first {@code front} and last {@code end} characters and hides the rest behind the
     * mask, "*" when none is given.
     */
    public static CharSequence hiddenStr(String str, int front, int end, String mask) {
        if (str == null || str.length() <= front + end) {
            return str;
        }
        String hide = mask == null ? "*" : mask;
        StringBuilder builder = new StringBuilder(str.substring(0, front));
        for (int i = front; i < str.length() - end; i++) {
            builder.append(hide);
        }
        return builder.append(str.substring(str.length() - end));
    }
}
