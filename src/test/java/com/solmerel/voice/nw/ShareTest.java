/*
 * Tests sharing a rendered effect and setting it as notification, ringtone or alarm, all under
 * Robolectric. Each test first deletes the share file, so a zero length at the end shows that no
 * render took place. Spy collects the success flags ShareManager reports. MediaProvider is
 * registered under the media authority, so the ringtone code's inserts, updates and lookups land
 * in its in-memory tables. Those tables let the ringtone test follow each default sound Uri back
 * to the stored row. Storage access and the system settings permission are granted or withheld per
 * test to reach the refusal paths.
 */
package com.solmerel.voice.nw;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.solmerel.voice.nw.helpers.FileHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Share and set as ringtone: the effect is rendered to the share file, then handed to another
 * app or made the default sound.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** Notes what ShareManager reports back. */
    public static class Spy extends EffectActivity {
        /**
         * Holds one flag per onShareTaskFinished call, in order. The test removes each flag once
         * it has checked it, so a later empty check sees only new reports.
         */
        final List<Boolean> shares = new ArrayList<>();

        @Override
        public void onShareTaskFinished(boolean success, String message) {
            shares.add(success);
            super.onShareTaskFinished(success, message);
        }
    }

    /** The system's audio tables, as far as the ringtone code uses them: rows by table Uri. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Rows are keyed by the exact table Uri the caller used. A row's own Uri is that table Uri
         * plus its 1-based position.
         */
        final Map<Uri, List<ContentValues>> tables = new HashMap<>();

        List<ContentValues> table(Uri uri) {
            // Creates an empty table on first use, so a query or update on an unknown table finds
            // no rows rather than failing.
            if (!tables.containsKey(uri)) {
                tables.put(uri, new ArrayList<ContentValues>());
            }
            return tables.get(uri);
        }

        /** The row that a Uri the table gave out names. */
        ContentValues row(Uri uri) {
            List<String> path = uri.getPathSegments();
            Uri table = Uri.parse("content://media/" + TextUtils.join("/", path.subList(0, path.size() - 1)));
            return table(table).get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Stores a copy of the values. The id returned is the table size after adding, so the
            // first row gets 1, matching the minus one in row() and the i + 1 in query.
            table(uri).add(new ContentValues(values));
            return Uri.withAppendedPath(uri, String.valueOf(table(uri).size()));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            int updated = 0;
            for (ContentValues row : table(uri)) {
                // Only args[0] is compared with each row's TITLE; the selection text is ignored.
                // So an update by title rewrites matching rows in place.
                if (row.getAsString(MediaStore.MediaColumns.TITLE).equals(args[0])) {
                    row.putAll(values);
                    updated++;
                }
            }
            return updated;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Returns every row's id and title, whatever the projection, selection or sort order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.MediaColumns.TITLE});
            for (int i = 0; i < table(uri).size(); i++) {
                cursor.addRow(new Object[]{i + 1, table(uri).get(i).getAsString(MediaStore.MediaColumns.TITLE)});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Reads the MIME type stored in the row that the Uri names.
            return row(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Removes nothing, so any delete leaves the row count unchanged for the final count in
            // ringtoneSetsEachDefault.
            return 0;
        }
    }

    File share;

    @Before
    public void setUp() {
        share = new File(FileHelper.filePathForSaveExternal(TestApp.context()));
        // File.length is 0 for a missing file, so a length of 0 later means no render wrote the
        // file.
        share.delete();
    }

    @Test
    public void shareSendsRenderedFile() throws Exception {
        // With storage granted up front, tapping share goes straight to rendering without asking
        // for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final Spy activity = TestApp.openEffect(Spy.class, TestApp.wav("share.wav", 8000, 400), null).get();

        // no app takes it
        TestApp.idle(250);
        // No activity resolves an audio send yet, so the share reports a failure and no activity
        // is started.
        activity.shareI.performClick();
        TestApp.idle(20); // the render starts 10 ms after the tap
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !activity.shares.isEmpty();
            }
        });
        // remove consumes the failure flag, so the isEmpty check after the second share sees only
        // newer reports.
        assertFalse(activity.shares.remove(0));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "a.messenger";
        messenger.activityInfo.name = "a.messenger.Send";
        shadowOf(TestApp.context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("audio/*"), messenger);
        TestApp.idle(250);
        activity.shareI.performClick();
        TestApp.idle(20);
        Intent chooser = waitForStartedActivity(activity);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // The send text carries the store link for this package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.solmerel.voice.nw"));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            // The buffer is one byte longer than the file, so a stream longer than the file would
            // raise n past the file size and fail the comparison.
            byte[] sent = new byte[(int) share.length() + 1];
            int n = in.read(sent);
            // The stream must hold more than a bare 44-byte WAV header; NativeAudioTest reads
            // sample data starting at offset 44.
            assertTrue(n > 44);
            assertArrayEquals(Files.readAllBytes(share.toPath()), java.util.Arrays.copyOf(sent, n));
        }
        // Starting the chooser does not report success by itself.
        assertTrue(activity.shares.isEmpty());

        // back from the other app
        activity.onPause();
        // The pause and resume stand for returning from the other app, after which exactly one
        // success flag arrives.
        activity.onResume();
        assertEquals(1, activity.shares.size());
        assertTrue(activity.shares.get(0));
    }

    @Test
    public void shareWithoutStorageAsksThenExplains() throws Exception {
        EffectActivity activity = TestApp.openEffect(TestApp.wav("ask.wav", 8000, 400), null).get();
        // With the rationale flag set, a denial leads to the explanation dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        TestApp.idle(250);
        activity.shareI.performClick();

        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // A result of -1 is PackageManager.PERMISSION_DENIED.
        activity.onRequestPermissionsResult(EffectActivity.REQUEST_EXTERNAL_STORAGE_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals(activity.getString(R.string.permission_storage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        TestApp.idle(500);
        // After the denial nothing is rendered, even after 500 ms.
        assertEquals(0, share.length());
    }

    @Test
    public void ringtoneSetsEachDefault() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        EffectActivity activity = TestApp.openEffect(TestApp.wav("ring.wav", 8000, 400), null).get();

        int[] types = {RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM};
        // Entries match by position: choice 1 sets the notification, 0 the ringtone and 2 the
        // alarm, each with its toast text.
        int[] choices = {1, 0, 2};
        int[] infos = {R.string.infoSetNotification, R.string.infoSetRingtone, R.string.infoSetAlarm};
        for (int i = 0; i < 3; i++) {
            TestApp.idle(250);
            // The choice dialog shows some time after the tap, so the loop waits for a dialog
            // other than the one from the previous round.
            final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            activity.ringToneI.performClick();
            TestApp.idle(20);
            TestApp.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowAlertDialog.getLatestAlertDialog() != before;
                }
            });
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choices[i]);

            assertEquals(activity.getString(infos[i]), ShadowToast.getTextOfLatestToast());
            // Each default Uri is mapped back through row() to the stored values, whose file path
            // must be the share file.
            ContentValues row = media.row(RingtoneManager.getActualDefaultRingtoneUri(activity, types[i]));
            assertEquals(share.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
        }
        int rows = 0;
        for (List<ContentValues> table : media.tables.values()) {
            rows += table.size();
        }
        // All three defaults were set through one stored row; no later round inserted another.
        assertEquals(1, rows);
        assertTrue(share.length() > 44);
    }

    @Test
    public void ringtoneWithoutWriteSettingsLeadsToSettings() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EffectActivity activity = TestApp.openEffect(TestApp.wav("nowrite.wav", 8000, 400), null).get();
        // Refusing OP_WRITE_SETTINGS for this app makes the ringtone tap ask for the settings
        // permission instead of rendering.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        TestApp.idle(250);
        activity.ringToneI.performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_writesettings_ringtone_settings), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(0);
        // The app waits for a result from the system settings screen, so the intent is read from
        // the for-result queue.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        TestApp.idle(500);
        // No render took place while the permission was missing.
        assertEquals(0, share.length());
    }

    private static Intent waitForStartedActivity(final EffectActivity activity) throws Exception {
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so polling does not consume it;
                // getNextStartedActivity below then takes it out.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }
}
