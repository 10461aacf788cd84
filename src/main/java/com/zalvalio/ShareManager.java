package com.zalvalio;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Shares a file with another app through the system chooser, and tells the activity, when it
 * comes back, that the share is done.
 */
public class ShareManager {

    private static ShareManager sInstance;
    private Activity mActivity;
    private Uri mFileUri;
    private String mLink;
    private String mMessage;
    private String mTitle;
    /**
     * Set once the chooser is started, so only the first onResume after a share reports it.
     */
    private boolean shareStarted = false;

    public static synchronized ShareManager getInstance() {
        if (sInstance == null) {
            sInstance = new ShareManager();
        }
        return sInstance;
    }

    public void initShareManager(Activity activity, Uri fileUri, String link, String message, String title) {
        mActivity = activity;
        mFileUri = fileUri;
        mLink = link;
        mMessage = message;
        mTitle = title;
        shareStarted = false;
    }

    /**
     * The file goes out as a content Uri of the app's FileProvider (paths in R.xml.file_paths),
     * since Android 7 and later refuse a file:// Uri, with read permission for the receiver.
     */
    public void shareViaSocialNetworks() {
        Uri contentUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", new File(mFileUri.getPath()));

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, mMessage + " " + mLink);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (shareIntent.resolveActivity(mActivity.getPackageManager()) == null) {
            reportToActivity(false, "No app can share the file");
            return;
        }
        shareStarted = true;
        mActivity.startActivity(Intent.createChooser(shareIntent, mTitle));
    }

    public void onResume() {
        if (shareStarted) {
            shareStarted = false;
            reportToActivity(true, "Shared");
        }
    }

    private void reportToActivity(boolean success, String message) {
        if (mActivity instanceof IShareTaskStatus) {
            ((IShareTaskStatus) mActivity).onShareTaskFinished(success, message);
        }
    }

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean success, String message);
    }
}
