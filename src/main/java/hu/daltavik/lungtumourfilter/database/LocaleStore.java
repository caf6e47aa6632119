/*
 * Stores MyLocale objects in SharedPreferences through Store's indexed slots, keyed by locale id
 * with the locale's toString form as the value. Save and delete read every slot into a map, change
 * it and rewrite all slots while holding the shared lock, so saving an existing id replaces that
 * entry. get rebuilds a MyLocale from its stored string and returns null for an unknown id.
 */
package hu.daltavik.lungtumourfilter.database;

import android.content.SharedPreferences;

import hu.daltavik.lungtumourfilter.models.MyLocale;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LocaleStore extends Store {

    /**
     * Slot keys are these prefixes plus the index, so slot 2 uses saved_locale_name_2 and
     * saved_locale_2.
     */
    private static final String VALUE_SAVED_LOCALE = "saved_locale_";
    private static final String VALUE_SAVED_LOCALE_COUNT = "saved_locale_count";
    private static final String VALUE_SAVED_LOCALE_NAME = "saved_locale_name_";
    /**
     * Static, so save and delete are serialised across all LocaleStore instances.
     */
    private static Lock lock = new ReentrantLock();

    public LocaleStore(SharedPreferences appPreferences) {
        super(appPreferences);

    }

    /**
     * Ids come in slot order, which after a save follows the map's key order rather than the order
     * they were added.
     */
    public List<String> getIds() {
        List<String> ids = new ArrayList<>();
        int currentSavedResultCount = getSavedResultCount();
        for (int index = 0; index < currentSavedResultCount; index++) {
            ids.add(appPreferences.getString(getNameKey(index), ""));
        }
        return ids;
    }

    public void save(MyLocale locale) {
        lock.lock();
        try {
            Map<String, String> saves = allSaves();
            // The id and the string must not be null, because Hashtable rejects null keys and
            // values.
            saves.put(locale.getId(), locale.toString());
            save(saves);
        } finally {
            lock.unlock();
        }
    }

    public void delete(String id) {
        lock.lock();
        try {
            Map<String, String> saves = allSaves();
            saves.remove(id);
            save(saves);
        } finally {
            lock.unlock();
        }
    }

    @Override
    protected String getNameKey(int index) {
        return VALUE_SAVED_LOCALE_NAME
                + index;
    }

    @Override
    protected String getValueKey(int index) {
        return VALUE_SAVED_LOCALE
                + index;
    }

    @Override
    protected String getCountKey() {
        return VALUE_SAVED_LOCALE_COUNT;
    }

    public MyLocale get(String id) {
        Map<String, String> saves = allSaves();
        String stringValue = saves.get(id);
        if (stringValue == null) {
            return null;
        }
        return new MyLocale(id, stringValue);
    }


}
