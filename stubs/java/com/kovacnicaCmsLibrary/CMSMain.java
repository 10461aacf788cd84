package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.view.ViewGroup;

import com.kovacnicaCmsLibrary.models.CMSAd;

import java.util.ArrayList;

/**
 * Stand-in for the ad library's entry point. It serves no ads: interstitials show nothing, there
 * is no banner and no native ad for any action id.
 */
public class CMSMain {

    public static void showInterstitialForActionID(Activity activity, String actionID) {
    }

    public static ViewGroup bannerViewForActionID(Activity activity, String actionID) {
        return null;
    }

    public static ArrayList<CMSAd> getNativeAdsForActionID(Activity activity, String actionID) {
        return new ArrayList<>();
    }
}
