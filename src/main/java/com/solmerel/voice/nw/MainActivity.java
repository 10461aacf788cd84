package com.solmerel.voice.nw;

import com.kovacnicaCmsLibrary.CMSActivity;

import java.util.ArrayList;

// TODO(issue 3)
public class MainActivity extends CMSActivity {
    public static int mSampleRate = 44100;
    public static ArrayList<Integer> mPointsAmplitude = new ArrayList<>();
    public static ArrayList<String> resourcesNames = new ArrayList<>();
}
