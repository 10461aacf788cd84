/*
 * Tests saving an effect as a named record and managing records on the My recordings screen, all
 * run under Robolectric. Before each test, freshHelper binds a new SaveEffectHelper to that test's
 * app. The helper seeds records and reads back the fields the screens stored. The static helpers
 * drive the screens as a user would: save fills and confirms the name dialog, myRecordings opens
 * the list from the start screen, and touch sends a gesture to the list. Each test checks both
 * what the user sees (toasts, dialogs, list rows, started intents) and the stored record fields.
 */
package com.solmerel.voice.nw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.solmerel.voice.nw.adapters.MyRecordAdapter;
import com.solmerel.voice.nw.helpers.SaveEffectHelper;
import com.solmerel.voice.nw.models.ComponentCustomEffectItem;
import com.solmerel.voice.nw.models.Effect;
import com.solmerel.voice.nw.models.HeaderCustomEffectItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {

    /**
     * An empty point list handed to saveRecord when a test seeds a record. Nothing here ever adds
     * to it, so one instance serves every call.
     */
    static final ArrayList<Integer> NO_POINTS = new ArrayList<>();

    /**
     * Set by freshHelper before each test. Tests use it both to seed records and to check what the
     * screens saved.
     */
    SaveEffectHelper helper;

    @Before
    public void freshHelper() throws Exception {
        // The helper keeps the context it was first made with, but each test has a new app with
        // its own files and preferences.
        Field instance = SaveEffectHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // The field is static, so the target object is null. Clearing it makes the getInstance
        // call below build a new helper on this test's context rather than return the previous
        // test's one.
        instance.set(null, null);
        helper = SaveEffectHelper.getInstance(TestApp.context());
    }

    /** Taps save on the effect screen, types the name and taps OK. */
    static Dialog save(EffectActivity effect, String name) {
        // The dialog is returned so a caller can type another name into the same box or wait for
        // it to close. The dialog stays open when a name is refused or when the app asks before
        // overwriting.
        effect.saveI.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nameET)).setText(name);
        dialog.findViewById(R.id.okI).performClick();
        return dialog;
    }

    /** Opens My recordings from the start screen. */
    static ActivityController<MyRecordingsActivity> myRecordings() throws Exception {
        Activity main = TestApp.launch().get();
        main.findViewById(R.id.myRecordingsT).performClick();
        // The start screen only records the intent it launched. Building MyRecordingsActivity from
        // that intent and calling setup takes it through create, start and resume, so its list
        // exists before the test reads it.
        return Robolectric.buildActivity(MyRecordingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    static MyRecordAdapter.MyRecordViewHolder row(RecyclerView list, int position) {
        return (MyRecordAdapter.MyRecordViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** Touches the list at height y: down at the first x, moving through the others, up at the last. */
    static void touch(View list, float y, float... xs) {
        for (int i = 0; i < xs.length; i++) {
            // The first index always gets a down, even when it is also the last. So a single x
            // sends only a down, and two xs send a down and an up, which is how a plain tap is
            // made.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times step 20 ms per event, so a four-point swipe spans 60 ms.
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, xs[i], y, 0));
        }
        TestApp.idle(500);
    }

    @Test
    public void saveStoresTheRecordAndFirstOpensMyRecordings() throws Exception {
        File wav = TestApp.wav("saved.wav", 16000, 1000);
        // The saved sample rate comes from this static field, which is why the check further down
        // expects 16000.
        MainActivity.mSampleRate = 16000;
        ActivityController<EffectActivity> controller = TestApp.openEffect(wav, null);
        final EffectActivity effect = controller.get();

        save(effect, "first");
        // Saving the first record finishes the effect screen and starts My recordings, so the test
        // waits for the finish before reading the started intent.
        TestApp.waitFor(() -> effect.isFinishing());

        Intent started = shadowOf(effect).getNextStartedActivity();
        assertEquals(MyRecordingsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        assertEquals(effect.currentEffectID, helper.getEffectIdForRecordName("first"));
        assertEquals(16000, helper.getSampleRateForRecordName("first"));
        // The record keeps the absolute path of the recording. For that reason the file must still
        // exist after the effect screen is destroyed, as the last assertion checks.
        assertEquals(wav.getAbsolutePath(), helper.getSoundPathForRecordName("first"));
        controller.pause().stop().destroy();
        assertTrue(wav.exists());
    }

    @Test
    public void emptyNameIsRefusedAndAnExistingNameAsksFirst() throws Exception {
        File wav = TestApp.wav("again.wav", 44100, 1000);
        // Seeds effect id 100 and rate 8000. The id is checked again after the overwrite prompt
        // appears, to show nothing changed before the user confirmed.
        helper.saveRecord("taken", "old.wav", NO_POINTS, 100, 8000);
        final EffectActivity effect = TestApp.openEffect(wav, null).get();

        final Dialog dialog = save(effect, "");
        assertEquals(effect.getString(R.string.enterName), ShadowToast.getTextOfLatestToast());
        // An empty name only shows the toast; the record list is unchanged.
        assertEquals(Arrays.asList("taken"), helper.loadRecordNames());

        ((EditText) dialog.findViewById(R.id.nameET)).setText("taken");
        dialog.findViewById(R.id.okI).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // While the overwrite question is showing, the old record still has its effect id of 100.
        assertEquals(100, helper.getEffectIdForRecordName("taken"));

        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> !dialog.isShowing());
        assertEquals(Arrays.asList("taken"), helper.loadRecordNames());
        // After confirming, "taken" still appears only once, but now carries this screen's effect
        // and recording path.
        assertEquals(effect.currentEffectID, helper.getEffectIdForRecordName("taken"));
        assertEquals(wav.getAbsolutePath(), helper.getSoundPathForRecordName("taken"));
        // This save leaves the effect screen open; only the save in the first test finished it.
        assertFalse(effect.isFinishing());

        // A new name that ends an existing one is a record of its own.
        final Dialog ending = save(effect, "ken");
        TestApp.waitFor(() -> !ending.isShowing());
        // The new name is added after the existing one, so list order follows save order.
        assertEquals(Arrays.asList("taken", "ken"), helper.loadRecordNames());
    }

    @Test
    public void myRecordingsListsTheRecordsAndOpensOne() throws Exception {
        TestApp.wav("one.wav", 8000, 2000);
        // At 8000 Hz, 61000 ms shows as "1:01" and 2000 ms as "0:02" in the rows checked below.
        TestApp.wav("two.wav", 8000, 61000);
        HeaderCustomEffectItem frequency = new HeaderCustomEffectItem("FREQUENCY");
        frequency.setIsChecked(true);
        ComponentCustomEffectItem multiply = new ComponentCustomEffectItem("MULTIPLY", 3, .5f, 1, 41);
        multiply.setValue(2.5f);
        // Effect id 200 shows the custom icon, while id 3 further down shows effect_3. The custom
        // parameters are stored separately under the same record name.
        helper.saveRecord("custom rec", "one.wav", NO_POINTS, 200, 22050);
        helper.saveCustomEffectParamsForRecordName("custom rec", new ArrayList<Object>(Arrays.asList(frequency, multiply)));
        ActivityController<MyRecordingsActivity> controller = myRecordings();

        // Saved while the screen was there: it shows once the screen shows again.
        helper.saveRecord("echo rec", "two.wav", NO_POINTS, 3, 44100);
        // The record saved after the screen opened appears only once the screen resumes.
        controller.pause().resume();
        TestApp.idle(100);

        RecyclerView list = controller.get().mRecyclerView;
        assertEquals(2, list.getAdapter().getItemCount());
        String[] names = {"custom rec", "echo rec"};
        String[] lengths = {"0:02", "1:01"};
        int[] icons = {R.drawable.custom_icon, R.drawable.effect_3};
        for (int i = 0; i < 2; i++) {
            assertEquals(names[i], row(list, i).recordNameT.getText().toString());
            assertEquals(lengths[i], row(list, i).recordDurationT.getText().toString());
            assertEquals(icons[i], shadowOf(row(list, i).effectI.getDrawable()).getCreatedFromResId());
        }

        row(list, 0).myRecContainerR.performClick();
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(EffectActivity.class.getName(), started.getComponent().getClassName());
        // The started intent carries the file path and the record name; opening the effect screen
        // with both is what restores the saved settings.
        EffectActivity effect = TestApp.openEffect(new File(started.getStringExtra("mRecordFilePath")), started.getStringExtra("mMyRecordName")).get();
        assertEquals("custom rec", effect.titleT.getText().toString());
        // The record's rate of 22050 is written back into the static field.
        assertEquals(22050, MainActivity.mSampleRate);
        // The last entry in mEffects is the one selected for this custom record.
        assertTrue(((Effect) effect.mEffects.get(effect.mEffects.size() - 1)).isSelected());
        assertTrue(((HeaderCustomEffectItem) effect.mCustomEffectItems.get(0)).isChecked());
        // The restored multiply value must come back as 2.5, within 1e-4.
        assertEquals(2.5f, ((ComponentCustomEffectItem) effect.mCustomEffectItems.get(1)).getValueForFmod(), 1e-4);
    }

    @Test
    public void deleteRemovesTheRowTheRecordAndAnUnsharedFile() throws Exception {
        File shared = TestApp.wav("shared.wav", 8000, 1000);
        File own = TestApp.wav("own.wav", 8000, 1000);
        helper.saveRecord("a", "shared.wav", NO_POINTS, 100, 8000);
        helper.saveRecord("b", "shared.wav", NO_POINTS, 100, 8000);
        // Records "a" and "b" point at the same file, while "c" has a file of its own.
        helper.saveRecord("c", "own.wav", NO_POINTS, 100, 8000);
        MyRecordingsActivity recordings = myRecordings().get();
        RecyclerView list = recordings.mRecyclerView;

        // Swiped to the left, the row shows its delete icon, and a tap there deletes the record.
        float y = row(list, 0).itemView.getHeight() / 2f;
        float right = list.getWidth() - 10;
        // Swipes the first row left by 100 px, starting 10 px inside the list's right edge. The
        // next call taps that same spot, where the delete icon now sits.
        touch(list, y, right, right - 50, right - 100, right - 100);
        touch(list, y, right, right);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("b", row(list, 0).recordNameT.getText().toString());
        assertEquals(Arrays.asList("b", "c"), helper.loadRecordNames());
        // The shared file survives because "b" still refers to it.
        assertTrue(shared.exists());

        // After "a" is removed, row 1 is "c"; tapping its delete icon directly removes it without
        // a swipe.
        row(list, 1).deleteI.performClick();
        TestApp.idle(500);
        assertEquals(Arrays.asList("b"), helper.loadRecordNames());
        // No other record used own.wav, so deleting "c" removes the file as well.
        assertFalse(own.exists());
        assertEquals(1, list.getAdapter().getItemCount());

        recordings.backI.performClick();
        assertTrue(recordings.isFinishing());
    }
}
