/*
 * Shortens ad texts to at most 25 characters; null, empty and short texts are returned unchanged.
 */
package com.solmerel.voice.nw.helpers;

public class NativeAdStringHelper {

    public static String formatCallToActionText(String callToActionText) {
        int maxLength = 25;
        if (callToActionText == null || callToActionText.equalsIgnoreCase("") || callToActionText.length() <= maxLength)
            return callToActionText;
        else {
            return callToActionText.subSequence(0, maxLength).toString();
        }
    }

    /**
     * Unlike the call-to-action, a cut title gets an ellipsis appended, so its result is 26
     * characters long.
     */
    public static String formatTitleText(String titleText) {
        int maxLength = 25;
        if (titleText == null || titleText.equalsIgnoreCase("") || titleText.length() <= maxLength)
            return titleText;
        else {
            return titleText.subSequence(0, maxLength) + "…";
        }
    }
}
