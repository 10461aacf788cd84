/*
 * Ties an effect resource id to a recording's name and duration text, all readable only through
 * getters.
 */
package com.solmerel.voice.nw.models;

public class MyRecord  {
    int effectResId = -1;//id resursa za efekat
    String mName = "";//ime snimka
    String mDuration = "";//trajanje snimka

    public MyRecord(int effectResId,String name,String duration){
        // The -1 and empty defaults are always replaced here by whatever is passed in, null
        // included.
        this.effectResId = effectResId;
        mName = name;
        mDuration = duration;
    }

    public int getEffectResId() {
        return effectResId;
    }

    public String getMName() {
        return mName;
    }


    public String getDuration() {
        return mDuration;
    }
}
