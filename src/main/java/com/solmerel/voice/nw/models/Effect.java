/*
 * Holds one effect's resource name and numeric id together with a selection flag; each field has a
 * plain getter and setter, and none of them check the values they are given.
 */
package com.solmerel.voice.nw.models;

/**
 * Model jednog efekta.
 *
 */
public class Effect {
    private String resName;//naziv resursa efekta
    private boolean selected;//da li je efekat trenutno selektovan
    private int effectId;//id efekta

    /**
     * A new effect always starts unselected, so the caller must call setSelected to mark it.
     */
    public Effect(String rN,int id){
        this.effectId = id;
        this.resName = rN;
        this.selected = false;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getEffectId() {
        return effectId;
    }

    public void setEffectId(int effectId) {
        this.effectId = effectId;
    }
}
