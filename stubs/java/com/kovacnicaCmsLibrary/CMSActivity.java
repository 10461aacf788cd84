package com.kovacnicaCmsLibrary;

import android.app.Activity;

/**
 * Stand-in for the ad library's base activity. The real library calls these back when an ad of an
 * action id is ready or gone; this stand-in serves no ads, so it never calls them.
 */
public class CMSActivity extends Activity {

    public void bannerAvaiableForActionID(String actionID) {
    }

    public void bannerUnavaibleForActionID(String actionID) {
    }

    public void nativeAvaiableForActionID(String actionID) {
    }
}
