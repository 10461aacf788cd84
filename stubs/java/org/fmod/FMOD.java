package org.fmod;

import android.content.Context;

/**
 * Stand-in for the Java side of the FMOD audio engine, which hands the engine the app's context on
 * Android. The native stand-in in stubs/fmod plays on a silent device and needs nothing from here.
 */
public class FMOD {

    public static void init(Context context) {
    }

    public static void close() {
    }
}
