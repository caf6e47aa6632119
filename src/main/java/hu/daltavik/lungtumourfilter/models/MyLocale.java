/*
 * Holds a locale's id, name, version and a key-to-text table, and converts it to and from the
 * name#version#json text that LocaleStore stores. getValue returns the key itself when no text is
 * stored for it.
 */
package hu.daltavik.lungtumourfilter.models;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLocale {

    private String name;
    private String id;
    private int version;
    private Map<String, String> values = new Hashtable<>();

    // Parses the "name#version#json" form produced by toString().
    public MyLocale(String id, String stringValue) {
        this.id = id;
        // For English#2#{"hi":"Hello"} the first # ends the name, the second # ends the version 2,
        // and the rest is parsed as JSON; the name must not contain #.
        int index = stringValue.indexOf("#");
        name = stringValue.substring(0, index);
        stringValue = stringValue.substring(index + 1);
        index = stringValue.indexOf("#");
        version = Integer.parseInt(stringValue.substring(0, index));
        stringValue = stringValue.substring(index + 1);

        try {
            JSONObject jsonValues = new JSONObject(stringValue);
            Iterator<String> keys = jsonValues.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                values.put(key, jsonValues.getString(key));
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed, leaving the table with whatever was read before the
            // failure.
            e.printStackTrace();
        }
    }

    public MyLocale(String id, String name, int version) {
        this.id = id;
        this.name = name;
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public String getValue(String key) {
        String value = values.get(key);
        if (value != null) {
            return value;
        }
        return key;
    }

    public void putValue(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return name +
                "#" + version +
                "#" + new JSONObject(values).toString();
    }
}
