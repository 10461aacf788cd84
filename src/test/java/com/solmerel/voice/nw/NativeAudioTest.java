package com.solmerel.voice.nw;

import com.solmerel.voice.nw.helpers.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NativeAudioTest {

    /** Notes when the native code calls back, and the size of the share file at render calls. */
    public static class Spy extends EffectActivity {
        volatile int duration = -1;
        volatile long startedAt, stoppedAt;
        volatile long loadingSize = -1, finishedSize = -1;

        @Override
        public void fmodSoundStarted(int duration) {
            this.duration = duration;
            startedAt = System.nanoTime();
            super.fmodSoundStarted(duration);
        }

        @Override
        public void fmodSoundStoped() {
            stoppedAt = System.nanoTime();
            super.fmodSoundStoped();
        }

        @Override
        public void fmodCallLoading() {
            loadingSize = new File(FileHelper.filePathForSaveExternal(this)).length();
            super.fmodCallLoading();
        }

        @Override
        public void fmodFinishSaveing() {
            finishedSize = new File(FileHelper.filePathForSaveExternal(this)).length();
            super.fmodFinishSaveing();
        }

        void forgetPlay() {
            duration = -1;
            stoppedAt = 0;
        }

        long playedMillis() {
            return (stoppedAt - startedAt) / 1000000;
        }
    }

    /**
     * Lets a tap's stop task run before the start that the app posts 20 ms after it, as the
     * real clock does on a device.
     */
    private static void settle() throws InterruptedException {
        Thread.sleep(100);
        TestApp.idle(250);
    }

    /** Opens the screen on a 44.1 kHz recording and lets the playback that opening starts end. */
    private static Spy open(String name, int millis) throws Exception {
        final Spy a = TestApp.openEffect(Spy.class, TestApp.wav(name, 44100, millis), null).get();
        settle();
        waitFor(a, true);
        a.forgetPlay();
        return a;
    }

    /** Waits for a playback to have started and, if stopped is true, to have stopped. */
    private static void waitFor(final Spy a, final boolean stopped) throws Exception {
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.duration >= 0 && (!stopped || a.stoppedAt != 0 && !a.isSoundIsPlaying);
            }
        });
    }

    /** Taps the normal tile, which turns every effect off. */
    private static void tapNormal(Spy a) throws InterruptedException {
        a.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.effectI).performClick();
        settle();
    }

    @Test
    public void tappedTilePlaysTheRecordingToItsEnd() throws Exception {
        Spy a = open("play.wav", 300);

        tapNormal(a);
        waitFor(a, false);
        assertEquals(300, a.duration);
        assertTrue(a.customPlayI.isChecked());

        waitFor(a, true);
        assertFalse(a.customPlayI.isChecked());
        assertTrue(a.playedMillis() >= 250);
    }

    @Test
    public void cutRangePlaysItsPartAndLoopsUntilStopped() throws Exception {
        Spy a = open("cut.wav", 2000);
        a.minRangePercant = 20;
        a.maxRangePercant = 30;

        tapNormal(a);
        waitFor(a, true);
        assertEquals(200, a.duration);
        assertTrue(a.playedMillis() >= 150 && a.playedMillis() < 1000);

        // The editor plays on opening; with the box checked it loops from the start.
        a.forgetPlay();
        a.customLoopC.performClick();
        a.editI.performClick();
        settle();
        waitFor(a, false);
        Thread.sleep(1000);
        assertEquals(0, a.stoppedAt);

        a.customPlayI.performClick();
        waitFor(a, true);
        assertFalse(a.customPlayI.isChecked());
    }

    @Test
    public void renderWritesTheSelectedPart() throws Exception {
        final Spy a = open("render.wav", 300);
        a.minRangePercant = 20;
        a.maxRangePercant = 70;

        a.new WorkTaskFmod().execute(3);
        File out = new File(FileHelper.filePathForSaveExternal(a));
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.finishedSize >= 0;
            }
        });
        assertEquals(0, a.loadingSize);
        assertEquals(out.length(), a.finishedSize);

        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(1, b.getShort(22));
        assertEquals(44100, b.getInt(24));
        int samples = b.getInt(40) / 2;
        // 13230 samples: the part is 2646 .. 9261; the mixer may finish its last block past it.
        assertTrue(samples >= 6615 && samples < 13230 - 2646);
        for (int k = 0; k < 6615; k++) {
            assertEquals((2646 + k) % 100 * 100, b.getShort(44 + 2 * k));
        }
    }
}
