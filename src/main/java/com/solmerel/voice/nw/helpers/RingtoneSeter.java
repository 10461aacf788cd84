/*
 * Registers a sound file with the media store and makes it the default ringtone, notification or
 * alarm sound, reporting the outcome in a short toast. It first updates any media rows, external
 * and internal, whose title equals the file name. Only when neither update matched does it insert
 * a new row, trying the path's own content URI, then internal, then external. When an update
 * matched, it looks the row's id up by title to build the URI it passes to RingtoneManager, and
 * any type outside 0 to 2 returns before the store is touched.
 */
package com.solmerel.voice.nw.helpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.solmerel.voice.nw.R;

import java.io.File;

public class RingtoneSeter {

    // ringtoneType: 0 = ringtone, 1 = notification, 2 = alarm
    public static void setRingtoneFromExternalStorage(Context mContext, int ringtoneType, File sound) {
        int localRingtoneType = 1;
        String infoString = "";
        // The file name, extension included, is both the stored title and the key used to find an
        // existing row.
        String ringtoneTitle = sound.getName();


        if (ringtoneType < 0 || ringtoneType > 2) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, sound.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE,
                ringtoneTitle);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.MediaColumns.SIZE, sound.length());
        values.put(MediaStore.Audio.Media.ARTIST, mContext.getString(R.string.app_name));

        if (ringtoneType == 0) {
            infoString = mContext.getString(R.string.infoSetRingtone);
            localRingtoneType = RingtoneManager.TYPE_RINGTONE;
        } else if (ringtoneType == 1) {
            infoString = mContext.getString(R.string.infoSetNotification);
            localRingtoneType = RingtoneManager.TYPE_NOTIFICATION;
        } else if (ringtoneType == 2) {
            infoString = mContext.getString(R.string.infoSetAlarm);
            localRingtoneType = RingtoneManager.TYPE_ALARM;
        }

        // All three flags are set for every type, so the row is marked usable as each kind
        // whichever default is changed.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);

        ContentResolver mCr = mContext.getContentResolver();
        // Both updates always run, and each returns how many rows had a matching title; the two
        // counts decide between inserting and looking up.
        int updated = mCr.update(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                MediaStore.MediaColumns.TITLE
                        + "=?", new String[]{ringtoneTitle});
        int updatedInternal = mCr.update(
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values,
                MediaStore.MediaColumns.TITLE + "=?",
                new String[]{ringtoneTitle});

        // Each insert falls back to the next URI only when the previous one returned null.
        if (updated <= 0 && updatedInternal <= 0) {
            Uri newUri = mCr.insert(
                    MediaStore.Audio.Media.getContentUriForPath(sound
                            .getAbsolutePath()), values);

            if (newUri == null) {
                newUri = mCr
                        .insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                                values);

                if (newUri == null) {
                    newUri = mCr
                            .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                    values);
                }
            }

            // setActualDefaultRingtoneUri throws a SecurityException when the app may not write
            // system settings; catching Throwable turns any failure into the error toast.
            if (newUri != null) {
                try {
                    RingtoneManager.setActualDefaultRingtoneUri(mContext,
                            localRingtoneType, newUri);
                    Toast.makeText(mContext, infoString, Toast.LENGTH_SHORT).show();
                } catch (Throwable t) {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.errorWhileSettingRingtone),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext,
                        mContext.getString(R.string.errorWhileSettingRingtone),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // Everything in the lookup, cursor access included, sits in this try, so any failure
            // ends in the same error toast as a missing match.
            try {
                Cursor cursor = null;
                Uri partialUri = null;
                Uri fullUri = null;
                int ringtoneID = -1;

                // The lookup runs only when exactly one row matched, preferring external when that
                // count is 1.
                if (updated == 1) {
                    cursor = mContext.getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                            null, null, null);
                    partialUri = Uri
                            .parse("content://media/external/audio/media");
                } else if (updatedInternal == 1) {
                    cursor = mContext.getContentResolver().query(
                            MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null,
                            null, null, null);
                    partialUri = Uri
                            .parse("content://media/internal/audio/media");
                }

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    if (ringtoneTitle.compareToIgnoreCase(cursor
                            .getString(cursor
                                    .getColumnIndex(MediaStore.MediaColumns.TITLE))) == 0) {
                        ringtoneID = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.Audio.Media._ID));

                        fullUri = Uri.withAppendedPath(partialUri,
                                ringtoneID + "");

                        break;
                    } else {
                        cursor.moveToNext();
                    }

                }
                cursor.close();

                if (fullUri == null) {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.errorWhileSettingRingtone),
                            Toast.LENGTH_SHORT).show();
                } else {
                    RingtoneManager.setActualDefaultRingtoneUri(mContext,
                            localRingtoneType, fullUri);

                    Toast.makeText(mContext, infoString, Toast.LENGTH_SHORT).show();
                }

            } catch (Throwable e) {
                Toast.makeText(mContext,
                        mContext.getString(R.string.errorWhileSettingRingtone),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

}
