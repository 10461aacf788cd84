/*
 * Records microphone audio as 16-bit mono PCM into a WAV file and then opens the effect screen on
 * it. The record label toggles: a tap stops a running recording, asks for the microphone
 * permission if it is missing, or starts; a granted permission result also starts. startRecording
 * opens the AudioRecord and a new file, then starts a thread running writeRecording, which loops
 * while the volatile isRecording flag stays set. stopRecording clears the flag, joins that thread
 * so the header is written, releases the recorder and passes the file path on to EffectActivity.
 */
package com.solmerel.voice.nw;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmerel.voice.nw.customComponents.AutoResizeTextView;
import com.solmerel.voice.nw.helpers.FileHelper;
import com.solmerel.voice.nw.helpers.FontsHelper;
import com.solmerel.voice.nw.helpers.LoadingHelper;
import com.solmerel.voice.nw.parsers.SettingsParser;
import com.kovacnicaCmsLibrary.CMSActivity;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Start screen: records the voice into a WAV file and opens EffectActivity on it.
 */
public class MainActivity extends CMSActivity {

    // Read by EffectActivity: the rate of the recording, one amplitude point per buffer read, and
    // the drawable names of the numbered effects.
    public static int mSampleRate = 44100;
    /**
     * Cleared at each start and grown by one entry per non-empty read on the record thread; an
     * entry is the largest absolute sample of that read, so a read of {3, -7, 5} adds 7.
     */
    public static ArrayList<Integer> mPointsAmplitude = new ArrayList<>();
    /**
     * Refilled from scratch in every onCreate, so activity recreation never leaves duplicate
     * names.
     */
    public static ArrayList<String> resourcesNames = new ArrayList<>();

    /**
     * Any other request code is ignored in onRequestPermissionsResult.
     */
    static final int REQUEST_RECORD_AUDIO_CODE = 101;

    AutoResizeTextView titleT;
    TextView recordT;
    TextView myRecordingsT;

    AudioRecord mAudioRecord;
    Thread mRecordThread;
    File mRecordFile;
    /**
     * Volatile because the UI thread clears it while the record thread polls it on every loop
     * pass; without that the loop might never see the stop.
     */
    volatile boolean isRecording = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Settings are parsed before any getSettingsColor call below reads them.
        SettingsParser.getInstance(this).parseSettings();
        new LoadingHelper((RelativeLayout) findViewById(R.id.loadingContainerR));

        fillResourcesNames();

        titleT = (AutoResizeTextView) findViewById(R.id.titleT);
        titleT.setTextColor(Color.parseColor(SettingsParser.getInstance(this).getSettingsColor("headerTitleColor")));
        titleT.setTypeface(FontsHelper.getInstance(this).getFontMain());

        recordT = (TextView) findViewById(R.id.recordT);
        recordT.setTypeface(FontsHelper.getInstance(this).getFontMain());
        recordT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stop is checked first, so a tap while recording never reaches the permission
                // check.
                if (isRecording) {
                    stopRecording();
                } else if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // Nothing starts here; recording begins in onRequestPermissionsResult once the
                    // user grants the permission.
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO_CODE);
                } else {
                    startRecording();
                }
            }
        });

        myRecordingsT = (TextView) findViewById(R.id.myRecordingsT);
        myRecordingsT.setTextColor(Color.parseColor(SettingsParser.getInstance(this).getSettingsColor("defaultTextColor")));
        myRecordingsT.setTypeface(FontsHelper.getInstance(this).getFontMain());
        myRecordingsT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MyRecordingsActivity.class));
            }
        });
    }

    /**
     * The numbered effects are the drawables named effect_<n>; their "_sel" twins are left out.
     */
    private void fillResourcesNames() {
        resourcesNames.clear();
        // Reflection over the generated drawable ids; the pattern allows only digits after
        // effect_, so effect_3 is taken while effect_3_sel and normal_icon are not. The order is
        // whatever getFields returns.
        for (Field field : R.drawable.class.getFields()) {
            if (field.getName().matches("effect_\\d+")) {
                resourcesNames.add(field.getName());
            }
        }
    }

    private void startRecording() {
        // The minimum size is in bytes; with 16-bit samples the read size below is half of it in
        // shorts, so 3528 bytes gives reads of 1764 samples.
        final int bufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        mRecordFile = FileHelper.newRecordFile(this);
        // Cleared before the thread starts adding, so the list holds only this recording's points.
        mPointsAmplitude.clear();

        // The recorder is started before the flag is set and the thread launched, so the first
        // loop pass already reads live data.
        mAudioRecord.startRecording();
        isRecording = true;
        recordT.setText(getString(R.string.stop));

        mRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                writeRecording(bufferSize / 2);
            }
        });
        mRecordThread.start();
    }

    /**
     * Runs on the record thread: writes the samples after a 44 byte WAV header, which is filled in
     * with the data length once recording stops.
     */
    private void writeRecording(int samplesPerRead) {
        short[] buffer = new short[samplesPerRead];
        int dataLength = 0;
        try {
            RandomAccessFile out = new RandomAccessFile(mRecordFile, "rw");
            // Truncates the file in case it already holds data, so no stale bytes follow the new
            // samples.
            out.setLength(0);
            // Reserves the 44 header bytes with zeros; the real header is written over them after
            // the loop ends.
            out.write(new byte[44]);
            while (isRecording) {
                int read = mAudioRecord.read(buffer, 0, buffer.length);
                // Empty or failed reads write nothing and add no amplitude point; the loop keeps
                // polling until the flag clears.
                if (read <= 0) {
                    continue;
                }
                // WAV samples are little-endian, hence the byte order; each short takes 2 bytes.
                ByteBuffer bytes = ByteBuffer.allocate(read * 2).order(ByteOrder.LITTLE_ENDIAN);
                int maxAmplitude = 0;
                for (int i = 0; i < read; i++) {
                    bytes.putShort(buffer[i]);
                    maxAmplitude = Math.max(maxAmplitude, Math.abs(buffer[i]));
                }
                out.write(bytes.array());
                // Counts bytes, not samples: a 300-sample read adds 600.
                dataLength += read * 2;
                mPointsAmplitude.add(maxAmplitude);
            }
            // Goes back to offset 0 to replace the zero placeholder now that the data length is
            // known.
            out.seek(0);
            out.write(wavHeader(dataLength));
            out.close();
        } catch (IOException e) {
            // The error is only logged; stopRecording still opens the effect screen on whatever
            // the file holds.
            Log.e("MainActivity", "Recording failed", e);
        }
    }

    private byte[] wavHeader(int dataLength) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data, so
        // 600 data bytes give 636 in a 644-byte file.
        header.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes());
        // fmt chunk: PCM, mono, mSampleRate, 2 bytes a frame, 16 bits a sample
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
        // Byte rate is rate times 2 bytes a frame, 88200 at 44100.
        header.putInt(mSampleRate).putInt(mSampleRate * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataLength);
        return header.array();
    }

    private void stopRecording() {
        // Cleared first so the record loop exits; the join below then waits for it to finish
        // writing the header.
        isRecording = false;
        try {
            // Joining before stop and release keeps the thread from reading a released recorder
            // and ensures the file is complete before it is handed on.
            mRecordThread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt status that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
        mAudioRecord.stop();
        mAudioRecord.release();
        recordT.setText(getString(R.string.record));

        Intent mIntent = new Intent(this, EffectActivity.class);
        mIntent.putExtra("mRecordFilePath", mRecordFile.getAbsolutePath());
        startActivity(mIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so the first result decides.
        if (requestCode == REQUEST_RECORD_AUDIO_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        }
    }
}
