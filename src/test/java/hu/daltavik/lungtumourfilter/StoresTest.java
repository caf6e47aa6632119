/*
 * Exercises the two preference-backed stores and the locale model under Robolectric, over the
 * "APP_DATA" preferences that each test reads through the same field. SaveStore keeps test results
 * by name. LocaleStore keeps languages by id. MyLocale is also built straight from its stored
 * string form.
 */
package hu.daltavik.lungtumourfilter;

import android.content.Context;
import android.content.SharedPreferences;

import hu.daltavik.lungtumourfilter.database.LocaleStore;
import hu.daltavik.lungtumourfilter.database.SaveStore;
import hu.daltavik.lungtumourfilter.models.MyLocale;
import hu.daltavik.lungtumourfilter.models.TestData;
import hu.daltavik.lungtumourfilter.utils.RiskCalculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The preference stores behind saved results and languages.
 */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);

    @Test
    public void savedResultsAreKeyedByLowerCaseNameAndDeleteLeavesNoStaleSlot() {
        SaveStore store = new SaveStore(prefs);
        TestData anna = new TestData(0, 60, 1, 1, 2, 1, 1, 1, 30, 40, 0);
        new RiskCalculator(anna).calculate(0);
        store.save("Anna", anna);
        store.save("", new TestData("1,54,0,1,0,1,0,-1,-1,-1,0,0,7"));
        // Saving under "ANNA" after "Anna" must reuse the lower-cased "anna" slot, so the names
        // stay two rather than three.
        store.save("ANNA", anna);

        assertEquals(new HashSet<>(Arrays.asList("anna", "")), new HashSet<>(store.getNames()));
        assertEquals(anna, store.getData("anna"));

        // Deleting by the mixed-case name must find the "anna" entry; the test then expects no
        // leftover slot under index 1 once only the empty name remains.
        store.delete("Anna");
        assertEquals(Arrays.asList(""), store.getNames());
        assertFalse(prefs.contains("saved_result_name_1"));
        // The last field of the comma-separated form, 7, must come back as the result of the entry
        // that survived the delete.
        assertEquals(7, (int) store.getData("").result);
    }

    @Test
    public void localesRoundTripAndAreReplacedById() {
        LocaleStore store = new LocaleStore(prefs);
        MyLocale first = new MyLocale("en_GB", "English", 1);
        first.putValue("hi", "Hello");
        store.save(first);
        // A second save with the same id and a higher version replaces the first, so the id is
        // listed once and the newer text is read.
        MyLocale second = new MyLocale("en_GB", "English", 2);
        second.putValue("hi", "Hi");
        store.save(second);

        MyLocale read = store.get("en_GB");
        assertEquals(Arrays.asList("en_GB"), store.getIds());
        assertEquals(2, read.getVersion());
        assertEquals("Hi", read.getValue("hi"));
        // A key that is not defined comes back as the key itself, while an id never saved gives
        // null.
        assertEquals("missing_key", read.getValue("missing_key"));
        assertNull(store.get("hu_HU"));
    }

    @Test
    public void aLocaleParsesItsStoredForm() {
        // The stored form joins the name, the version and a JSON map of texts with '#'.
        MyLocale locale = new MyLocale("en_GB", "English#3#{\"hi\":\"Hello\"}");
        assertEquals("English", locale.getName());
        assertEquals(3, locale.getVersion());
        assertEquals("Hello", locale.getValue("hi"));
    }
}
