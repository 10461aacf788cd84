package com.solmerel.voice.nw;

import com.kovacnicaCmsLibrary.CMSActivity;

// TODO(issue 7)
public class MyRecordingsActivity extends CMSActivity {
}
