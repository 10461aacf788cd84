/*
 * Builds and manages file paths for recordings. A new recording gets a timestamped WAV name under
 * an app-private "rec" directory, and saved names resolve back into that directory. A fixed shared
 * WAV file sits under the app's folder on external storage. Each path helper creates its directory
 * on demand, so callers can write to the result at once, and the duration helper reads a file's
 * length through the platform metadata retriever.
 */
package com.solmerel.voice.nw.helpers;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileHelper {

    /**
     * Returns the same "CoolEffect.wav" path on every call, so each share reuses one file. The
     * file is created empty if absent, and a failed create is only printed.
     */
    private static String fileForShare(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File yourFile = new File(dir, "CoolEffect.wav");
        if (!yourFile.exists()) {
            try {
                yourFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return yourFile.getAbsolutePath();
    }

    public static String filePathForSaveExternal(Context mContext){
        File downloadDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "Android/data/" + mContext.getPackageName() + File.separator + "Share"); //External file directory
        return fileForShare(downloadDir);
    }

    public static File newRecordFile(Context mContext) {

        // Names have one-second resolution, so two calls within the same second return the same
        // file; the file itself is not created here.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd-HH-mm-ss");
        Date date = new Date();
        File mDir = new File(mContext.getFilesDir(), "rec"); //Creating an internal dir;
        if (!mDir.exists()) {
            mDir.mkdirs();
        }
        return new File(mDir, dateFormat.format(date) + ".wav");
    }


    /**
     * Resolves a bare name, as stored with the record metadata, to its absolute path inside "rec";
     * the file itself may not exist.
     */
    public static String filePathForFileName(Context mContext, String name) {
        File mDir = new File(mContext.getFilesDir(), "rec"); //Creating an internal dir;
        if (!mDir.exists()) {
            mDir.mkdirs();
        }
        return new File(mDir, name).getAbsolutePath();
    }

    public static void deleteRecFIle(String mRecFilePath) {
        File mFile = new File(mRecFilePath);
        if (mFile != null && mFile.exists()) {
            mFile.delete();
        }
    }

    /**
     * Returns the duration in milliseconds as reported by the retriever. It returns 0 when the
     * file is absent, has no duration entry or the value does not parse as an int.
     */
    public static int getStringDuration(String mPath){
        int result = 0;
        File localFile = new File(mPath);

        if (localFile != null && localFile.exists()) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(localFile.getAbsolutePath());
            String dur = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                mmr.release();
            } catch (IOException e) {
            }
            Log.d("durationSSS",dur+"");
            if(dur != null){
                try {
                    result = Integer.parseInt(dur);
                }catch (Exception ex){
                    result = 0;
                }
            }
        }
        return result;
    }
}
