package com.solmerel.voice.nw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.solmerel.voice.nw.helpers.FileHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user does: launched from the launcher, a recording handed to the effect
 * screen the way MainActivity hands it on.
 */
final class TestApp {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches the activity that the manifest's launcher intent names. */
    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> launch() throws Exception {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        return Robolectric.buildActivity(cls, launcher).setup();
    }

    /**
     * A mono 16-bit WAV file in the app's rec folder, sample i being (i % 100) * 100, with its
     * duration registered for the media retriever.
     */
    static File wav(String name, int sampleRate, int millis) throws IOException {
        File file = new File(FileHelper.filePathForFileName(context(), name));
        int samples = sampleRate * millis / 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(sampleRate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) ((i % 100) * 100));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
        return file;
    }

    /**
     * Starts the app, then opens the effect screen on the file (and on a saved record's name when
     * it is not null), and waits until the waveform is drawn and the grid shows.
     */
    static ActivityController<EffectActivity> openEffect(File wav, String recordName) throws Exception {
        return openEffect(EffectActivity.class, wav, recordName);
    }

    /** As openEffect(wav, recordName), on a subclass of EffectActivity that a test declares. */
    static <T extends EffectActivity> ActivityController<T> openEffect(Class<T> cls, File wav, String recordName) throws Exception {
        launch();
        Intent intent = new Intent(context(), cls);
        intent.putExtra("mRecordFilePath", wav.getAbsolutePath());
        if (recordName != null) {
            intent.putExtra("mMyRecordName", recordName);
        }
        final ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controller.windowFocusChanged(true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controller.get().mRecyclerView.getVisibility() == android.view.View.VISIBLE;
            }
        });
        return controller;
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Moves the app's clock on, running what falls due (timers, animations, delayed posts). */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
