package com.kovacnicaCmsLibrary.models;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad library's native ad, with only the members the adapters call. The stand-in
 * library serves no ads, so no ad has a name, a call to action, an icon or a required view.
 */
public class CMSAd {

    public String getName() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public String iconLink() {
        return null;
    }

    public View mustIncludeView(Context context) {
        return null;
    }

    public void registerViewForInteraction(Context context, View view) {
    }
}
