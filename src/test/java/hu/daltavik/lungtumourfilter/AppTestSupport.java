package hu.daltavik.lungtumourfilter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Spinner;
import android.widget.TextView;

import backendstub.BackendServer;

import com.facebook.Profile;
import com.facebook.login.LoginManager;

import hu.daltavik.lungtumourfilter.backend.AdManager;
import hu.daltavik.lungtumourfilter.backend.Backend;
import hu.daltavik.lungtumourfilter.database.DatabaseHelper;
import hu.daltavik.lungtumourfilter.database.LocaleStore;
import hu.daltavik.lungtumourfilter.views.BaseActivity;
import hu.daltavik.lungtumourfilter.views.MainActivity;
import hu.daltavik.lungtumourfilter.views.SplashActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, playing the host's part: an
 * activity that the app starts is started by {@link #follow}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected static BackendServer backend;

    @Before
    public void setUpApp() throws Exception {
        if (backend == null) {
            backend = new BackendServer(new File("stubs/backend/data"));
            backend.start();
        }
        System.setProperty("ltf.backend.url", backend.getUrl());
        backend.setCampaign(true);
        // The app's statics outlive a test in Robolectric's sandbox, while its files do not.
        setStatic(Backend.class, "stationsLoaded", false);
        setStatic(Backend.class, "campaign", false);
        setStatic(Backend.class, "location", null);
        setStatic(BaseActivity.class, "locale", null);
        setStatic(AdManager.class, "instance", null);
        setStatic(DatabaseHelper.class, "instance", null);
        LoginManager.setAccount(null);
        Profile.setCurrentProfile(null);
        TelephonyManager telephony = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkCountryIso("hu");
        shadowOf(telephony).setSimCountryIso("hu");
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds; the backend answers on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the next activity that {@code from} starts. */
    protected static Intent nextStarted(Activity from) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Starts the activity that {@code from} asked for, which must be {@code expected}. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = nextStarted(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return launch(expected, intent);
    }

    /** Asserts that {@code from} started {@code expected}, and gives its intent. */
    protected static Intent assertStarted(Activity from, Class<?> expected) {
        Intent intent = nextStarted(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static SharedPreferences prefs(String file) {
        return context().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Chooses a language in the main screen's spinner, as a user does. */
    protected static void chooseLanguage(MainActivity main, String id) {
        Spinner spinner = main.findViewById(R.id.main_lang_spinner);
        spinner.setSelection(new LocaleStore(prefs("APP_DATA")).getIds().indexOf(id));
        waitFor(() -> id.equals(prefs("APP_DATA").getString("app_lang_str", "")));
    }

    /** The launcher path: the splash screen loads the languages and opens the main screen. */
    protected static MainActivity startApp() {
        MainActivity main = follow(launch(SplashActivity.class, null), MainActivity.class);
        waitFor(() -> main.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).contains("app_lang_str"));
        return main;
    }
}
