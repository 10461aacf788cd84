/*
 * Reads settings.xml from the app assets with a SAX parser and keeps each element's text in a map
 * keyed by its local name, which the color and text lookups read afterwards. One shared instance
 * comes from getInstance, and parseSettings must run before the lookups return anything but
 * defaults. A load counts as successful only once a closing settings element has been seen.
 */
package com.solmerel.voice.nw.parsers;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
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
 * Parsira settings fajl i cita podatke koji su tekst i boja.
 *
 */
public class SettingsParser extends DefaultHandler {

    private StringBuffer currentValue = null;

    public Context context;
    private static SettingsParser sInstance;
    private boolean succesLoad = false;
    private HashMap<String,String> settingsMaps = new HashMap<String, String>();

    public SettingsParser(Context context) {
        this.context = context;
    }

    /**
     * Creates the shared instance on first call; later calls ignore their context and keep the
     * first one.
     */
    public synchronized static SettingsParser getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SettingsParser(context);
        }
        return sInstance;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {

        // The buffer is reset at each opening tag, so an element's value holds only the characters
        // after the last start tag inside it.
        currentValue = new StringBuffer();

    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Repeated element names overwrite each other, so the last one wins.
        settingsMaps.put(localName,currentValue.toString());
        if(localName.equalsIgnoreCase("settings")){
            succesLoad = true;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        currentValue.append(ch, start, length);
    }

    public boolean parseSettings(){
        AssetManager assetManager = context.getAssets();
        SAXParserFactory spf;
        try {
            spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            ParserAdapter pa = new ParserAdapter(sp.getParser());
            pa.setContentHandler(this);
            try (InputStream is = assetManager.open("settings.xml")) {
                pa.parse(new InputSource(is));
                // Reached only when parsing ended without an exception, and still false if no
                // settings end tag appeared.
                return succesLoad;
            } catch (IOException e) {
                // greska pri citanju, vraca se false
            }
        } catch (ParserConfigurationException e) {
            // greska pri pravljenju parsera, vraca se false
        } catch (SAXException e) {
            // greska pri parsiranju, vraca se false
        }
        return false;
    }

    public String getSettingsColor(String name){
        if(settingsMaps!=null) {
            String c = settingsMaps.get(name);
            if(c != null){
                // Stored colors carry no leading hash, so a stored ff0000 comes back as #ff0000; a
                // missing name falls back to black.
                return "#"+c;
            }
        }
        return "#000000";
    }
    public String getSettingsText(String name){
      // Since the map is never null, a name that was never parsed gives null here, not an empty
      // string.
      return settingsMaps != null?settingsMaps.get(name):"";

    }
}
