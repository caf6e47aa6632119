/*
 * Keeps a list of name/value string pairs in SharedPreferences under indexed keys chosen by
 * subclasses, plus a count key. allSaves reads slots 0 to count-1 into a map, and save rewrites
 * them all from a map. Subclasses therefore change entries by reading, editing and saving the
 * whole map.
 */
package hu.daltavik.lungtumourfilter.database;

import android.content.SharedPreferences;

import java.util.Hashtable;
import java.util.Map;

public abstract class Store {

    protected SharedPreferences appPreferences;


    public Store(SharedPreferences appPreferences) {
        this.appPreferences = appPreferences;
    }

    protected abstract String getNameKey(int index);

    protected abstract String getValueKey(int index);

    protected int getSavedResultCount() {
        return appPreferences.getInt(getCountKey(), 0);
    }

    protected abstract String getCountKey();

    protected Map<String, String> allSaves() {
        Map<String, String> saves = new Hashtable<>();
        int currentSavedResultCount = getSavedResultCount();
        for (int index = 0; index < currentSavedResultCount; index++) {
            // Unset slots read as "", and a repeated name keeps its last value.
            saves.put(appPreferences.getString(getNameKey(index), ""), appPreferences.getString(getValueKey(index), ""));
        }
        return saves;
    }

    protected void save(Map<String, String> saves) {
        // The old slots are cleared first, so shrinking from 3 entries to 2 also removes slot 2.
        removeAll();
        SharedPreferences.Editor edit = appPreferences.edit();
        int index = 0;
        for (String name : saves.keySet()) {
            String data = saves.get(name);
            edit.putString(getValueKey(index), data).putString(getNameKey(index), name);
            index++;
        }
        // Later reads use this count to know how many slots exist.
        edit.putInt(getCountKey(), saves.size());
        edit.apply();
    }

    private void removeAll() {
        int numberOfResults = getSavedResultCount();
        SharedPreferences.Editor edit = appPreferences.edit();
        for (int index = 0; index < numberOfResults; index++) {
            edit.remove(getNameKey(index));
            edit.remove(getValueKey(index));
        }
        edit.apply();
    }

}
