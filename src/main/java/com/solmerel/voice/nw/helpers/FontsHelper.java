/*
 * Loads the bundled main typeface once and shares it through a process-wide singleton, so every
 * caller gets the same Typeface without decoding the asset again.
 */
package com.solmerel.voice.nw.helpers;

import android.content.Context;
import android.graphics.Typeface;

public class FontsHelper {

    private static FontsHelper sInstance;
    private Typeface fontMain;

    private FontsHelper(Context mContext) {
        fontMain = Typeface.createFromAsset(mContext.getAssets(), "BebasNeueBold.ttf");
    }

    public static synchronized FontsHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FontsHelper(context);
        }
        return sInstance;
    }

    public Typeface getFontMain() {
        return fontMain;
    }

}
