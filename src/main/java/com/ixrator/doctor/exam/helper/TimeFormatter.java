/*
 * Formats a millisecond duration as zero-padded minutes and seconds, dropping partial seconds; for
 * example, 125999 ms gives 02:05.
 */
package com.ixrator.doctor.exam.helper;

import java.util.Locale;

public class TimeFormatter {
    public static String formatDuration(long durationMillis) {
        long totalSeconds = durationMillis / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }
}
