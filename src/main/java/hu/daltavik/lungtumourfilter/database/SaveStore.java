/*
 * Stores TestData in SharedPreferences through Store's indexed slots, keyed by a name that is
 * lowercased on every save, delete and lookup. Each change rewrites all slots from the full map,
 * so saving under an existing name replaces its data.
 */
package hu.daltavik.lungtumourfilter.database;

import android.content.SharedPreferences;

import hu.daltavik.lungtumourfilter.models.TestData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SaveStore extends Store {

    /**
     * Slot keys are these prefixes plus the index, for example saved_result_name_0 and
     * saved_result_0.
     */
    private static final String VALUE_SAVED_RESULT = "saved_result_";
    private static final String VALUE_SAVED_RESULT_COUNT = "saved_result_count";
    private static final String VALUE_SAVED_RESULT_NAME = "saved_result_name_";


    public SaveStore(SharedPreferences appPreferences) {
        super(appPreferences);

    }

    /**
     * Names are returned as stored, that is, lowercased.
     */
    public List<String> getNames() {
        List<String> savedNames = new ArrayList<>();
        int currentSavedResultCount = getSavedResultCount();
        for (int index = 0; index < currentSavedResultCount; index++) {
            savedNames.add(appPreferences.getString(getNameKey(index), ""));
        }
        return savedNames;
    }

    public void save(String name, TestData testData) {
        Map<String, String> saves = allSaves();
        // Lowercasing makes "Home" and "home" the same entry.
        saves.put(name.toLowerCase(), testData.toString());
        save(saves);
    }

    public void delete(String name) {
        Map<String, String> saves = allSaves();
        saves.remove(name.toLowerCase());
        save(saves);
    }

    @Override
    protected String getNameKey(int index) {
        return VALUE_SAVED_RESULT_NAME
                + index;
    }

    @Override
    protected String getValueKey(int index) {
        return VALUE_SAVED_RESULT
                + index;
    }

    @Override
    protected String getCountKey() {
        return VALUE_SAVED_RESULT_COUNT;
    }

    /**
     * The name must have been saved before, because the TestData string constructor splits the
     * stored text.
     */
    public TestData getData(String name) {
        Map<String, String> saves = allSaves();
        return new TestData(saves.get(name.toLowerCase()));
    }

}
