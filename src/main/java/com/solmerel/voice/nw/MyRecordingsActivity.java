/*
 * Lists the saved recordings in a vertical RecyclerView. The adapter is created once in onCreate
 * over mMyRecords, and each onResume clears and refills that same list in place before notifying
 * the adapter, so the adapter keeps the one reference throughout. Each row comes from a name
 * SaveEffectHelper returns: a MyRecord with the icon of the stored effect id, the name, and the
 * sound file's duration formatted as minutes and seconds.
 */
package com.solmerel.voice.nw;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.solmerel.voice.nw.adapters.MyRecordAdapter;
import com.solmerel.voice.nw.customComponents.AutoResizeTextView;
import com.solmerel.voice.nw.helpers.FileHelper;
import com.solmerel.voice.nw.helpers.FontsHelper;
import com.solmerel.voice.nw.helpers.SaveEffectHelper;
import com.solmerel.voice.nw.helpers.TimeConvertorHelper;
import com.solmerel.voice.nw.models.MyRecord;
import com.solmerel.voice.nw.parsers.SettingsParser;
import com.kovacnicaCmsLibrary.CMSActivity;

import java.util.ArrayList;

/**
 * Lists the saved records. A row's tap opens the effect screen on it and its delete icon removes
 * it (MyRecordAdapter does both).
 */
public class MyRecordingsActivity extends CMSActivity {

    RecyclerView mRecyclerView;
    MyRecordAdapter mAdapter;
    /**
     * Typed Object so items other than MyRecord can share the list; the adapter holds this same
     * instance.
     */
    ArrayList<Object> mMyRecords = new ArrayList<>();

    AutoResizeTextView titleT;
    ImageView backI;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_recordings);

        titleT = (AutoResizeTextView) findViewById(R.id.titleT);
        titleT.setTextColor(Color.parseColor(SettingsParser.getInstance(this).getSettingsColor("headerTitleColor")));
        titleT.setTypeface(FontsHelper.getInstance(this).getFontMain());

        backI = (ImageView) findViewById(R.id.backI);
        backI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes this screen; the screen below it is shown again.
                finish();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Gets the list by reference, which is why fillMyRecords edits it in place instead of
        // replacing it.
        mAdapter = new MyRecordAdapter(this, mMyRecords);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every show, so records saved or deleted on another screen are current.
        fillMyRecords();
        mAdapter.notifyDataSetChanged();
    }

    private void fillMyRecords() {
        // Cleared first so repeated resumes do not stack duplicate rows.
        mMyRecords.clear();
        SaveEffectHelper mSaveEffectHelper = SaveEffectHelper.getInstance(this);
        ArrayList<String> names = mSaveEffectHelper.loadRecordNames();
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            // A duration in milliseconds, which convert turns into text: 83000 gives "1:23".
            int duration = FileHelper.getStringDuration(mSaveEffectHelper.getSoundPathForRecordName(name));
            mMyRecords.add(new MyRecord(getEffectResId(mSaveEffectHelper.getEffectIdForRecordName(name)), name, TimeConvertorHelper.convert(duration)));
        }
    }

    /**
     * The icon of a saved effect id: 100 normal, 200 custom, any other n the drawable effect_<n>.
     * A missing drawable gives 0.
     */
    private int getEffectResId(int effectId) {
        // Set to the numbered name first; the two fixed ids then replace it, so id 3 looks up
        // effect_3 and id 100 normal_icon.
        String resName = "effect_" + effectId;
        if (effectId == 100) {
            resName = "normal_icon";
        } else if (effectId == 200) {
            resName = "custom_icon";
        }
        try {
            // Reads the static int of the generated drawable field, hence the null instance.
            return R.drawable.class.getField(resName).getInt(null);
        } catch (Exception e) {
            // Any lookup failure, a missing field included, gives 0 instead of throwing.
            return 0;
        }
    }
}
