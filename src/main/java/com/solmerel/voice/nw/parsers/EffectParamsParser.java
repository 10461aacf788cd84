package com.solmerel.voice.nw.parsers;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

/**
 * Parser za effect_x.xml fajlove, vadi sve parametre za x efekat i to su filterElement, koji sadrzi indeks komponente iz
 * filter strukture i novu vrijednost parametra.
 * Ucitani parametri se cuvaju po id-u efekta.
 */
public class EffectParamsParser   extends DefaultHandler {


    /**
     * Holds one Index/Value pair read from a FilterElement tag.
     */
    public class FilterElement{//ova klasa sluzi da se sacuvaju parametri iz XML-a za neki efekat i vrijednost
        int indexOfCustomEffectComponent;
        float value;

        public FilterElement(int idx,float val){
            indexOfCustomEffectComponent = idx;
            value = val;
        }

        public int getIndexOfCustomEffectComponent() {
            return indexOfCustomEffectComponent;
        }

        public float getValue() {
            return value;
        }
    }

    private StringBuffer currentValue = null;

    public Context context;
    /**
     * A single shared instance keeps the cache across calls, and it keeps the context from the
     * first call.
     */
    private static EffectParamsParser sInstance;
    private HashMap<Integer,ArrayList<FilterElement>> effectsParams = new HashMap<Integer, ArrayList<FilterElement>>();//kljuc je id efekta
    //a vrijednost su elementi za taj efekat
    int currentEfectId = -1;
    /**
     * Collects the elements of the parse in progress. It is cleared at the start of each lookup.
     */
    ArrayList<FilterElement> mFilterElements = new ArrayList<FilterElement>();//pomocni podaci

    public EffectParamsParser(Context context) {
        this.context = context;
    }

    public synchronized static EffectParamsParser getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EffectParamsParser(context);
        }
        return sInstance;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {


        currentValue = new StringBuffer();

        if (localName.equalsIgnoreCase("FilterElement")) {
            // Both Index and Value must be present and numeric. Otherwise an unchecked exception
            // leaves the parse.
            mFilterElements.add(new FilterElement(Integer.valueOf(attributes.getValue("Index")),
                    Float.valueOf(attributes.getValue("Value"))));
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        // The list is copied because mFilterElements is cleared on the next lookup. Only the first
        // closing Filter is stored for an id.
        if (localName.equalsIgnoreCase("Filter")) {
            if(!effectsParams.containsKey(currentEfectId)){
                effectsParams.put(currentEfectId,new ArrayList<FilterElement>(mFilterElements));
            }
        }

    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        currentValue.append(ch, start, length);
    }

    public ArrayList<FilterElement> getParamsForEffectsId(int effectId){
        // The id must be set and the list cleared before any parse starts.
        currentEfectId = effectId;
        mFilterElements.clear();
        if(effectsParams.containsKey(currentEfectId)){
            // The cached list itself is returned, so changes made by a caller stay in the cache.
            return effectsParams.get(currentEfectId);
        }else {
            AssetManager assetManager = context.getAssets();

            SAXParserFactory spf = null;
            try {
                spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                ParserAdapter pa = new ParserAdapter(sp.getParser());
                pa.setContentHandler(this);
                // For example, id 3 opens the asset "effect_3.xml".
                try (InputStream is = assetManager.open("effect_"+String.valueOf(effectId)+".xml")) {
                    pa.parse(new InputSource(is));
                    // This returns null if the file has no Filter element.
                    return effectsParams.get(effectId);

                } catch (IOException e) {
                    // greska pri citanju, vraca se null
                }
            } catch (ParserConfigurationException e) {
                // greska pri pravljenju parsera, vraca se null
            } catch (SAXException e) {
                // greska pri parsiranju, vraca se null
            }


        }
        // A failed load is not cached, so the next call for this id tries again.
        return null;
    }

}
