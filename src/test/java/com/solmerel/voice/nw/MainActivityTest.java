/*
 * Robolectric tests of the start screen with native graphics: one launches it and saves a
 * screenshot, two record through a fake microphone installed with ShadowAudioRecord.setSource. The
 * fake keeps each read it hands out in reads, gives four reads of at most 300 samples, then
 * returns 0, which MainActivity's loop skips, so a test can wait for four reads before tapping
 * stop. The written WAV is read back and its header, samples and mPointsAmplitude are compared
 * with what was fed.
 */
package com.solmerel.voice.nw;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start screen. `start` is also the app's start command: it saves the launched screen to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /** What the fake microphone handed out, a read at a time; it goes quiet after four reads. */
    private final List<short[]> reads = new ArrayList<>();
    /**
     * Shared across reads and recordings, so samples keep changing instead of repeating from the
     * start.
     */
    private int nextSample = 1;

    @After
    public void clearSource() {
        // Removes the fake after each test so it cannot feed a later one.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void start() throws Exception {
        Activity activity = TestApp.launch().get();
        assertTrue(activity instanceof MainActivity);
        TestApp.idle(4000); // the loading overlay fades out
        TextView titleT = activity.findViewById(R.id.titleT);
        TextView myRecordingsT = activity.findViewById(R.id.myRecordingsT);
        // Both labels take white from the settings colors.
        assertEquals(Color.WHITE, titleT.getCurrentTextColor());
        assertEquals(Color.WHITE, myRecordingsT.getCurrentTextColor());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingContainerR).getVisibility());

        View screen = activity.getWindow().getDecorView();
        // Sized to the whole window view, so the picture holds the full screen.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void recordWritesWavAndOpensEffects() throws Exception {
        feedMicrophone();
        // Granted before launch, so the first tap starts recording at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = (MainActivity) TestApp.launch().get();

        File first = new File(record(activity).getStringExtra("mRecordFilePath"));
        Thread.sleep(1100); // recordings are named by the second
        // Clearing also lets the fake hand out four fresh reads, and leaves only the second
        // recording's data to compare.
        reads.clear();
        Intent effect = record(activity);
        File second = new File(effect.getStringExtra("mRecordFilePath"));

        // Two recordings must give two files, the first kept on disk.
        assertTrue(first.exists() && !first.equals(second));
        assertEquals(EffectActivity.class.getName(), effect.getComponent().getClassName());
        byte[] wav = Files.readAllBytes(second.toPath());
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals("WAVE", new String(wav, 8, 4));
        // Fixed header offsets: channels at 22, sample rate at 24, bits per sample at 34, data
        // size at 40.
        assertEquals(1, b.getShort(22)); // mono
        assertEquals(MainActivity.mSampleRate, b.getInt(24));
        assertEquals(16, b.getShort(34));
        // The data size must equal every byte after the 44-byte header.
        assertEquals(wav.length - 44, b.getInt(40));

        List<Short> written = new ArrayList<>();
        // Reads the data back one little-endian 16-bit sample at a time.
        for (int at = 44; at < wav.length; at += 2) {
            written.add(b.getShort(at));
        }
        List<Short> fed = new ArrayList<>();
        List<Integer> loudest = new ArrayList<>();
        for (short[] read : reads) {
            int max = 0;
            for (short s : read) {
                fed.add(s);
                max = Math.max(max, Math.abs(s));
            }
            loudest.add(max);
        }
        // Same samples in the same order means nothing was dropped, doubled or byte-swapped.
        assertEquals(fed, written);
        // One amplitude point per read, each the largest absolute sample of that read.
        assertEquals(loudest, MainActivity.mPointsAmplitude);
    }

    @Test
    public void recordWithoutPermissionAsksAndRecordsNothing() throws Exception {
        feedMicrophone();
        MainActivity activity = (MainActivity) TestApp.launch().get();
        // Without permission this tap only asks; it must not start the recorder.
        activity.findViewById(R.id.recordT).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        assertTrue(reads.isEmpty());
        // No file is created under the rec folder before permission.
        File[] files = new File(TestApp.context().getFilesDir(), "rec").listFiles();
        assertTrue(files == null || files.length == 0);

        // granted at the prompt: recording starts
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Passes a grant back as the system would after the prompt.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Reads arriving show recording has started; the click after stops it so the record thread
        // ends.
        waitForReads();
        activity.findViewById(R.id.recordT).performClick();
    }

    /** Taps record, lets the microphone hand out its reads, taps again: the screen it opens. */
    private Intent record(MainActivity activity) throws Exception {
        final View recordT = activity.findViewById(R.id.recordT);
        // The first click starts recording, the second stops it, joins the writer thread and
        // starts the effect screen.
        recordT.performClick();
        waitForReads();
        recordT.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private void waitForReads() throws Exception {
        // Blocks until the fake has given out its four reads.
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Locked because the record thread adds to the list at the same time.
                synchronized (reads) {
                    return reads.size() == 4;
                }
            }
        });
    }

    private void feedMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                synchronized (reads) {
                    // Past four reads the fake returns 0 and yields, so the loop spins without
                    // writing until stop.
                    if (reads.size() == 4) {
                        Thread.yield();
                        return 0;
                    }
                    // At most 300 samples, fewer if the caller's buffer is smaller.
                    int n = Math.min(sizeInShorts, 300);
                    short[] read = new short[n];
                    for (int i = 0; i < n; i++) {
                        // The sign comes from the counter before the increment and the size from
                        // after it: counter 1 gives -2, then 3, -4, 5, so a first 300-sample read
                        // peaks at 301.
                        read[i] = (short) ((nextSample++ % 2 == 0 ? 1 : -1) * (nextSample % 5000));
                        audioData[offsetInShorts + i] = read[i];
                    }
                    reads.add(read);
                    return n;
                }
            }
        });
    }
}
