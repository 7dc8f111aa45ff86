/*
 * Turns byte counts into short strings with 1024-based units; the File overload formats the file's
 * length.
 */
package uk.co.pelmedor.desktop.crmshell.util;

import java.io.File;

/**
 * File helpers.
 */
public final class FilesUtil {

    private FilesUtil() {
    }

    public static String humanReadableByteCountBin(File file) {
        return humanReadableByteCountBin(file.length());
    }

    /**
     * Formats a byte count in binary units, e.g. 1536 as "1.5 KiB".
     */
    public static String humanReadableByteCountBin(long bytes) {
        // Math.abs(Long.MIN_VALUE) stays negative, so it is mapped to Long.MAX_VALUE to keep the
        // check below working.
        long absBytes = bytes == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(bytes);
        if (absBytes < 1024) {
            return bytes + " B";
        }
        String units = "KMGTPE";
        int unit = -1;
        double value = bytes;
        // For example, 3145728 gives 3072 (K), then 3 (M), and prints "3.0 MiB"; E is the largest
        // unit.
        while (Math.abs(value) >= 1024 && unit < units.length() - 1) {
            value /= 1024;
            unit++;
        }
        return String.format("%.1f %ciB", value, units.charAt(unit));
    }
}
