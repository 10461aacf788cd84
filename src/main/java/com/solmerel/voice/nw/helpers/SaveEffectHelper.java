/*
 * Persists saved recordings and their effect settings in one private SharedPreferences file
 * through a process-wide instance. The key "vcefname" holds all record names joined with ";". Each
 * record name keys the name of its sound file, an effect id under name+"eid" and a sample rate
 * under name+"sampR". The sound file name keys the amplitude points, so records sharing a file
 * share the points, and custom effect settings are stored per record as two ";"-joined lists
 * matched to items by position.
 */
package com.solmerel.voice.nw.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.solmerel.voice.nw.models.ComponentCustomEffectItem;
import com.solmerel.voice.nw.models.HeaderCustomEffectItem;

import java.util.ArrayList;

public class SaveEffectHelper {

    /**
     * getInstance keeps the first context it receives and uses it to resolve sound file paths. The
     * constructor is public, so other instances can exist with their own editors over the same
     * file.
     */
    private static SaveEffectHelper sInstance;
    SharedPreferences sharedPref;
    SharedPreferences.Editor sharedEditor;
    Context context;

    public static synchronized SaveEffectHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SaveEffectHelper(context);
        }
        return sInstance;
    }

    public SaveEffectHelper(Context context) {
        this.context = context;
        sharedPref = context.getSharedPreferences("vcefrec", Context.MODE_PRIVATE);
        sharedEditor = sharedPref.edit();
    }

    /**
     * Only checks that the joined name list is non-empty, without parsing it.
     */
    public boolean checkIfMyRecordingExsists() {
        String allNames = sharedPref.getString("vcefname", "");
        return (allNames.length() > 0);
    }

    public ArrayList<String> loadRecordNames() {
        String allNames = sharedPref.getString("vcefname", "");
        ArrayList<String> effects = new ArrayList<>();
        if (allNames.length() > 0) {
            // Names are stored with a trailing ";", and split drops trailing empty strings, so
            // "a;b;" yields a and b. The length check skips empties from doubled separators, so a
            // name must not contain ";".
            String[] separated = allNames.split(";");
            for (int i = 0; i < separated.length; i++) {
                if (separated[i].length() > 0) {
                    effects.add(separated[i]);

                }
            }
        }
        return effects;
    }

    public boolean isRecordExists(String recordName){
        return loadRecordNames().contains(recordName);
    }

    /**
     * Points 12, 40 and 7 are stored as "12;40;7". The record name is appended to the list only
     * once, so saving again under an existing name overwrites its file name, effect id and sample
     * rate in place.
     */
    public void saveRecord(String recordName, String soundFileName, ArrayList<Integer> mAmplitudePoints, int effectId, int sampleRate) {
        String points = "";

        Log.d("logicZaSave",soundFileName);
        for (int i = 0; i < mAmplitudePoints.size(); i++) {
            points += String.valueOf(mAmplitudePoints.get(i));
            points += ";";
        }
        if (points.length() > 0 && points.charAt(points.length() - 1) == ';') {
            points = points.substring(0, points.length() - 1);
        }
        // Keyed by the file name, not the record name, so every record pointing at that file reads
        // these points.
        sharedEditor.putString(soundFileName, points);

        String allNames = sharedPref.getString("vcefname", "");
        // Reads the committed list, which still equals allNames since nothing above has changed
        // "vcefname".
        if (!isRecordExists(recordName)) {
            allNames += recordName;
            allNames += ";";
            sharedEditor.putString("vcefname", allNames);
        }

        sharedEditor.putString(recordName, soundFileName);

        sharedEditor.putInt(recordName + "eid", effectId);
        sharedEditor.putInt(recordName + "sampR", sampleRate);
        sharedEditor.commit();
    }

    /**
     * Unknown names are ignored. The sound file and its points are removed only when no remaining
     * record maps to the same file name, compared ignoring case; otherwise they stay for the
     * others.
     */
    public void deleteRecord(String name) {
        ArrayList<String> effects = loadRecordNames();
        if (effects.contains(name)) {
            effects.remove(name);
            String soundFileName = sharedPref.getString(name, "");
            String allEfectsNames = "";
            boolean anotherEffectContainSoundFIle = false;
            for (int i = 0; i < effects.size(); i++) {
                allEfectsNames += effects.get(i);
                allEfectsNames += ";";

                if(sharedPref.getString(effects.get(i),"").equalsIgnoreCase(soundFileName)) {
                    anotherEffectContainSoundFIle = true;
                }
            }
            sharedEditor.putString("vcefname", allEfectsNames);

            if(!anotherEffectContainSoundFIle) {
                FileHelper.deleteRecFIle(FileHelper.filePathForFileName(context,soundFileName));
                sharedEditor.remove(soundFileName);
            }

            sharedEditor.remove(name);
            sharedEditor.remove(name + "eid");
            sharedEditor.remove(name + "sampR");
            sharedEditor.commit();
        }
    }

    /**
     * Two-step lookup: record name to file name, then file name to points. A missing record yields
     * an empty list, and a non-numeric entry makes Integer.valueOf throw NumberFormatException.
     */
    public ArrayList<Integer> getAmpPointsForRecordName(String name) {
        String soundFileName = sharedPref.getString(name, "");
        String points = sharedPref.getString(soundFileName, "");
        ArrayList<Integer> ampPoints = new ArrayList<>();
        if (points.length() > 0) {
            String[] separated = points.split(";");
            for (int i = 0; i < separated.length; i++) {
                ampPoints.add(Integer.valueOf(separated[i]));

            }
        }
        return ampPoints;
    }

    public String getSoundPathForRecordName(String name) {
        return FileHelper.filePathForFileName(context, sharedPref.getString(name, ""));
    }

    /**
     * -1 means no effect id was stored, and a missing sample rate reads as 44100.
     */
    public int getEffectIdForRecordName(String name) {
        return sharedPref.getInt(name + "eid", -1);
    }

    public int getSampleRateForRecordName(String name) {
        return sharedPref.getInt(name + "sampR", 44100);
    }


    /**
     * A header item contributes 1 or 0 for its checked state, and a component item contributes its
     * getValueForFmod result; other items are skipped. A checked header, components with values
     * 0.5 and 2.0, and an unchecked header give headers "1;0" and params "0.5;2.0".
     */
    public void saveCustomEffectParamsForRecordName(String recname, ArrayList<Object> filterElements) {
        String params = "";
        String headerInc = "";
        for (int i =  0; i < filterElements.size();i++){
            if(filterElements.get(i) instanceof HeaderCustomEffectItem){
                if(((HeaderCustomEffectItem)filterElements.get(i)).isChecked()){
                    headerInc += String.valueOf(1);
                }else{
                    headerInc += String.valueOf(0);
                }
                headerInc += ";";
            }else if(filterElements.get(i) instanceof ComponentCustomEffectItem){
                params += String.valueOf(((ComponentCustomEffectItem)filterElements.get(i)).getValueForFmod());
                params += ";";
            }
        }
        if(params.length() > 0 && params.charAt(params.length()-1) == ';'){
            params = params.substring(0,params.length()-1);
        }
        if(headerInc.length() > 0 && headerInc.charAt(headerInc.length()-1) == ';'){
            headerInc = headerInc.substring(0,headerInc.length()-1);
        }
        sharedEditor.putString(recname+"vceffparams",params);
        sharedEditor.putString(recname+"vceffhedinc",headerInc);
        sharedEditor.commit();
    }

    /**
     * Restores saved state into the given items in place and returns the same list, only when both
     * stored lists are non-empty. The n-th header takes the n-th flag and the n-th component the
     * n-th value, so the list must hold the same kinds in the same order as when saved, and extra
     * items keep their state. A flag of 0 leaves a header unchanged rather than unchecking it.
     */
    public ArrayList<Object> getCustomEffectItemForRecName(String name,ArrayList<Object> filterElements) {

        String params = sharedPref.getString(name + "vceffparams", "");
        String headerInc = sharedPref.getString(name + "vceffhedinc", "");
        if(params.length() > 0 && headerInc.length() > 0) {
            String[] separatedParams = params.split(";");
            String[] headerIncParams = headerInc.split(";");
            if (separatedParams != null && headerInc != null) {
                int paramsOffset = 0;
                int headerIncOffset = 0;
                for (int i = 0; i < filterElements.size(); i++) {
                    if (filterElements.get(i) instanceof HeaderCustomEffectItem) {
                        if (headerIncOffset < headerIncParams.length) {
                            if (Integer.valueOf(headerIncParams[headerIncOffset]) == 1) {
                                ((HeaderCustomEffectItem) filterElements.get(i)).setIsChecked(true);
                            }
                            headerIncOffset++;
                        }
                    } else if (filterElements.get(i) instanceof ComponentCustomEffectItem) {
                        if (paramsOffset < separatedParams.length) {
                            ((ComponentCustomEffectItem) filterElements.get(i)).setValue(Float.valueOf(separatedParams[paramsOffset]));
                            paramsOffset++;
                        }
                    }
                }
            }
        }
        return filterElements;
    }
}
