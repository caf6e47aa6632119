/*
 * Robolectric tests of startup: the splash screen loads the languages into LocaleStore and opens
 * the main screen, it stops with a dialog when the backend cannot be reached and nothing is
 * stored, and choosing a language retranslates the main screen and, for a logged-in user, sends
 * the stored token along with the language. Ads load later than the calls that start them, so
 * those checks poll with waitFor.
 */
package hu.daltavik.lungtumourfilter;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import hu.daltavik.lungtumourfilter.backend.AdManager;
import hu.daltavik.lungtumourfilter.database.LocaleStore;
import hu.daltavik.lungtumourfilter.utils.FontUtility;
import hu.daltavik.lungtumourfilter.views.MainActivity;
import hu.daltavik.lungtumourfilter.views.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestSupport {

    @Test
    public void splashStoresTheLanguagesAndOpensMain() {
        MainActivity main = startApp();
        LocaleStore store = new LocaleStore(main.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE));
        // Exactly the two languages the backend offers are stored.
        assertEquals(new HashSet<>(Arrays.asList("en_GB", "hu_HU")), new HashSet<>(store.getIds()));
        assertEquals("English", store.get("en_GB").getName());
        Button login = main.findViewById(R.id.main_button_login);
        // The login button's text is the stored English value for "title_activity_login".
        assertEquals(store.get("en_GB").getValue("title_activity_login"), login.getText().toString());
    }

    @Test
    public void withNoBackendAndNothingStoredAnErrorDialogShows() {
        System.setProperty("ltf.backend.url", "http://127.0.0.1:1");
        SplashActivity splash = launch(SplashActivity.class, null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // On this failure the splash screen opens nothing after it.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void choosingALanguageTranslatesStoresItAndSetsUpAdsAndToken() {
        // Logged-in state, uuid and token are written before startup, so the language change has a
        // user to send the token for.
        context().getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).edit()
                .putBoolean("is_logged_in", true).putString("uuid", "lang-user").putString("fcm_token", "token-1").apply();
        MainActivity main = startApp();
        LocaleStore store = new LocaleStore(prefs("APP_DATA"));

        chooseLanguage(main, "hu_HU");
        // The token record is updated later than the choice, so the test waits for its language
        // field to read "hu_HU".
        waitFor(() -> "hu_HU".equals(backend.getTokens().get("lang-user").get("lang")));

        assertEquals("token-1", backend.getTokens().get("lang-user").get("token"));
        List<String> texts = new ArrayList<>();
        for (TextView view : FontUtility.findTextViews(main.findViewById(android.R.id.content))) {
            texts.add(view.getText().toString());
        }
        // The main screen shows the Hungarian start text and no longer shows the English one.
        assertTrue(texts.contains(store.get("hu_HU").getValue("main_start")));
        assertFalse(texts.contains(store.get("en_GB").getValue("main_start")));
        waitFor(() -> AdManager.getInstance().willPresentAd());
        // The ad address is served under the test backend's /ads/ path.
        assertTrue(AdManager.getInstance().getAdURL().startsWith(backend.getUrl() + "/ads/"));
    }
}
