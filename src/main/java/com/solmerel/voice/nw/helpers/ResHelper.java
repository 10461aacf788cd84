package com.solmerel.voice.nw.helpers;

/**
 * The number in a numbered effect's drawable name: "effect_12" gives 12, a name without digits 0.
 */
public class ResHelper {

    public static int extractNumber(String name) {
        String digits = name.replaceAll("[^0-9]", "");
        return digits.length() > 0 ? Integer.parseInt(digits) : 0;
    }
}
