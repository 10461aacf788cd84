package com.solmerel.voice.nw.helpers;

/**
 * Formats a time in milliseconds as minutes:seconds, for example 83000 as "1:23".
 */
public class TimeConvertorHelper {

    public static String convert(int milliseconds) {
        int seconds = milliseconds / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
