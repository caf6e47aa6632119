package hu.daltavik.lungtumourfilter;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;

import hu.daltavik.lungtumourfilter.database.LocaleStore;
import hu.daltavik.lungtumourfilter.views.MainActivity;
import hu.daltavik.lungtumourfilter.views.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestSupport {

    @Test
    public void splashStoresTheLanguagesAndOpensMain() {
        MainActivity main = startApp();
        LocaleStore store = new LocaleStore(main.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE));
        assertEquals(new HashSet<>(Arrays.asList("en_GB", "hu_HU")), new HashSet<>(store.getIds()));
        assertEquals("English", store.get("en_GB").getName());
        Button login = main.findViewById(R.id.main_button_login);
        assertEquals(store.get("en_GB").getValue("title_activity_login"), login.getText().toString());
    }

    @Test
    public void withNoBackendAndNothingStoredAnErrorDialogShows() {
        System.setProperty("ltf.backend.url", "http://127.0.0.1:1");
        SplashActivity splash = launch(SplashActivity.class, null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
