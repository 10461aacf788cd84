package com.zalvalio;

import android.app.Activity;
import android.net.Uri;

// TODO(issue 6)
public class ShareManager {
    private static ShareManager sInstance;

    public static synchronized ShareManager getInstance() {
        if (sInstance == null) {
            sInstance = new ShareManager();
        }
        return sInstance;
    }

    public void initShareManager(Activity activity, Uri fileUri, String link, String message, String title) {
    }

    public void shareViaSocialNetworks() {
    }

    public void onResume() {
    }

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean success, String message);
    }
}
