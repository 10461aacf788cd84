/*
 * Robolectric tests that drive EffectActivity on a generated WAV file and check its effect grid,
 * selection, effect parameters, range cutting, custom effect editor, leaving the screen and ad
 * slots. Each test opens the screen with TestApp.openEffect, acts through real clicks and touch
 * events, and lets queued work run with TestApp.idle before asserting. tap clicks a tile's image
 * and waits past the debounce, touch sends one event at the view's vertical middle, and
 * assertSelectedAlone checks that exactly one effect is selected.
 */
package com.solmerel.voice.nw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.kovacnicaCmsLibrary.models.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solmerel.voice.nw.adapters.EffectsAdapter;
import com.solmerel.voice.nw.models.Effect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Runs on Robolectric, so the activity, views and dialogs work without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectScreenTest {

    /**
     * Runs before each test because every test opens the effect screen, which can bind ad rows.
     */
    @Before
    public void configureImageLoader() {
        // Ad rows load the ad's icon with Universal Image Loader, which wants a configuration first.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(TestApp.context()));
    }

    /** Taps the tile at a grid position and waits out the adapter's 350 ms debounce. */
    private static void tap(EffectActivity a, int position) {
        // Clicks the image inside the tile, not the row view, since that image carries the click
        // handler the test exercises.
        a.mRecyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.effectI).performClick();
        // 400 ms is just past the 350 ms debounce, so the tap has taken effect when the caller
        // asserts.
        TestApp.idle(400);
    }

    private static void touch(View v, int action, float x) {
        // Event and down times are 0 and the y is the view's middle; only x matters to the views
        // under test.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, v.getHeight() / 2f, 0));
    }

    private static void assertSelectedAlone(EffectActivity a, int position) {
        for (int i = 0; i < a.mEffects.size(); i++) {
            // Checks every position, so a second selected effect fails as well as a missing one.
            assertEquals(i == position, ((Effect) a.mEffects.get(i)).isSelected());
        }
    }

    @Test
    public void seeTheRecording() throws Exception {
        // 83000 ms is 83 s, shown as 1 min 23 s.
        EffectActivity a = TestApp.openEffect(TestApp.wav("see.wav", 1000, 83000), null).get();

        assertEquals("1:23", a.timeT.getText().toString());
        // Expected grid order: the normal tile first, the numbered effects, then the custom tile
        // last.
        String[] names = {"normal_icon", "effect_1", "effect_2", "effect_3", "effect_4", "custom_icon"};
        assertEquals(names.length, a.mRecyclerView.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((Effect) a.mEffects.get(i)).getResName());
        }
        // The screen opens with effect_1, at position 1, selected.
        assertSelectedAlone(a, 1);
        BitmapDrawable wave = (BitmapDrawable) a.mAmplitudeView.getDrawable();
        assertTrue(a.mAmplitudeSurfaceView.getWidth() > 0);
        // The waveform bitmap must be drawn at the surface's measured width, not at zero or a
        // fixed size.
        assertEquals(a.mAmplitudeSurfaceView.getWidth(), wave.getBitmap().getWidth());
    }

    @Test
    public void pickAnEffect() throws Exception {
        EffectActivity a = TestApp.openEffect(TestApp.wav("pick.wav", 1000, 2000), null).get();

        // Position 2 is effect_2.
        tap(a, 2);
        assertSelectedAlone(a, 2);
        // effect_2.xml: PITCH (header 1) on, SHIFT (property 0) 0.6.
        assertTrue(a.fmodEffectActive(1));
        assertEquals(0.6f, a.fmodGetPropertyValue(0), 0.001f);

        tap(a, 0);
        assertSelectedAlone(a, 0);
        // Checks all 11 effect headers, indices 0 to 10, so no effect stays on after choosing
        // normal.
        for (int h = 0; h < 11; h++) {
            assertFalse(a.fmodEffectActive(h));
        }
    }

    @Test
    public void cutTheRange() throws Exception {
        EffectActivity a = TestApp.openEffect(TestApp.wav("cut.wav", 1000, 80000), null).get();
        View bar = a.findViewById(R.id.rangeSekkBarR);

        // A down at x 0 lies on the min thumb, so the drag moves the range start.
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        // A quarter of the width sets the start to 25 percent; while dragging the label reads
        // 0:20, a quarter of the 80 s.
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 4f);
        assertEquals("0:20", a.timeT.getText().toString());
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 4f);
        // After release it reads 1:00, the 75 percent left between 25 and 100.
        assertEquals("1:00", a.timeT.getText().toString());
        // Start and end are percents of the recording, matching the bar's 0 to 100 range.
        assertEquals(25f, a.fmodGetStartPosition(), 0);
        assertEquals(100f, a.fmodGetEndPosition(), 0);
    }

    @Test
    public void customEffect() throws Exception {
        EffectActivity a = TestApp.openEffect(TestApp.wav("custom.wav", 1000, 2000), null).get();

        // Position 5 is the custom tile; 700 ms below lets the switch to the editor finish.
        tap(a, 5);
        TestApp.idle(700);
        assertTrue(a.customEfectOpen);
        assertSame(a.mCustomEffectAdapter, a.mRecyclerView.getAdapter());
        int headers = 0;
        for (int i = 0; i < a.mCustomEffectAdapter.getItemCount(); i++) {
            // View type 1 is a header row.
            headers += a.mCustomEffectAdapter.getItemViewType(i) == 1 ? 1 : 0; // HEADER
        }
        assertEquals(11, headers);
        // 53 rows less the 11 headers leaves 42 slider rows.
        assertEquals(53, a.mCustomEffectAdapter.getItemCount());

        // Row 0 is the FREQUENCY header, row 1 its MULTIPLY slider (property 41).
        assertFalse(a.fmodEffectActive(0));
        SeekBar slider = a.mRecyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.seekBar);
        // Drags the slider from a fifth of its width to nine tenths, raising the value well past
        // its start.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() / 5f);
        touch(slider, MotionEvent.ACTION_MOVE, slider.getWidth() * 0.9f);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() * 0.9f);
        TestApp.idle(50);
        float value = a.fmodGetPropertyValue(41);
        assertTrue(value > 2);
        // Moving a slider switches on its header's effect and ticks its checkbox, which was off
        // before.
        assertTrue(a.fmodEffectActive(0));
        CheckBox header = a.mRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkedBoxC);
        assertTrue(header.isChecked());

        // The check icon closes the editor and brings back the effect grid adapter.
        a.customCheckI.performClick();
        TestApp.idle(700);
        assertFalse(a.customEfectOpen);
        assertSame(a.mAdapter, a.mRecyclerView.getAdapter());
        // The custom tile stays the selected one after the editor closes.
        assertSelectedAlone(a, 5);

        // Saved under "default": tapping custom reloads those values and plays.
        tap(a, 5);
        TestApp.idle(700);
        assertFalse(a.customEfectOpen);
        // customPlayI checked shows playback started along with the reloaded values.
        assertTrue(a.customPlayI.isChecked());
        assertTrue(a.fmodEffectActive(0));
        assertEquals(value, a.fmodGetPropertyValue(41), 0.01f);
    }

    @Test
    public void leaveTheScreen() throws Exception {
        File wav = TestApp.wav("leave.wav", 1000, 2000);
        // The controller is kept so the test can drive pause and stop at the end.
        ActivityController<EffectActivity> c = TestApp.openEffect(wav, null);
        EffectActivity a = c.get();

        tap(a, 5);
        TestApp.idle(700);
        // With the editor open, the first back only closes the editor and does not finish.
        a.onBackPressed();
        TestApp.idle(700);
        assertFalse(a.customEfectOpen);
        assertSame(a.mAdapter, a.mRecyclerView.getAdapter());
        assertFalse(a.isFinishing());

        a.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only dismisses the dialog; the screen stays.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle(10);
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());

        a.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(10);
        // The positive button finishes the activity, yet the file is still on disk at this point.
        assertTrue(a.isFinishing());
        assertTrue(wav.exists());
        c.pause().stop();
        // The WAV file is gone only after the lifecycle passes pause and stop.
        assertFalse(wav.exists());
    }

    @Test
    public void adSlotsStayEmpty() throws Exception {
        EffectActivity a = TestApp.openEffect(TestApp.wav("ads.wav", 1000, 2000), null).get();
        // A tile is selected first to check that the ad callbacks leave the selection alone.
        tap(a, 2);

        // The ad library's callbacks: the stand-in has no ads to give.
        a.nativeAvaiableForActionID(a.getString(R.string.cms_banner_id));
        a.bannerAvaiableForActionID(a.getString(R.string.cms_banner_id));
        // No ad was inserted, so the list still holds the six effects.
        assertEquals(6, a.mEffects.size());
        assertSelectedAlone(a, 2);
        assertEquals(0, a.bannerR.getChildCount());
        a.bannerUnavaibleForActionID(a.getString(R.string.cms_banner_id));
        // An unavailable banner hides the banner container.
        assertEquals(View.GONE, a.bannerR.getVisibility());
    }

    /** A native ad as the ad library hands one in, with a view that must show beside it. */
    static class AdWithView extends CMSAd {
        /**
         * Created once on the first call and returned again after, so identity checks can find it.
         */
        View view;

        @Override
        public View mustIncludeView(Context context) {
            if (view == null) {
                view = new View(context);
            }
            return view;
        }
    }

    /** Refreshes the list twice, so that the ad row at the position is bound again, and checks it. */
    private static void assertBoundAgainOnce(RecyclerView list, int position, AdWithView ad) {
        // Two refreshes bind the ad row twice, the case where a view added on each bind would pile
        // up.
        for (int i = 0; i < 2; i++) {
            list.getAdapter().notifyDataSetChanged();
            TestApp.idle(100);
        }
        ViewGroup choice = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.addChoiceR);
        // Exactly one child, the ad's own view, after two binds.
        assertEquals(1, choice.getChildCount());
        assertSame(ad.view, choice.getChildAt(0));
    }

    @Test
    public void anAdRowBoundAgainHoldsItsViewOnce() throws Exception {
        EffectActivity a = TestApp.openEffect(TestApp.wav("adrow.wav", 1000, 2000), null).get();
        AdWithView gridAd = new AdWithView();
        // Inserting at 1 shifts every later effect one position down.
        a.mEffects.add(1, gridAd);
        assertBoundAgainOnce(a.mRecyclerView, 1, gridAd);

        // The custom tile, which the ad moved on to 6, opens the editor.
        tap(a, 6);
        TestApp.idle(700);
        AdWithView editorAd = new AdWithView();
        // The ad goes at the top of the editor's list, ahead of the first header.
        a.mCustomEffectItems.add(0, editorAd);
        assertBoundAgainOnce(a.mRecyclerView, 0, editorAd);

        MyRecordingsActivity recordings = RecordingsTest.myRecordings().get();
        AdWithView recordsAd = new AdWithView();
        // Position 0 below means the recordings list is empty here, so the ad is its only row.
        recordings.mMyRecords.add(recordsAd);
        assertBoundAgainOnce(recordings.mRecyclerView, 0, recordsAd);
    }

    @Test
    public void aTileAnswersForItsOwnEffectAfterAnAdComesAndGoes() throws Exception {
        EffectActivity a = TestApp.openEffect(TestApp.wav("moved.wav", 1000, 2000), null).get();
        EffectsAdapter adapter = (EffectsAdapter) a.mAdapter;
        CMSAd ad = new CMSAd();

        // The adapter's own add, not a direct list insert; the idle lets the change settle.
        adapter.add(1, ad);
        TestApp.idle(500);
        // effect_1 moved from 1 to 2 without being bound again.
        tap(a, 2);
        assertEquals(1, a.currentEffectID);
        assertTrue(((Effect) a.mEffects.get(2)).isSelected());

        // After removal the list is back to six and effect_3 is at position 3 again.
        adapter.remove(ad);
        TestApp.idle(500);
        assertEquals(6, a.mEffects.size());
        tap(a, 3);
        assertEquals(3, a.currentEffectID);
        assertSelectedAlone(a, 3);
    }
}
