/*
 * Robolectric tests that drive the account screens by calling their handlers directly. They then
 * check the next started activity, the latest warning dialog, the stub backend's outbox and the
 * APP_DATA preferences. Backend calls answer on the main looper later, so results that depend on
 * them are awaited with waitFor or checked through follow and assertStarted. Each test makes fresh
 * email addresses, so accounts never clash on the shared backend. Within a test, fields are filled
 * and boxes ticked before the handler runs, because the handlers read the form when called.
 */
package hu.daltavik.lungtumourfilter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import backendstub.BackendServer;

import com.facebook.Profile;
import com.facebook.login.LoginManager;

import hu.daltavik.lungtumourfilter.database.DatabaseHelper;
import hu.daltavik.lungtumourfilter.database.LocaleStore;
import hu.daltavik.lungtumourfilter.models.FilterStation;
import hu.daltavik.lungtumourfilter.views.ConfirmationActivity;
import hu.daltavik.lungtumourfilter.views.IntroductionPartOneActivity;
import hu.daltavik.lungtumourfilter.views.LicenceActivity;
import hu.daltavik.lungtumourfilter.views.LoginActivity;
import hu.daltavik.lungtumourfilter.views.MainActivity;
import hu.daltavik.lungtumourfilter.views.RegistrationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register by email, without registration, with Facebook; confirm; log in and out. */
public class AccountTest extends AppTestSupport {

    /**
     * One password for every account these tests create, so a later sign-in matches the
     * registration.
     */
    private static final String PASSWORD = "secret1";

    /**
     * The full path from MainActivity through the licence to registration. One activation mail is
     * sent, and the email is stored while the user stays logged out until activation.
     */
    @Test
    public void registerByEmailFromMain() {
        MainActivity main = main();
        main.step(null);
        LicenceActivity licence = follow(main, LicenceActivity.class);
        licence.step(null);
        String email = newEmail();
        registerByEmail(follow(licence, RegistrationActivity.class), email);
        assertEquals(1, mailsTo(email).size());
        assertTrue(mailsTo(email).get(0).body.contains("/activate?code="));
        assertEquals(email, prefs().getString("email", null));
        assertFalse(prefs().getBoolean("is_logged_in", false));
    }

    /**
     * Each row corrects only the previous row's fault, so every check is reached only after the
     * earlier ones pass, in this order: empty name, bad email, empty password, mismatch, missing
     * consent. The texts are the Hungarian ones, since hu_HU was chosen first.
     */
    @Test
    public void formChecksRunInOrderInTheChosenLanguageAndSendNothing() {
        chooseLanguage(main(), "hu_HU");
        RegistrationActivity reg = launch(RegistrationActivity.class, null);
        String email = newEmail();
        String[][] steps = {
                {"", "", "", "", "registration_alert_name_empty"},
                {"Kiss Anna", "anna@", "", "", "registration_alert_wrong_email"},
                {"Kiss Anna", email, "", "", "registration_alert_password_empty"},
                {"Kiss Anna", email, PASSWORD, "other", "registration_alert_passwords_do_not_match"},
                {"Kiss Anna", email, PASSWORD, PASSWORD, "registration_alert_privacy"}};
        for (String[] step : steps) {
            fillForm(reg, step[0], step[1], step[2], step[3]);
            // Passing the key as the assertion message names the failing row.
            assertEquals(step[4], text(step[4]), warningAfter(() -> reg.register(null)));
        }
        assertNull(shadowOf(reg).getNextStartedActivity());
        // Nothing reached the backend: the address is still free.
        tick(reg, R.id.accept_cb);
        // The same address now registers and gets exactly one mail, which shows none of the five
        // rejected attempts created the account.
        reg.register(null);
        assertStarted(reg, ConfirmationActivity.class);
        assertEquals(1, mailsTo(email).size());
    }

    /**
     * The second register of the same form hits email_exists. The base URL is then pointed at port
     * 1 of the loopback address. getBasePath reads it on each call, so the next register fails to
     * connect and shows the network error.
     */
    @Test
    public void sameEmailAgainOrNoBackendWarns() {
        main();
        RegistrationActivity reg = launch(RegistrationActivity.class, null);
        registerByEmail(reg, newEmail());
        assertEquals(text("registration_alert_email_exists"), warningAfter(() -> reg.register(null)));
        System.setProperty("ltf.backend.url", "http://127.0.0.1:1");
        ((EditText) reg.findViewById(R.id.emailInput)).setText(newEmail());
        assertEquals(text("registration_alert_network_error"), warningAfter(() -> reg.register(null)));
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    /**
     * Ticking the third box is the consent for going on without an account. The station sync that
     * follows is awaited until the local table holds all seven rows.
     */
    @Test
    public void continueWithoutRegistrationLogsInAnonymouslyAndLoadsStations() {
        main();
        RegistrationActivity reg = launch(RegistrationActivity.class, null);
        tick(reg, R.id.accept_cb_3);
        reg.continueWithoutRegistration(null);
        assertStarted(reg, IntroductionPartOneActivity.class);
        assertTrue(prefs().getBoolean("is_logged_in", false));
        assertNotNull(prefs().getString("uuid", null));
        assertTrue(prefs().getBoolean("is_anonymous", false));
        // stations.json: 7 stations, 6 in Hungary and 1 in Austria, both in the COUNTRY table.
        waitFor(() -> stationCount() == 7);
    }

    /**
     * Ticking the email form's box alone lets neither the Facebook nor the anonymous path through.
     * Each checks its own box and warns about privacy.
     */
    @Test
    public void facebookAndAnonymousNeedTheirOwnConsent() {
        LoginManager.setAccount(new Profile("fb-" + UUID.randomUUID(), "Nagy Béla", newEmail()));
        main();
        RegistrationActivity reg = launch(RegistrationActivity.class, null);
        tick(reg, R.id.accept_cb);
        assertEquals(text("registration_alert_privacy"), warningAfter(() -> reg.continueWithFacebook(null)));
        assertEquals(text("registration_alert_privacy"), warningAfter(() -> reg.continueWithoutRegistration(null)));
        assertNull(shadowOf(reg).getNextStartedActivity());
        assertFalse(prefs().getBoolean("is_logged_in", false));
    }

    /**
     * The second box is the Facebook consent. The profile set on LoginManager supplies the name
     * and email that end up in the preferences.
     */
    @Test
    public void facebookSignInLogsIn() {
        String email = newEmail();
        LoginManager.setAccount(new Profile("fb-" + UUID.randomUUID(), "Nagy Béla", email));
        main();
        RegistrationActivity reg = launch(RegistrationActivity.class, null);
        tick(reg, R.id.accept_cb_2);
        reg.continueWithFacebook(null);
        assertStarted(reg, IntroductionPartOneActivity.class);
        assertTrue(prefs().getBoolean("is_logged_in", false));
        assertNotNull(prefs().getString("uuid", null));
        assertFalse(prefs().getBoolean("is_anonymous", true));
        assertEquals("Nagy Béla", prefs().getString("name", null));
        assertEquals(email, prefs().getString("email", null));
    }

    /**
     * With no profile set, nothing happens. Idling the main looper first makes sure any posted
     * callback would already have run before the checks.
     */
    @Test
    public void facebookWithNobodySignedInDoesNothing() {
        main();
        RegistrationActivity reg = launch(RegistrationActivity.class, null);
        tick(reg, R.id.accept_cb_2);
        reg.continueWithFacebook(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(reg).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(prefs().getBoolean("is_logged_in", false));
    }

    /**
     * The resent mail must match the first one exactly. The login button then opens LoginActivity
     * with the email already filled in.
     */
    @Test
    public void confirmationResendsTheMailAndOpensLogin() {
        main();
        String email = newEmail();
        ConfirmationActivity confirmation = registerByEmail(launch(RegistrationActivity.class, null), email);
        confirmation.resend(null);
        waitFor(() -> mailsTo(email).size() == 2);
        assertEquals(mailsTo(email).get(0).body, mailsTo(email).get(1).body);
        confirmation.login(null);
        LoginActivity login = follow(confirmation, LoginActivity.class);
        assertEquals(email, ((EditText) login.findViewById(R.id.email)).getText().toString());
    }

    /**
     * The account is activated before signing in, so login returns to MainActivity. The same
     * button then logs out, clears the uuid and changes its label back.
     */
    @Test
    public void activatedAccountLogsInFromMainAndMainLogsOut() throws Exception {
        MainActivity main = main();
        String email = newEmail();
        registerByEmail(launch(RegistrationActivity.class, null), email);
        activate(email);
        main.login(null);
        LoginActivity login = follow(main, LoginActivity.class);
        signIn(login, email, PASSWORD);
        MainActivity back = follow(login, MainActivity.class);
        assertTrue(prefs().getBoolean("is_logged_in", false));
        assertNotNull(prefs().getString("uuid", null));
        Button button = back.findViewById(R.id.main_button_login);
        assertEquals(text("logout"), button.getText().toString());

        back.login(null);
        assertFalse(prefs().getBoolean("is_logged_in", true));
        assertNull(prefs().getString("uuid", null));
        assertEquals(text("title_activity_login"), button.getText().toString());
    }

    /**
     * Local checks put errors on the email field and send nothing. A wrong password gives a
     * dialog. The right password for an account that isn't activated yet goes to the confirmation
     * screen without logging in.
     */
    @Test
    public void loginChecksTheEmailThenTheAccount() {
        main();
        String email = newEmail();
        registerByEmail(launch(RegistrationActivity.class, null), email);
        LoginActivity login = launch(LoginActivity.class, null);
        EditText emailView = login.findViewById(R.id.email);

        signIn(login, "", PASSWORD);
        assertEquals(text("registration_alert_email_empty"), String.valueOf(emailView.getError()));
        signIn(login, "anna@", PASSWORD);
        assertEquals(text("registration_alert_wrong_email"), String.valueOf(emailView.getError()));
        // Nothing was sent: the form never gave way to the progress view.
        assertEquals(View.VISIBLE, login.findViewById(R.id.save_form).getVisibility());

        assertEquals(text("login_alert_error"), warningAfter(() -> signIn(login, email, "wrong")));
        signIn(login, email, PASSWORD);
        assertStarted(login, ConfirmationActivity.class);
        assertFalse(prefs().getBoolean("is_logged_in", false));
        // The form is back for when the user returns from the confirmation screen.
        assertEquals(View.VISIBLE, login.findViewById(R.id.save_form).getVisibility());
    }

    /**
     * After an anonymous login, logging out keeps that uuid and starts no screen. After an email
     * login, logging out removes the uuid. The account is activated first so the later sign-in
     * reaches MainActivity.
     */
    @Test
    public void logoutKeepsAnAnonymousUuidButNotOneOfALaterLogin() throws Exception {
        main();
        String email = newEmail();
        registerByEmail(launch(RegistrationActivity.class, null), email);
        activate(email);
        RegistrationActivity reg = launch(RegistrationActivity.class, null);
        tick(reg, R.id.accept_cb_3);
        reg.continueWithoutRegistration(null);
        assertStarted(reg, IntroductionPartOneActivity.class);
        String uuid = prefs().getString("uuid", null);
        MainActivity main = launch(MainActivity.class, null);
        main.login(null);
        assertFalse(prefs().getBoolean("is_logged_in", true));
        assertEquals(uuid, prefs().getString("uuid", null));
        assertNull(shadowOf(main).getNextStartedActivity());

        LoginActivity login = launch(LoginActivity.class, null);
        signIn(login, email, PASSWORD);
        follow(login, MainActivity.class).login(null);
        assertNull(prefs().getString("uuid", null));
    }

    // Helpers

    /** The app started with the location permission already granted, so Main starts nothing else. */
    private static MainActivity main() {
        // The permission is granted before startApp so MainActivity finds it already granted.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return startApp();
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);
    }

    /** The text of key in the language the app uses now. */
    private static String text(String key) {
        // Looks up key among the texts stored for the language code saved under app_lang_str, so
        // expected texts follow any language a test has chosen.
        return new LocaleStore(prefs()).get(prefs().getString("app_lang_str", "")).getValue(key);
    }

    private static String newEmail() {
        // Eight characters of a random UUID, enough to keep the addresses of separate tests apart.
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    private static List<BackendServer.Mail> mailsTo(String email) {
        // Keeps the outbox order, so index 0 is the first mail to that address.
        return backend.getOutbox().stream().filter(m -> email.equals(m.to)).collect(Collectors.toList());
    }

    /** Runs action and returns the message of the warning dialog it opens. */
    private static String warningAfter(Runnable action) {
        // The dialog shown before the action is remembered, so a warning left over from an earlier
        // step is not taken for the new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void tick(Activity activity, int id) {
        ((CheckBox) activity.findViewById(id)).setChecked(true);
    }

    /**
     * All four fields are set every time, so text from a previous row never carries over.
     */
    private static void fillForm(RegistrationActivity reg, String name, String email, String password, String password2) {
        ((EditText) reg.findViewById(R.id.nameInput)).setText(name);
        ((EditText) reg.findViewById(R.id.emailInput)).setText(email);
        ((EditText) reg.findViewById(R.id.passwordInput)).setText(password);
        ((EditText) reg.findViewById(R.id.password2Input)).setText(password2);
    }

    private static ConfirmationActivity registerByEmail(RegistrationActivity reg, String email) {
        // Uses a fixed name, the shared password and the email consent box, then returns the
        // confirmation screen that registration opens.
        fillForm(reg, "Kiss Anna", email, PASSWORD, PASSWORD);
        tick(reg, R.id.accept_cb);
        reg.register(null);
        return follow(reg, ConfirmationActivity.class);
    }

    /** Opens the activation link of the account's last mail, as its owner would. */
    private static void activate(String email) throws Exception {
        List<BackendServer.Mail> mails = mailsTo(email);
        // Takes the first activation link in the newest mail. \S+ stops at whitespace, and after a
        // resend the newest code is used.
        Matcher link = Pattern.compile("http\\S+/activate\\?code=\\S+").matcher(mails.get(mails.size() - 1).body);
        assertTrue(link.find());
        // The link is opened directly over HTTP, outside the app, and must answer 200.
        HttpURLConnection connection = (HttpURLConnection) new URL(link.group()).openConnection();
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    private static void signIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // A real click goes through the button's listener, unlike the other screens' handlers,
        // which the tests call directly.
        login.findViewById(R.id.email_sign_in_button).performClick();
    }

    private static long stationCount() {
        try {
            // Counts FILTER_STATION rows. Checked exceptions become an AssertionError, so the
            // method needs no throws clause where it is called.
            return DatabaseHelper.getInstance(context()).getDao(FilterStation.class).countOf();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
