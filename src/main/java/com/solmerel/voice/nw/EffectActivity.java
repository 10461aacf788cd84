/*
 * Plays a recorded sound through preset or hand-tuned audio effects, and lets the result be saved,
 * shared or set as a ringtone. onCreate wires the views and reads the recording path from the
 * intent; on the first window focus the amplitude points held in MainActivity become a waveform
 * bitmap on a background task, after which the current effect's parameters load and playback
 * starts. Playback, stop and export run as native calls on AsyncTask workers, while the public
 * fmod* methods report effect state, loop flag and cut range and take playback and export events
 * back to the UI thread. One RecyclerView shows either a 4-column effects grid or a list of custom
 * parameters, swapped by openCustomEfect and openAllEfect. Ad library callbacks splice native ads
 * into both lists and show banners and interstitials.
 */
package com.solmerel.voice.nw;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmerel.voice.nw.adapters.CustomEffectAdapter;
import com.solmerel.voice.nw.adapters.EffectsAdapter;
import com.solmerel.voice.nw.customComponents.AmplitudeSurfaceView;
import com.solmerel.voice.nw.customComponents.AutoResizeTextView;
import com.solmerel.voice.nw.customComponents.RangeSeekBar;
import com.solmerel.voice.nw.customComponents.SaveDialog;
import com.solmerel.voice.nw.helpers.FileHelper;
import com.solmerel.voice.nw.helpers.FontsHelper;
import com.solmerel.voice.nw.helpers.PathToBitmapHelper;
import com.solmerel.voice.nw.helpers.PixelUtil;
import com.solmerel.voice.nw.helpers.ResHelper;
import com.solmerel.voice.nw.helpers.RingtoneSeter;
import com.solmerel.voice.nw.helpers.SaveEffectHelper;
import com.solmerel.voice.nw.helpers.TimeConvertorHelper;
import com.solmerel.voice.nw.models.ComponentCustomEffectItem;
import com.solmerel.voice.nw.models.Effect;
import com.solmerel.voice.nw.models.HeaderCustomEffectItem;
import com.solmerel.voice.nw.parsers.EffectParamsParser;
import com.solmerel.voice.nw.parsers.SettingsParser;
import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.CMSAd;
import com.zalvalio.ShareManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import org.fmod.FMOD;

/**
 * Handles the effects grid's tap callback, the parameter list's slider callback and the share
 * task's completion callback on this one activity, whose fields hold the playback and editor state
 * those callbacks share.
 */
public class EffectActivity extends CMSActivity implements EffectsAdapter.EffectsAdapterInterface, CustomEffectAdapter.CustomEffectAdapterInterface, ShareManager.IShareTaskStatus {

    /**
     * Shows either the effects grid or the custom parameter list, depending on which layout
     * manager and adapter were set last.
     */
    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mCustomEffectsLayoutManager;
    /**
     * Grid manager for the effects; nativeAvaiableForActionID casts it back to GridLayoutManager
     * to give ads full-width spans.
     */
    RecyclerView.LayoutManager mEffectsLayoutManager;
    /**
     * Kept so openAllEfect can put the grid back and nativeAvaiableForActionID can refresh it.
     */
    RecyclerView.Adapter mAdapter;
    /**
     * Created anew each time the editor opens, over mCustomEffectItems as it stands at that
     * moment.
     */
    CustomEffectAdapter mCustomEffectAdapter;

    CheckBox customLoopC;
    /**
     * Play/pause box in the editor; playSound checks it, while stopSound and fmodSoundStoped
     * uncheck it.
     */
    CheckBox customPlayI;
    TextView timeT;
    ImageView progressBarI;
    ImageView progressBarMainI;
    ImageView editI;
    ImageView saveI;
    ImageView shareI;
    ImageView ringToneI;
    /**
     * Rotation shared by the first-load spinner and the export spinner.
     */
    Animation loadingAnimation;
    Animation editAnimationBlink;
    AutoResizeTextView titleT;
    ImageView mAmplitudeView;// must be a view , bitmap is not a view
    /**
     * Drawn above the static waveform image and animates playback progress between the cut
     * offsets.
     */
    AmplitudeSurfaceView mAmplitudeSurfaceView;


    ImageView backI;
    ImageView customCheckI;

    LinearLayout footerL;
    /**
     * animDown carries a listener that openCustomEfect and openAllEfect each replace, so only the
     * most recent caller's end action runs.
     */
    Animation animDown, animUp;
    Animation footerDown, footerUp;

    RelativeLayout centerContainerR;
    RelativeLayout amplitudeContainerR;
    RelativeLayout bannerR;

    /**
     * True from openCustomEfect until openAllEfect's slide ends; fmodSoundLoopActive and exit both
     * read it.
     */
    boolean customEfectOpen = false;
    /**
     * Set once custom parameters are stored, by the check button or by reopening a record saved
     * with effect 200; after that a tap on the custom effect plays it instead of opening the
     * editor.
     */
    boolean customEffectSaved = false;
    /**
     * True once this recording has a saved name, either from the intent or after the save dialog's
     * save. It picks the key for custom parameters and stops onStop from deleting the file.
     */
    boolean isSavedUse = false;
    /**
     * Lets setUpAndDrawSignal run only on the first focus gain.
     */
    boolean isSignalDraw = false;
    /**
     * Shared tap guard for share, ringtone, edit and effect taps; each handler sets it and a timer
     * clears it 200 ms later, so a second tap inside that window is ignored.
     */
    boolean clickEditOrShareOrRingtone = false;

    /**
     * Holds an effect id, not a list position, and is -1 until fillEffects or a saved record sets
     * it; the normal entry uses 100 and the custom entry 200.
     */
    int currentEffectID = -1;
    /**
     * List position of the first header checked by the current preset, or -1; openCustomEfect
     * scrolls there.
     */
    int currentCustomEffectComponentHeaderID = -1;

    /**
     * Recording length from FileHelper; the time label scales it by the cut percentages.
     */
    int soundDuration;

    /**
     * Cut range in percent of the recording, 0 to 100; sent to the surface view and returned by
     * fmodGetStartPosition and fmodGetEndPosition.
     */
    int minRangePercant = 0;
    int maxRangePercant = 100;

    /**
     * Waveform heights built by setUpAndDrawSignal and stored with the record on save.
     */
    ArrayList<Integer> mSignalPoints = new ArrayList<>();
    /**
     * Extremes of mSignalPoints; both start at 0, so maxAmp is never below 0 and minAmp never
     * above 0.
     */
    int maxAmp = 0;
    int minAmp = 0;

    /**
     * Editor rows: one header per effect, each followed by its parameters, plus any native ads.
     * fmodEffectActive depends on header order and fmodGetPropertyValue on each parameter's
     * property index.
     */
    ArrayList<Object> mCustomEffectItems = new ArrayList<>();
    /**
     * Grid rows: the normal entry first, resource effects in sorted order, the custom entry last,
     * with native ads spliced between them.
     */
    ArrayList<Object> mEffects = new ArrayList<>();

    /**
     * Recording path from the intent extra; the input for both playback and export.
     */
    String soundPath;

    PathToBitmapHelper pathToBitmapHelper;
    Bundle mBundle;

    String myRecordName;

    /**
     * Set before a stop only while isSoundIsPlaying is true, and read and cleared in
     * fmodSoundStoped.
     */
    boolean isStopCallFromPlay = false;
    /**
     * Set in fmodSoundStarted and cleared in fmodSoundStoped.
     */
    boolean isSoundIsPlaying = false;
    /**
     * Chooses what fmodFinishSaveing does with the exported file and which permission texts
     * appear: true for share, false for ringtone.
     */
    boolean saveForShare = true;

    /**
     * Used for the runtime storage request and also for the app settings screen opened after a
     * lasting denial, so onActivityResult rechecks storage under this code.
     */
    static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;
    /**
     * Request code for the system write-settings screen; its result reruns checkPermissionAndRun.
     */
    static final int REQUEST_WRITE_SETTINGS_CODE = 103;


    /**
     * Null until nativeAvaiableForActionID fills it; the grid and the editor list each place these
     * ads starting from index 0.
     */
    ArrayList<CMSAd> mynativeAds;

    /**
     * These native entry points are called only from WorkTaskFmod, off the UI thread.
     */
    private native void fmodStartPlay(String pOutupPath, float pSampleRate);

    private native void fmodSaveEffect(String pInputPath, String pOutputPath, float pSampleRate);

    private native void fmodStopPlay();

    /**
     * Runs one native audio command off the UI thread, chosen by its single argument: 1 starts
     * playback of soundPath, 2 stops it, and any other value saves the effect output to the
     * external save path. The returned value is not used.
     */
    class WorkTaskFmod extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            if (params[0] == 1) {
                fmodStartPlay(soundPath, MainActivity.mSampleRate);
            } else if (params[0] == 2) {
                fmodStopPlay();
            } else {
                // Writes to FileHelper's external save path, the same file that fmodFinishSaveing
                // later shares or sets as a ringtone.
                fmodSaveEffect(soundPath, FileHelper.filePathForSaveExternal(EffectActivity.this), MainActivity.mSampleRate);
            }

            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {

        }


    }


    /**
     * Renders the waveform bitmaps off the UI thread, then on the UI thread shows them, swaps the
     * spinner for the effects list, loads the current effect's parameters and starts playback.
     * setUpAndDrawSignal must have created and filled pathToBitmapHelper before execute.
     */
    class WorkTaskCreateBitmap extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            // Colors come from the settings by key; init renders from the points and bounds that
            // setUpAndDrawSignal set.
            pathToBitmapHelper.init(SettingsParser.getInstance(EffectActivity.this).getSettingsColor("waveColor"), SettingsParser.getInstance(EffectActivity.this).getSettingsColor("waveProgressColor"));

            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {


            // The full static waveform goes to the image view and an animated copy to the surface
            // view above it.
            mAmplitudeView.setImageBitmap(pathToBitmapHelper.getBitmap());
            mAmplitudeSurfaceView.setBitmap(pathToBitmapHelper.getBitmapForAnimation());

            progressBarI.clearAnimation();
            loadingAnimation.cancel();
            progressBarI.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);

            Animation anim = AnimationUtils.loadAnimation(EffectActivity.this, R.anim.translate_x);
            mRecyclerView.startAnimation(anim);

            // Parameters load before playSound, so the first playback uses the current effect's
            // values, and playback starts only once the waveform is ready.
            fillCustomEffectParamsForEffectId(currentEffectID);

            playSound();


        }


    }


    static {
        // Three pairs of library names are tried in turn and any pair that fails to link is
        // skipped; a failure on the first of a pair also skips the second. The last two loads have
        // no catch, so a missing one fails class initialization.
        try {
            System.loadLibrary("fmodD");
            System.loadLibrary("fmodstudioD");
        } catch (UnsatisfiedLinkError ulnkerr) {

        }
        try {
            System.loadLibrary("fmodL");
            System.loadLibrary("fmodstudioL");
        } catch (UnsatisfiedLinkError ulnkerr) {
        }
        try {
            System.loadLibrary("fmod");
            System.loadLibrary("fmodstudio");
        } catch (UnsatisfiedLinkError ulnkerr) {
        }

        System.loadLibrary("stlport_shared");
        System.loadLibrary("mylibrary");


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect);

        // Hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Paired with FMOD.close in onDestroy.
        FMOD.init(this);

        bannerR = (RelativeLayout) findViewById(R.id.bannerR);


        animDown = AnimationUtils.loadAnimation(this, R.anim.translate_y_down);
        animUp = AnimationUtils.loadAnimation(this, R.anim.translate_y_up);

        footerDown = AnimationUtils.loadAnimation(this, R.anim.translate_y_down);
        footerUp = AnimationUtils.loadAnimation(this, R.anim.translate_y_up);

        footerL = (LinearLayout) findViewById(R.id.footerL);

        progressBarI = (ImageView) findViewById(R.id.progressBarI);
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_rotate);
        // Turns until WorkTaskCreateBitmap's post step clears it.
        progressBarI.startAnimation(loadingAnimation);

        progressBarMainI = (ImageView) findViewById(R.id.progressBarMainI);
        progressBarMainI.setVisibility(View.GONE);

        centerContainerR = (RelativeLayout) findViewById(R.id.centerContainerR);
        customLoopC = (CheckBox) findViewById(R.id.customLoopC);
        customPlayI = (CheckBox) findViewById(R.id.customPlayI);


        titleT = (AutoResizeTextView) findViewById(R.id.titleT);
        titleT.setTextColor(Color.parseColor(SettingsParser.getInstance(this).getSettingsColor("headerTitleColor")));
        titleT.setTypeface(FontsHelper.getInstance(this).getFontMain());

        timeT = (TextView) findViewById(R.id.timeT);
        timeT.setTextColor(Color.parseColor(SettingsParser.getInstance(this).getSettingsColor("playTimeColor")));
        timeT.setTypeface(FontsHelper.getInstance(this).getFontMain());


        backI = (ImageView) findViewById(R.id.backI);
        backI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        customCheckI = (ImageView) findViewById(R.id.customCheckI);

        // Six 200 ms passes, one plus five repeats, alternate direction, so the blink lasts 1.2 s
        // and the last pass returns to full opacity.
        editAnimationBlink = new AlphaAnimation(1.0f, 0.0f);
        editAnimationBlink.setDuration(200);
        editAnimationBlink.setInterpolator(new LinearInterpolator());
        editAnimationBlink.setRepeatCount(5);
        editAnimationBlink.setRepeatMode(Animation.REVERSE);

        editI = (ImageView) findViewById(R.id.editI);
        saveI = (ImageView) findViewById(R.id.saveI);
        shareI = (ImageView) findViewById(R.id.shareI);
        shareI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickEditOrShareOrRingtone) {
                    return;
                }
                clickEditOrShareOrRingtone = true;

                // Share needs only storage; when it is missing the export waits for
                // onRequestPermissionsResult.
                saveForShare = true;
                if (ContextCompat.checkSelfPermission(EffectActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // We don't have permission so prompt the user
                    ActivityCompat.requestPermissions(EffectActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
                } else {
                    saveForShareOrRingtone();
                }

                // Releases the tap guard after 200 ms; the ticks do nothing.
                new CountDownTimer(200, 10) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        clickEditOrShareOrRingtone = false;
                    }
                }.start();

            }
        });

        ringToneI = (ImageView) findViewById(R.id.ringToneI);
        ringToneI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickEditOrShareOrRingtone) {
                    return;
                }
                clickEditOrShareOrRingtone = true;

                // Ringtone needs system write-settings as well as storage, and
                // checkPermissionAndRun checks write-settings first.
                saveForShare = false;
                checkPermissionAndRun();
                new CountDownTimer(200, 10) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        clickEditOrShareOrRingtone = false;
                    }
                }.start();
            }
        });


        saveI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isSoundIsPlaying) {
                    isStopCallFromPlay = true;
                }
                stopSound();

                final SaveDialog mSaveDialog = new SaveDialog(EffectActivity.this, titleT.getText().toString());
                mSaveDialog.setSaveDialogInterface(new SaveDialog.SaveDialogInterface() {
                    // Set in save and read in finish, so the dialog must call save before finish;
                    // it records whether any recording existed before this save.
                    boolean myRecordingsExists;

                    @Override
                    public void save(String name) {
                        myRecordingsExists = SaveEffectHelper.getInstance(EffectActivity.this).checkIfMyRecordingExsists();


                        myRecordName = name;
                        SaveEffectHelper.getInstance(EffectActivity.this).saveCustomEffectParamsForRecordName(myRecordName, mCustomEffectItems);
                        // Stores only the file name after the last separator, together with the
                        // waveform points, effect id and sample rate, which onCreate reads back
                        // when the record is reopened.
                        SaveEffectHelper.getInstance(EffectActivity.this).saveRecord(name, soundPath.substring(soundPath.lastIndexOf(File.separator)+1), mSignalPoints, currentEffectID, MainActivity.mSampleRate);

                        // From here on onStop keeps the file and custom parameters are keyed by
                        // this name.
                        isSavedUse = true;
                    }

                    @Override
                    public void finish(String name) {

                        titleT.setText(name);


                        // With no earlier recordings the first save opens the recordings screen
                        // and closes this one; otherwise an interstitial is shown and the user
                        // stays.
                        if (!myRecordingsExists) {
                            Intent mIntent = new Intent(EffectActivity.this, MyRecordingsActivity.class);
                            startActivity(mIntent);
                            EffectActivity.this.finish();
                        } else {
                            CMSMain.showInterstitialForActionID(EffectActivity.this,getString(R.string.cms_back_id));
                        }


                        Toast.makeText(EffectActivity.this, "Saved!", Toast.LENGTH_SHORT).show();


                    }

                    @Override
                    public void cancel() {
                        CMSMain.showInterstitialForActionID(EffectActivity.this,getString(R.string.cms_back_id));

                    }
                });
                mSaveDialog.show();
                // Window size and flags are applied after show, so the dialog fills the whole
                // screen.
                mSaveDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mSaveDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


            }
        });


        amplitudeContainerR = (RelativeLayout) findViewById(R.id.amplitudeContainerR);
        amplitudeContainerR.setBackgroundColor(Color.parseColor(SettingsParser.getInstance(this).getSettingsColor("waveBgdColor")));
        mAmplitudeView = new ImageView(this);
        amplitudeContainerR.addView(mAmplitudeView);
        mAmplitudeSurfaceView = new AmplitudeSurfaceView(this);
        mAmplitudeSurfaceView.setZOrderOnTop(true);
        // Added after the image view and set on top, so the progress drawing sits above the static
        // waveform.
        amplitudeContainerR.addView(mAmplitudeSurfaceView);


        // A path extra alone starts a new recording; a path plus a record name reopens a saved
        // one.
        mBundle = getIntent().getExtras();
        if (mBundle != null) {


            if(mBundle.getString("mRecordFilePath")!=null) {
                soundPath = mBundle.getString("mRecordFilePath");
                soundDuration = FileHelper.getStringDuration(soundPath);

                timeT.setText(TimeConvertorHelper.convert(soundDuration));

                RangeSeekBar mRangeSeekBar = (RangeSeekBar) findViewById(R.id.rangeSekkBarR);
                mRangeSeekBar.setDefaultColor(Color.parseColor(SettingsParser.getInstance(this).getSettingsColor("waveCuttingColor")));
                mRangeSeekBar.setNotifyWhileDragging(true);
                mRangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
                    @Override
                    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue, boolean cutting) {

                        // Values are percents. With cutting true only one thumb's change is
                        // handled per call, the start thumb first, and the label shows that
                        // thumb's time: duration 8000 and start 25 gives 2000.
                        int newMin = (int) minValue;
                        int newMax = (int) maxValue;
                        if (cutting) {
                            if (minRangePercant != newMin) {
                                minRangePercant = newMin;

                                timeT.setText(TimeConvertorHelper.convert((minRangePercant * soundDuration) / 100));
                                if (mAmplitudeSurfaceView != null) {
                                    mAmplitudeSurfaceView.setStartOffset(minRangePercant);
                                }
                            } else if (maxRangePercant != newMax) {
                                maxRangePercant = newMax;

                                timeT.setText(TimeConvertorHelper.convert((maxRangePercant * soundDuration) / 100));
                                if (mAmplitudeSurfaceView != null) {
                                    mAmplitudeSurfaceView.setEndOffset(maxRangePercant);
                                }
                            }


                        } else {
                            // Without cutting the label shows the selected length, each end
                            // converted separately with integer division: duration 10000 and a
                            // range of 20 to 80 gives 8000 - 2000 = 6000.
                            timeT.setText(TimeConvertorHelper.convert(((newMax * soundDuration) / 100) - ((newMin * soundDuration) / 100)));
                        }


                    }
                });

                // The saved waveform points replace the shared amplitude list, and the saved
                // sample rate and effect id replace the current ones before the grid is built.
                if (mBundle.containsKey("mMyRecordName")) {
                    isSavedUse = true;
                    myRecordName = mBundle.getString("mMyRecordName");
                    titleT.setText(myRecordName);
                    MainActivity.mPointsAmplitude.clear();
                    MainActivity.mPointsAmplitude.addAll(SaveEffectHelper.getInstance(this).getAmpPointsForRecordName(mBundle.getString("mMyRecordName")));
                    MainActivity.mSampleRate = SaveEffectHelper.getInstance(this).getSampleRateForRecordName(mBundle.getString("mMyRecordName"));
                    currentEffectID = SaveEffectHelper.getInstance(this).getEffectIdForRecordName(mBundle.getString("mMyRecordName"));
                    // A record saved with the custom effect already has stored parameters, so
                    // tapping the custom entry plays it instead of opening the editor.
                    if (currentEffectID == 200) {
                        customEffectSaved = true;
                    }

                } else {
                    // Default title, which openAllEfect restores when the editor closes.
                    myRecordName = getString(R.string.newRecording);
                }

                Log.d("SampleRate", String.valueOf(MainActivity.mSampleRate));
            }
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mCustomEffectsLayoutManager = new LinearLayoutManager(this);
        // Four columns; ads get the full row through the span lookup set in
        // nativeAvaiableForActionID.
        mEffectsLayoutManager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(mEffectsLayoutManager);


        // Sorts the shared resource name list in place by the number ResHelper extracts, which
        // fillEffects also uses as the effect id; names numbered 3, 10 and 1 end up ordered 1, 3,
        // 10.
        Collections.sort(MainActivity.resourcesNames, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {

                return ResHelper.extractNumber(s1) > ResHelper.extractNumber(s2) ? 1 : -1;
            }
        });
        fillEffects();


        mAdapter = new EffectsAdapter(EffectActivity.this, mEffects, EffectActivity.this);

        mRecyclerView.setAdapter(mAdapter);

        // Scrolls to the position holding currentEffectID, or to the top when none does.
        mEffectsLayoutManager.scrollToPosition(getEffectOffsetForEffectId());
        // Builds the default editor rows now; fillCustomEffectParamsForEffectId clears and
        // rebuilds them later.
        customEffectSetup();


        customPlayI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when the click arrives, so unchecked means the user
                // paused.
                if (!customPlayI.isChecked()) {
                    if (isSoundIsPlaying) {
                        isStopCallFromPlay = true;
                    }
                    stopSound();
                } else {
                    playSound();
                }

            }
        });
        customLoopC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAmplitudeSurfaceView != null) {
                    // Only the animation is told here; fmodSoundLoopActive reads the box directly.
                    mAmplitudeSurfaceView.setIsLoop(customLoopC.isChecked());
                }
            }
        });


        editI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickEditOrShareOrRingtone) {
                    clickEditOrShareOrRingtone = true;
                    // Opens the editor 50 ms after the tap and releases the guard 200 ms after
                    // that, so the guard covers the opening.
                    new CountDownTimer(50, 10) {

                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {

                            openCustomEfect();
                            // Playback restarts with the current values while the editor slides
                            // in.
                            playSound();
                            new CountDownTimer(200, 10) {

                                public void onTick(long millisUntilFinished) {
                                }

                                public void onFinish() {
                                    clickEditOrShareOrRingtone = false;
                                }
                            }.start();

                        }
                    }.start();

                }
            }
        });

        customCheckI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Custom values are keyed by the record name once the recording is saved,
                // otherwise by the key default.
                if (isSavedUse) {
                    SaveEffectHelper.getInstance(EffectActivity.this).saveCustomEffectParamsForRecordName(myRecordName, mCustomEffectItems);

                } else {
                    SaveEffectHelper.getInstance(EffectActivity.this).saveCustomEffectParamsForRecordName("default", mCustomEffectItems);
                }
                customEffectSaved = true;
                // getEffectOffsetForEffectId follows currentEffectID, so the first lookup
                // deselects the old effect and the second, after the id becomes 200, selects the
                // custom entry.
                if (mEffects.get(getEffectOffsetForEffectId()) instanceof Effect)
                    ((Effect) mEffects.get(getEffectOffsetForEffectId())).setSelected(false);
                currentEffectID = 200;
                if (mEffects.get(getEffectOffsetForEffectId()) instanceof Effect)
                    ((Effect) mEffects.get(getEffectOffsetForEffectId())).setSelected(true);

                // Closing the editor also stops playback.
                openAllEfect();
            }
        });


    }

    /**
     * Rebuilds the grid list from the sorted resource names and drops any ads. The normal entry
     * goes to index 0 and the custom entry to the end, so the list always has at least two items.
     * With no id set, the entry at index 1 is chosen: the first resource effect, or the custom
     * entry when there are no resources.
     */
    private void fillEffects() {
        mEffects.clear();
        for (int i = 0; i < MainActivity.resourcesNames.size(); i++) {
            mEffects.add(new Effect(MainActivity.resourcesNames.get(i), ResHelper.extractNumber(MainActivity.resourcesNames.get(i))));

        }
        mEffects.add(0, new Effect("normal_icon", 100));
        mEffects.add(new Effect("custom_icon", 200));

        if (currentEffectID == -1) {


            if (mEffects.size() > 1 && mEffects.get(1) instanceof Effect)
                currentEffectID = ((Effect) mEffects.get(1)).getEffectId();
        }
        // Marks the current effect as selected in the rebuilt list.
        if (mEffects.get(getEffectOffsetForEffectId()) instanceof Effect)
            ((Effect) mEffects.get(getEffectOffsetForEffectId())).setSelected(true);
    }

    /**
     * Needs the surface view's measured size, so it runs from onWindowFocusChanged after layout.
     * It resamples the shared amplitude points to five per pixel of width, adds random jitter,
     * tracks the extremes, empties the shared list and starts WorkTaskCreateBitmap.
     */
    private void setUpAndDrawSignal() {
        int maxSignalPointToShow = 5 * mAmplitudeSurfaceView.getWidth();

        int signalOffset = -1;
        boolean signalIsLargerThanDrawArea = false;
        // Width 200 allows 1000 points. 3000 source points give offset 3 and every third point is
        // taken; 250 give offset 4 and each point repeats four times; 300 give offset 3 and only
        // 900 points are kept, since indices past 299 are skipped.
        if (MainActivity.mPointsAmplitude.size() > maxSignalPointToShow) {
            signalIsLargerThanDrawArea = true;
            signalOffset = MainActivity.mPointsAmplitude.size() / maxSignalPointToShow;

        } else if (MainActivity.mPointsAmplitude.size() > 0) {
            signalOffset = maxSignalPointToShow / MainActivity.mPointsAmplitude.size();

        }
        // An empty source list leaves the offset at -1; it is raised to 1 and no points are added.
        if (signalOffset <= 0) {
            signalOffset = 1;
        }

        Random r = new Random();

        for (int i = 0; i < maxSignalPointToShow; i++) {
            int pointIndex;
            if (!signalIsLargerThanDrawArea) {
                pointIndex = i / signalOffset;
            } else {
                pointIndex = i * signalOffset;
            }

            if (pointIndex < MainActivity.mPointsAmplitude.size()) {
                int maxValue = MainActivity.mPointsAmplitude.get(pointIndex) + 40;
                int minValue = MainActivity.mPointsAmplitude.get(pointIndex) - 40;
                // nextInt(80) plus value-40 gives a result from value-40 to value+39.
                int valueToAdd = r.nextInt(maxValue - minValue) + minValue;
                if (maxAmp < valueToAdd)
                    maxAmp = valueToAdd;

                if (minAmp > valueToAdd)
                    minAmp = valueToAdd;

                mSignalPoints.add(valueToAdd);

            }
        }
        // The shared list is emptied once consumed.
        MainActivity.mPointsAmplitude.clear();

        pathToBitmapHelper = new PathToBitmapHelper();
        pathToBitmapHelper.setYs(mSignalPoints);
        pathToBitmapHelper.setMaxAmpValue(maxAmp);
        pathToBitmapHelper.setMinAmpValue(minAmp);
        pathToBitmapHelper.setMaxX(mAmplitudeSurfaceView.getWidth());
        pathToBitmapHelper.setMaxY(mAmplitudeSurfaceView.getHeight());
        new WorkTaskCreateBitmap().execute();


    }

    /**
     * Loads the tapped effect's parameters and restarts playback. The custom entry opens the
     * editor only when it is neither open nor saved; every other case blinks the edit icon
     * instead.
     */
    @Override
    public void clickOnPlay(int effectId) {
        if (clickEditOrShareOrRingtone) {
            return;
        }
        clickEditOrShareOrRingtone = true;

        // A tap arriving while the activity is finishing changes nothing, but the timer still
        // releases the guard.
        if (!isFinishing()) {


            currentEffectID = effectId;
            fillCustomEffectParamsForEffectId(currentEffectID);

            if (effectId == 200 && !customEfectOpen && !customEffectSaved) {
                openCustomEfect();

            } else {
                editI.startAnimation(editAnimationBlink);
            }
            playSound();
        }

        new CountDownTimer(200, 10) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                clickEditOrShareOrRingtone = false;
            }
        }.start();
    }

    /**
     * Stops any current sound, checks the play box and starts native playback 20 ms later; the
     * stop task is submitted before the start is posted. Exceptions are caught and dropped.
     */
    private void playSound() {
        try {
            if (isSoundIsPlaying) {
                isStopCallFromPlay = true;
            }
            stopSound();

            if (customPlayI != null)
                customPlayI.setChecked(true);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!isFinishing()) {
                        // From Honeycomb on, plain execute uses a serial executor, so the thread
                        // pool keeps this task from queueing behind other AsyncTasks.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new WorkTaskFmod().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);

                        } else {
                            new WorkTaskFmod().execute(1);
                        }
                    }

                }
            }, 20);
        } catch (Exception e) {
        }

    }

    /**
     * Submits the stop task even when nothing plays, then resets the play box and progress
     * animation at once.
     */
    private void stopSound() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new WorkTaskFmod().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);

        } else {
            new WorkTaskFmod().execute(2);
        }
        if (customPlayI != null)
            customPlayI.setChecked(false);
        if (mAmplitudeSurfaceView != null) {
            mAmplitudeSurfaceView.startAnimation(0, 0, 0, false);
        }
    }


    /**
     * Fills the default rows only when the list is empty, so callers clear it first to rebuild.
     * Each header precedes its parameters, and the last constructor argument runs 0 to 41 with no
     * repeats. Header order sets the index fmodEffectActive uses: FREQUENCY is 0, PITCH 1, through
     * CHORUS at 10.
     */
    private void customEffectSetup() {
        if (mCustomEffectItems.size() == 0) {
            mCustomEffectItems.add(new HeaderCustomEffectItem("FREQUENCY"));
            mCustomEffectItems.add(new ComponentCustomEffectItem("MULTIPLY", 3, .5f, 1, 41));

            mCustomEffectItems.add(new HeaderCustomEffectItem("PITCH"));
            mCustomEffectItems.add(new ComponentCustomEffectItem("SHIFT", 2, .5f, 1, 0));
            mCustomEffectItems.add(new ComponentCustomEffectItem("SIZE", 4096, 256, 1024, 1));

            mCustomEffectItems.add(new HeaderCustomEffectItem("HIGH PASS"));
            mCustomEffectItems.add(new ComponentCustomEffectItem("CUTOFF", 22000, 10, 5000, 2));
            mCustomEffectItems.add(new ComponentCustomEffectItem("RESONANCE", 10, 1, 1, 3));

            mCustomEffectItems.add(new HeaderCustomEffectItem("LOW PASS"));
            mCustomEffectItems.add(new ComponentCustomEffectItem("CUTOFF", 22000, 10, 5000, 4));
            mCustomEffectItems.add(new ComponentCustomEffectItem("RESONANCE", 10, 1, 1, 5));

            mCustomEffectItems.add(new HeaderCustomEffectItem("ECHO"));
            mCustomEffectItems.add(new ComponentCustomEffectItem("DELAY", 5000, 10, 500, 6));
            mCustomEffectItems.add(new ComponentCustomEffectItem("DRY LEVEL", 10, -80, 0, 7));
            mCustomEffectItems.add(new ComponentCustomEffectItem("FEEDBACK", 100, 0, 50, 8));
            mCustomEffectItems.add(new ComponentCustomEffectItem("WET LEVEL", 10, -80, 0, 9));

            mCustomEffectItems.add(new HeaderCustomEffectItem("FLANGE"));
            mCustomEffectItems.add(new ComponentCustomEffectItem("DEPTH", 1, 0.01f, 1, 10));
            mCustomEffectItems.add(new ComponentCustomEffectItem("MIX", 100, 0, 50, 11));
            mCustomEffectItems.add(new ComponentCustomEffectItem("FEEDBACK", 100, 0, 50, 12));

            mCustomEffectItems.add(new HeaderCustomEffectItem("DISTORTION"));
            mCustomEffectItems.add(new ComponentCustomEffectItem("LEVEL", 1, 0, .5f, 13));

            mCustomEffectItems.add(new HeaderCustomEffectItem("TREMOLO"));
            mCustomEffectItems.add(new ComponentCustomEffectItem("DEPTH", 1, 0, 1, 14));
            mCustomEffectItems.add(new ComponentCustomEffectItem("DUTY", 1, 0, .5f, 15));
            mCustomEffectItems.add(new ComponentCustomEffectItem("FREQUENCY", 20, .1f, 5, 16));
            mCustomEffectItems.add(new ComponentCustomEffectItem("PHASE", 1, 0, 0, 17));
            mCustomEffectItems.add(new ComponentCustomEffectItem("SHAPE", 1, 0, 0, 18));
            mCustomEffectItems.add(new ComponentCustomEffectItem("SKEW", 1, -1, 0, 19));
            mCustomEffectItems.add(new ComponentCustomEffectItem("SPREAD", 1, -1, 0, 20));
            mCustomEffectItems.add(new ComponentCustomEffectItem("SQUARE", 1, 0, 0, 21));

            mCustomEffectItems.add(new HeaderCustomEffectItem("NORMALIZE"));
            mCustomEffectItems.add(new ComponentCustomEffectItem("FADETIME", 20000, 0, 5000, 22));
            mCustomEffectItems.add(new ComponentCustomEffectItem("MAXAMP", 100000, 1, 1, 23));
            mCustomEffectItems.add(new ComponentCustomEffectItem("THRESHOLD", 1, 0, .1f, 24));

            mCustomEffectItems.add(new HeaderCustomEffectItem("SFX REVERB"));
            mCustomEffectItems.add(new ComponentCustomEffectItem("DECAY TIME", 20000, 100, 1500, 25));
            mCustomEffectItems.add(new ComponentCustomEffectItem("DENSITY", 100, 0, 100, 26));
            mCustomEffectItems.add(new ComponentCustomEffectItem("DIFFUSION", 100, 0, 100, 27));
            mCustomEffectItems.add(new ComponentCustomEffectItem("DRY LEVEL", 20, -80, 0, 28));
            mCustomEffectItems.add(new ComponentCustomEffectItem("EARLY DELAY", 300, 0, 20, 29));
            mCustomEffectItems.add(new ComponentCustomEffectItem("EARLY/LATE MIX", 100, 0, 50, 30));
            mCustomEffectItems.add(new ComponentCustomEffectItem("DECAY HF RATIO", 100, 10, 50, 31));
            mCustomEffectItems.add(new ComponentCustomEffectItem("HF REFERENCE", 20000, 20, 5000, 32));
            mCustomEffectItems.add(new ComponentCustomEffectItem("HIGH CUT", 20000, 20, 20000, 33));
            mCustomEffectItems.add(new ComponentCustomEffectItem("REVERB DELAY", 100, 0, 40, 34));
            mCustomEffectItems.add(new ComponentCustomEffectItem("LOW SHELF FREQUENCY", 1000, 20, 250, 35));
            mCustomEffectItems.add(new ComponentCustomEffectItem("Low Shelf Gain", 12, -36, 0, 36));
            mCustomEffectItems.add(new ComponentCustomEffectItem("WET LEVEL", 20, -80, -6, 37));

            mCustomEffectItems.add(new HeaderCustomEffectItem("CHORUS"));
            mCustomEffectItems.add(new ComponentCustomEffectItem("DEPTH", 100, 0, 3, 38));
            mCustomEffectItems.add(new ComponentCustomEffectItem("VOLUME", 100, 0, 50, 39));
            mCustomEffectItems.add(new ComponentCustomEffectItem("RATE", 20, 0, 0.8f, 40));

            //ovdje ubacujem nativa

            if (mynativeAds != null && mynativeAds.size() > 0) {

                // The first ad goes to the top, shifting every row down by one, and the second to
                // the bottom.
                mCustomEffectItems.add(0, mynativeAds.get(0));

                if (mynativeAds.size() > 1) {
                    mCustomEffectItems.add(mynativeAds.get(1));
                }

                int headerCounter = 0;
                int nativeAdIndex = 2;

                ArrayList<Integer> nativeAdPointer = new ArrayList<>();

                // Records the position of every third header after the first, counter values 3, 6
                // and 9; with the ad at 0 these are LOW PASS at 9, DISTORTION at 21 and SFX REVERB
                // at 36.
                for (int i = 0; i < mCustomEffectItems.size(); i++) {
                    if (mCustomEffectItems.get(i) instanceof HeaderCustomEffectItem) {
                        if (headerCounter != 0 && headerCounter % 3 == 0) {
                            nativeAdPointer.add(i);
                        }
                        headerCounter++;
                    }
                }
                for (int i = 0; i < nativeAdPointer.size(); i++) {
                    if (nativeAdIndex < mynativeAds.size()) {

                        // Adding i accounts for ads already inserted above, so ads 2, 3 and 4 land
                        // at 9, 22 and 38, just before those headers.
                        mCustomEffectItems.add(nativeAdPointer.get(i) + i, mynativeAds.get(nativeAdIndex));
                        nativeAdIndex++;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the default rows, then applies the chosen effect. For id 200 the list is replaced
     * by the stored custom values for the record name or the default key. For other ids each
     * preset element sets the parameter with the matching property index, checks the nearest
     * header above it and records the first such header for scrolling; elements with no match are
     * ignored.
     */
    private void fillCustomEffectParamsForEffectId(int effectId) {

        currentCustomEffectComponentHeaderID = -1;
        int headerId = -1;

        mCustomEffectItems.clear();

        customEffectSetup();

        if (effectId == 200) {
            if (isSavedUse) {
                mCustomEffectItems = SaveEffectHelper.getInstance(this).getCustomEffectItemForRecName(myRecordName, mCustomEffectItems);
            } else {

                mCustomEffectItems = SaveEffectHelper.getInstance(this).getCustomEffectItemForRecName("default", mCustomEffectItems);
            }
            return;
        }
        ArrayList<EffectParamsParser.FilterElement> filterElements = EffectParamsParser.getInstance(this).getParamsForEffectsId(effectId);
        if (filterElements != null) {

            for (int i = 0; i < filterElements.size(); i++) {

                // headerId follows the latest header seen during the scan, so it is the header of
                // the matched parameter.
                headerId = -1;
                for (int j = 0; j < mCustomEffectItems.size(); j++) {

                    if (mCustomEffectItems.get(j) instanceof HeaderCustomEffectItem) {

                        headerId = j;
                    } else if (mCustomEffectItems.get(j) instanceof ComponentCustomEffectItem) {

                        if (((ComponentCustomEffectItem) mCustomEffectItems.get(j)).getFilterPropertyIndex() == filterElements.get(i).getIndexOfCustomEffectComponent()) {

                            ((ComponentCustomEffectItem) mCustomEffectItems.get(j)).setValue(filterElements.get(i).getValue());
                            if (headerId != -1) {
                                ((HeaderCustomEffectItem) mCustomEffectItems.get(headerId)).setIsChecked(true);
                                if (currentCustomEffectComponentHeaderID == -1) {
                                    currentCustomEffectComponentHeaderID = headerId;
                                }
                            }
                            // Only the first parameter with a matching index is set.
                            break;
                        }
                    }
                }
            }
        }
    }


    //edit
    private void openCustomEfect() {
        // Slides the footer and list down, then swaps in the parameter list with the linear
        // manager and slides it up. The flag is set at once, so fmodSoundLoopActive reads the loop
        // box as soon as opening begins.
        customEfectOpen = true;
        titleT.setText(getString(R.string.custom));

        customLoopC.setVisibility(View.INVISIBLE);
        customPlayI.setVisibility(View.INVISIBLE);
        timeT.setVisibility(View.GONE);
        // Layout weight 541 here and 341 in openAllEfect resize the center area for each mode.
        centerContainerR.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 541));


        customCheckI.setVisibility(View.VISIBLE);
        animDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                customLoopC.setVisibility(View.VISIBLE);
                customPlayI.setVisibility(View.VISIBLE);
                customPlayI.setChecked(true);

                mCustomEffectAdapter = new CustomEffectAdapter(EffectActivity.this, mCustomEffectItems, EffectActivity.this);
                mRecyclerView.setLayoutManager(mCustomEffectsLayoutManager);

                mRecyclerView.setAdapter(mCustomEffectAdapter);
                mRecyclerView.setPadding(0, 0, 0, 0);

                footerL.setVisibility(View.GONE);
                mRecyclerView.startAnimation(animUp);


                // Scrolls only when a preset header was found and still lies inside the list.
                if (currentCustomEffectComponentHeaderID != -1 && currentCustomEffectComponentHeaderID < mCustomEffectItems.size()) {

                    mCustomEffectsLayoutManager.scrollToPosition(currentCustomEffectComponentHeaderID);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        footerL.startAnimation(footerDown);
        mRecyclerView.startAnimation(animDown);
    }

    /**
     * Stops playback, hides the editor controls and reverses openCustomEfect's slide;
     * customEfectOpen stays true until the slide ends.
     */
    private void openAllEfect() {
        if (isSoundIsPlaying) {
            isStopCallFromPlay = true;
        }
        stopSound();
        customLoopC.setVisibility(View.GONE);
        customCheckI.setVisibility(View.GONE);
        customPlayI.setVisibility(View.GONE);

        animDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                customEfectOpen = false;
                titleT.setText(myRecordName);
                centerContainerR.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 341));
                timeT.setVisibility(View.VISIBLE);
                // Grid mode gets back the 7 dp side padding that was removed when the editor
                // opened.
                mRecyclerView.setPadding(PixelUtil.dpToPx(EffectActivity.this, 7), 0, PixelUtil.dpToPx(EffectActivity.this, 7), 0);

                mRecyclerView.setLayoutManager(mEffectsLayoutManager);

                mRecyclerView.setAdapter(mAdapter);

                mEffectsLayoutManager.scrollToPosition(getEffectOffsetForEffectId());

                footerL.setVisibility(View.VISIBLE);
                // setFillBefore applies the animation's first frame before it starts.
                footerUp.setFillBefore(true);
                footerL.startAnimation(footerUp);
                mRecyclerView.startAnimation(animUp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mRecyclerView.startAnimation(animDown);
    }

    /**
     * Linear search for the position holding currentEffectID, skipping ad items; returns 0, the
     * normal entry, when nothing matches. Positions shift when ads are inserted, so it is
     * recomputed at each use.
     */
    private int getEffectOffsetForEffectId() {
        for (int i = 0; i < mEffects.size(); i++) {
            if (mEffects.get(i) instanceof Effect) {

                if (((Effect) mEffects.get(i)).getEffectId() == currentEffectID)
                    return i;
            }
        }

        return 0;
    }


    ///Cutsom efect delegate
    @Override
    public void onCustomEffectSeekBarChnged(int position) {

        //find header
        int i = position - 1;
        // Walks up from the row above the changed parameter to its header and checks it, so moving
        // any slider turns that effect on; moving SIZE checks PITCH. The walk ends at the first
        // header either way, and the adapter refreshes only when the state changed.
        while (i >= 0) {
            if (mCustomEffectItems.get(i) instanceof HeaderCustomEffectItem) {
                if (!((HeaderCustomEffectItem) mCustomEffectItems.get(i)).isChecked()) {
                    ((HeaderCustomEffectItem) mCustomEffectItems.get(i)).setIsChecked(true);
                    mCustomEffectAdapter.notifyDataSetChanged();
                }
                break;
            } else {
                i--;
            }
        }
    }

    /**
     * Stops playback, then 10 ms later starts the export task with argument 3, which writes to the
     * external save path. The caller's saveForShare decides what fmodFinishSaveing does with the
     * file.
     */
    private void saveForShareOrRingtone() {
        if (isSoundIsPlaying) {
            isStopCallFromPlay = true;
        }
        stopSound();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new WorkTaskFmod().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);

                } else {
                    new WorkTaskFmod().execute(3);
                }
            }
        }, 10);

    }


    /**
     * Runs its body on the UI thread, so it may be called from any thread; it clears the playing
     * flag, resets the progress animation and unchecks the play box.
     */
    public void fmodSoundStoped() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isSoundIsPlaying = false;

                if (mAmplitudeSurfaceView != null) {
                    mAmplitudeSurfaceView.startAnimation(0, 0, 0, false);
                }


                if (customPlayI != null)
                    customPlayI.setChecked(false);


                // isStopCallFromPlay is set by every caller that stops on purpose (replay, pause,
                // the editor's play box, save, editor close), so only a natural end of playback
                // shows the end-of-play interstitial. It is reset on every stop callback.
                if (!isStopCallFromPlay) {
                    CMSMain.showInterstitialForActionID(EffectActivity.this,getString(R.string.cms_end_play_id));
                }
                isStopCallFromPlay = false;
            }
        });
    }

    /**
     * Marks playback as running and starts the progress animation over the cut range for the given
     * duration, looping as the loop box says.
     */
    public void fmodSoundStarted(final int duration) {
        isSoundIsPlaying = true;

        if (mAmplitudeSurfaceView != null) {
            mAmplitudeSurfaceView.setDuration(duration);
            mAmplitudeSurfaceView.startAnimation(minRangePercant, maxRangePercant, duration, customLoopC.isChecked());
        }

    }

    /**
     * Updates only the surface view's duration; the animation is not restarted.
     */
    public void fmodSoundDurationUpdated(final int duration) {
        if (mAmplitudeSurfaceView != null) {
            mAmplitudeSurfaceView.setDuration(duration);
        }

    }


    /**
     * eIndex counts header rows from 0 in list order, ignoring parameters and ads, and returns
     * that header's checked state; 2 reads HIGH PASS. Returns false when there are fewer headers
     * or the lookup throws.
     */
    public boolean fmodEffectActive(int eIndex) {
        try {
            int headerId = -1;
            for (int j = 0; j < mCustomEffectItems.size(); j++) {
                if (mCustomEffectItems.get(j) instanceof HeaderCustomEffectItem) {
                    headerId++;
                    if (headerId == eIndex) {
                        return ((HeaderCustomEffectItem) mCustomEffectItems.get(j)).isChecked();
                    }
                }
            }
        } catch (Exception exe) {
            return false;
        }
        return false;
    }

    /**
     * Returns getValueForFmod of the parameter whose property index equals eIndex, or 0 when none
     * matches or the lookup throws.
     */
    public float fmodGetPropertyValue(int eIndex) {

        try {
            for (int j = 0; j < mCustomEffectItems.size(); j++) {
                if (mCustomEffectItems.get(j) instanceof ComponentCustomEffectItem) {
                    if (((ComponentCustomEffectItem) mCustomEffectItems.get(j)).getFilterPropertyIndex() == eIndex)
                        return ((ComponentCustomEffectItem) mCustomEffectItems.get(j)).getValueForFmod();
                }
            }
        } catch (Exception exe) {
        }
        return 0;
    }

    /**
     * Returns false whenever the grid is shown, whatever the box holds.
     */
    public boolean fmodSoundLoopActive() {
        if (customEfectOpen && customLoopC != null)
            return customLoopC.isChecked();
        else
            return false;
    }

    /**
     * Start of the cut as a percent from 0 to 100, not a time.
     */
    public float fmodGetStartPosition() {

        return minRangePercant;
    }

    /**
     * End of the cut in the same percent units.
     */
    public float fmodGetEndPosition() {

        return maxRangePercant;
    }

    /**
     * Shows the main spinner on the UI thread, restarting the shared loadingAnimation.
     */
    public void fmodCallLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBarMainI.setVisibility(View.VISIBLE);
                progressBarMainI.startAnimation(loadingAnimation);
            }
        });
    }

    /**
     * On the UI thread hides the spinner, then opens sharing for the exported file or asks which
     * sound type to set, depending on saveForShare.
     */
    public void fmodFinishSaveing() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBarMainI.clearAnimation();
                progressBarMainI.setVisibility(View.GONE);

                if (saveForShare) {

                    // Shares the exported file with the app's store link, share message and app
                    // name.
                    ShareManager.getInstance().initShareManager(EffectActivity.this, Uri.fromFile(new File(FileHelper.filePathForSaveExternal(EffectActivity.this))),
                            "http://play.google.com/store/apps/details?id=" + getPackageName(), getString(R.string.shareMessage),
                            getString(R.string.app_name));
                    ShareManager.getInstance().shareViaSocialNetworks();
                } else {
                    // The tapped position, 0 for ringtone, 1 for notification or 2 for alarm, is
                    // passed on as which.
                    final String[] setRingtoneAsValues = {getString(R.string.ringtone), getString(R.string.notification), getString(R.string.alarm)};
                    //set ringtone as



                    AlertDialog.Builder builder = new AlertDialog.Builder(EffectActivity.this);
                    // Cancelling the dialog or pressing back shows the back interstitial.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            CMSMain.showInterstitialForActionID(EffectActivity.this,getString(R.string.cms_back_id));
                        }
                    });
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                CMSMain.showInterstitialForActionID(EffectActivity.this,getString(R.string.cms_back_id));
                                dialog.dismiss();
                            }

                            // Returns false after dismissing, so the key event is not marked as
                            // consumed.
                            return false;
                        }
                    });
                    builder.setTitle(getString(R.string.set_ringtone_as))
                            .setItems(setRingtoneAsValues, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    RingtoneSeter.setRingtoneFromExternalStorage(EffectActivity.this, which, new File(FileHelper.filePathForSaveExternal(EffectActivity.this)));

                                }
                            })
                            .show();


                }
            }
        });
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Builds the waveform once, on the first focus gain after layout, and only when the intent
        // had extras; without extras the spinner keeps turning.
        if (hasFocus && mBundle != null && !isSignalDraw) {
            isSignalDraw = true;
            setUpAndDrawSignal();
        }
    }


    @Override
    public void onPause() {
        if (isSoundIsPlaying) {
            isStopCallFromPlay = true;
        }
        // Stops playback whenever the screen leaves the foreground.
        stopSound();

        super.onPause();
    }

    @Override
    protected void onStop() {

        // When finishing, an unsaved recording's file is deleted; a saved one keeps its file.
        if (this.isFinishing()) {

            if (!isSavedUse) {
                if (soundPath != null) {
                    FileHelper.deleteRecFIle(soundPath);
                }
            }
        }
        super.onStop();
    }

    /**
     * Back and the back icon both lead here. In the editor it shows the back interstitial and
     * returns to the grid; otherwise an unsaved recording asks for confirmation before closing and
     * a saved one closes at once.
     */
    private void exit() {
        if (customEfectOpen) {
            CMSMain.showInterstitialForActionID(this,getString(R.string.cms_back_id));

            openAllEfect();
        } else {
            if (!isSavedUse) {
                new android.app.AlertDialog.Builder(this)
                        .setTitle(getString(R.string.notSaveDialogTitle))
                        .setMessage(getString(R.string.notSaveDialogMessage))
                        .setPositiveButton(getString(R.string.notSaveDialogYes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                CMSMain.showInterstitialForActionID(EffectActivity.this,getString(R.string.cms_back_id));

                                dialog.dismiss();
                                EffectActivity.this.finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.notSaveDialogNo), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } else {

                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {

        exit();

    }

    @Override
    protected void onDestroy() {
        // Releases what FMOD.init set up in onCreate.
        FMOD.close();
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        ShareManager.getInstance().onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is not checked, since this screen requests only storage. A grant starts the
        // export; a denial with rationale explains and asks again, and one without rationale
        // points to app settings. Texts depend on saveForShare.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveForShareOrRingtone();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(EffectActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.permission_denied));
                    if (saveForShare) {
                        builder.setMessage(getString(R.string.permission_storage));
                    } else {
                        builder.setMessage(getString(R.string.permission_storage_ringtone));
                    }

                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            //prompt the user once explanation has been shown
                            ActivityCompat.requestPermissions(EffectActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_EXTERNAL_STORAGE_CODE);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no), null);
                    builder.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.permission_denied));
                    if (saveForShare) {
                        builder.setMessage(getString(R.string.permission_storage_settings));
                    } else {
                        builder.setMessage(getString(R.string.permission_storage_ringtone_settings));
                    }

                    builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            //proceed to settings to manually set permissions
                            Intent intent = new Intent(
                                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            // Returns through onActivityResult under the storage code, which
                            // rechecks the permission there.
                            startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), null);
                    builder.show();
                }

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Back from a settings screen: storage granted starts the export, and the write-settings
        // code reruns the whole ringtone check.
        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {

            if (ContextCompat.checkSelfPermission(EffectActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                saveForShareOrRingtone();
            }
        }

        if (requestCode == REQUEST_WRITE_SETTINGS_CODE) {
            checkPermissionAndRun();
        }


    }

    /**
     * Ringtone path: write-settings first, then storage, then export. When write-settings is
     * missing, checkSystemWritePermission shows its dialog and this stops; onActivityResult
     * resumes it.
     */
    private void checkPermissionAndRun() {
        if (checkSystemWritePermission()) {
            if (ContextCompat.checkSelfPermission(EffectActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(EffectActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
            } else {
                saveForShareOrRingtone();
            }
        }
    }

    /**
     * Below Android 6.0 returns true without asking. From 6.0 it returns Settings.System.canWrite
     * and, when that is false, shows a dialog leading to the system write-settings screen.
     */
    private boolean checkSystemWritePermission() {
        boolean retVal = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            retVal = Settings.System.canWrite(this);
            if (!retVal) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.permission_denied));

                builder.setMessage(getString(R.string.permission_writesettings_ringtone_settings));

                builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //proceed to settings to manually set permissions
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS_CODE);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.show();
            }
        }

        return retVal;
    }


    @Override
    public void bannerAvaiableForActionID(String actionID) {
        super.bannerAvaiableForActionID(actionID);


        if (bannerR != null) {
            bannerR.setVisibility(View.VISIBLE);
            // Uses the banner id from resources rather than actionID, and replaces the old banner
            // views only when a new view comes back.
            ViewGroup banner = CMSMain.bannerViewForActionID(this,getString(R.string.cms_banner_id));
            if (banner != null) {
                bannerR.removeAllViews();
                bannerR.addView(banner);
            }
        }


    }

    @Override
    public void bannerUnavaibleForActionID(String actionID) {
        // Empties and hides the banner container.
        super.bannerUnavaibleForActionID(actionID);
        if (bannerR != null) {
            bannerR.removeAllViews();
            bannerR.setVisibility(View.GONE);
        }
    }

    @Override
    public void nativeAvaiableForActionID(String actionID) {
        super.nativeAvaiableForActionID(actionID);

        // Rebuilds the grid without ads before fetching, so earlier ads are not kept twice. The
        // fetched ads also feed the editor rows the next time they are rebuilt.
        fillEffects();//fill effects again becouse it wold have been filled without native


        mynativeAds=CMSMain.getNativeAdsForActionID(this,actionID);

        if (mynativeAds==null|| mynativeAds.size()<=0){
            return;
        }

        int mNativeAdCount=0;
        final ArrayList<Integer> mNativeAdPositions=new ArrayList<>();

        for (int i = 0; i < MainActivity.resourcesNames.size(); i++) {

            // Inserts an ad after every 8 resource effects. Index 0 holds the normal effect, so
            // the first ad lands at position 8, after two full rows of the 4-column grid.
            // i+mNativeAdCount accounts for ads already inserted. For example, the second ad goes
            // to 17, after 16 regular cells.
            if(i!=0 && i%8==0 && mNativeAdCount<mynativeAds.size()){
                mNativeAdPositions.add(i+mNativeAdCount);
                mEffects.add(i+mNativeAdCount,mynativeAds.get(mNativeAdCount));
                mNativeAdCount++;
            }
        }
        ((GridLayoutManager) mEffectsLayoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mNativeAdPositions.contains(position) ? 4 : 1;
            }
        });
        // mEffects is the same list the adapter holds, so a refresh shows the changes.
        if(mAdapter!=null)
            mAdapter.notifyDataSetChanged();
    }



    @Override
    public void onShareTaskFinished(boolean success, String message) {
        // Shows the share interstitial whenever the share task ends, whether or not it succeeded.
        CMSMain.showInterstitialForActionID(this,getString(R.string.cms_share_id));
    }
}
