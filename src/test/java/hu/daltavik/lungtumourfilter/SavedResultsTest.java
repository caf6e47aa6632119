/*
 * Robolectric tests that carry a scored result through saving, the saved-results list, the detail
 * screen and sharing, checking labels, view visibility, dialogs, started intents and what the test
 * backend received. Entries are put straight into the "APP_DATA" preferences through SaveStore, or
 * saved through the screens. The empty name is the user's own entry and is shown as "Myself".
 * Names are stored in lower case and shown capitalised, while the signature sent to the backend
 * keeps the typed case. Backend sends finish later than the call that starts them, so the tests
 * poll with waitFor before reading the backend's records.
 */
package hu.daltavik.lungtumourfilter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import hu.daltavik.lungtumourfilter.database.SaveStore;
import hu.daltavik.lungtumourfilter.models.TestData;
import hu.daltavik.lungtumourfilter.utils.RiskCalculator;
import hu.daltavik.lungtumourfilter.views.ResultActivity;
import hu.daltavik.lungtumourfilter.views.SaveActivity;
import hu.daltavik.lungtumourfilter.views.ShareActivity;
import hu.daltavik.lungtumourfilter.views.ShowSavesActivity;
import hu.daltavik.lungtumourfilter.views.ShowTestDataActivity;

import backendstub.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SavedResultsTest extends AppTestSupport {

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE for the view with that id, so visibility can be
     * compared without casting the view.
     */
    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Fails unless the newest AlertDialog is still on screen, then returns its message as plain
     * text.
     */
    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    /** Saves an entry as SaveActivity does: the risk is calculated, then stored. */
    private static void seed(String name, int sex, int age, int asbestos, int city, int smoking, int perDay, int years) {
        // Arguments follow TestData's order: sex, age, asbestos, city, relatives, passive smoking,
        // smoking, start band, per day, years, years since quitting. Relatives and passive smoking
        // are always 0, the start band is always 1 and the quit years are always 5, which only
        // count for smoking value 2.
        TestData data = new TestData(sex, age, asbestos, city, 0, 0, smoking, 1, perDay, years, 5);
        // calculate(0) puts the present risk into the data; the list colours and risk labels read
        // that stored risk.
        new RiskCalculator(data).calculate(0);
        new SaveStore(prefs("APP_DATA")).save(name, data);
    }

    /** Own entry green, "anna" yellow (3 a day), "bob smith" red. */
    private static void seedThree() {
        // Own entry: a woman of 40 who does not smoke, with -1 for cigarettes a day and years. Her
        // score is 1.2 x 4 = 4.8, so she is green.
        seed("", 0, 40, 0, 0, 0, -1, -1);
        seed("anna", 1, 60, 1, 0, 1, 3, 10);
        // Smoking value 2 makes this a quitter, so the quit years of 5 apply to this entry only.
        seed("bob smith", 1, 70, 0, 1, 2, 20, 40);
    }

    /**
     * Appends one character at a time, so the field's text listeners run after each character as
     * they would for keystrokes, and the warning label is updated for every partial name.
     */
    private static void type(SaveActivity save, String name) {
        EditText input = save.findViewById(R.id.nameInput);
        for (char c : name.toCharArray()) {
            input.append(String.valueOf(c));
        }
    }

    /**
     * The backend keeps every result sent per uuid in arrival order; the last one is the newest
     * send.
     */
    private static Map<String, String> lastSent(String uuid) {
        List<Map<String, String>> sent = backend.getTestResults().get(uuid);
        return sent.get(sent.size() - 1);
    }

    @Test
    public void resultIsSavedForMyselfAndUnderANameAndSent() {
        startApp();
        // The uuid is set after startup so that the results sent from here are recorded under
        // "saver-1".
        prefs("APP_DATA").edit().putString("uuid", "saver-1").commit();
        // The answers go into "TEST_DATA", where ResultActivity reads them. A man of 60 with
        // asbestos, smoking 3 a day for 10 years, scores as medium risk.
        prefs("TEST_DATA").edit().putInt("sex", 1).putInt("age", 60).putInt("asbestos", 1).putInt("city", 0)
                .putInt("related_lung_tumour", 0).putInt("passive_smokers", 0).putInt("smoking", 1)
                .putInt("smoking_start", 1).putInt("smoking_per_day", 3).putInt("smoking_years", 10).commit();
        ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class).setup();
        ResultActivity result = controller.get();
        // The save button is offered while no own entry exists.
        assertEquals(View.VISIBLE, visibility(result, R.id.button_save));

        // Click handlers are called directly with a null view.
        result.saveResults(null);
        SaveActivity save = follow(result, SaveActivity.class);
        assertEquals("Medium risk", text(save, R.id.riskLabel));
        // With no name typed, the result is saved as the own entry and SaveActivity finishes.
        save.save(null);
        assertTrue(save.isFinishing());
        // Pausing and resuming makes ResultActivity check the stored entries again; now that the
        // own entry exists, the save button is hidden.
        controller.pause().resume();
        assertEquals(View.GONE, visibility(result, R.id.button_save));
        waitFor(() -> backend.getTestResults().containsKey("saver-1"));
        // The own entry is sent with an empty signature and with statistics set to "true".
        assertEquals("", lastSent("saver-1").get("signature"));
        assertEquals("true", lastSent("saver-1").get("statistics"));

        // The own entry exists now: warned; a typed name is saved beside it.
        result.saveResults(null);
        save = follow(result, SaveActivity.class);
        // Saving the own entry a second time would replace it, so the warning is shown as soon as
        // the screen opens.
        assertEquals(View.VISIBLE, visibility(save, R.id.warningLabel));
        assertEquals("You already have a saved result. Saving replaces it.", text(save, R.id.warningLabel));
        type(save, "Anna");
        // Typing a name that is not taken clears the warning.
        assertEquals(View.GONE, visibility(save, R.id.warningLabel));
        save.save(null);
        assertTrue(save.isFinishing());
        // The typed "Anna" is stored as "anna", beside the own entry "".
        assertEquals(Arrays.asList("", "anna"), sorted(new SaveStore(prefs("APP_DATA")).getNames()));
        // The second send has arrived once two records exist for this uuid.
        waitFor(() -> backend.getTestResults().get("saver-1").size() == 2);
        assertEquals("Anna", lastSent("saver-1").get("signature"));
    }

    /**
     * Sorts the list it is given, in place, and returns it, so name lists can be compared whatever
     * order getNames gives.
     */
    private static List<String> sorted(List<String> names) {
        Collections.sort(names);
        return names;
    }

    @Test
    public void saveWarnsOfATakenNameAndRefusesAnEmptyOne() {
        startApp();
        seed("anna", 1, 60, 1, 0, 1, 3, 10);
        // The risk extra is the only input the screen gets here. The test opens the screen
        // directly instead of coming from ResultActivity.
        Intent intent = new Intent(context(), SaveActivity.class).putExtra("risk", RiskCalculator.RISK.RED);
        SaveActivity save = launch(SaveActivity.class, intent);
        assertEquals(View.GONE, visibility(save, R.id.warningLabel));
        // "ANNA" matches the stored "anna", so the taken-name check ignores case.
        type(save, "ANNA");
        assertEquals(View.VISIBLE, visibility(save, R.id.warningLabel));
        assertEquals("A result is already saved under this name. Saving replaces it.", text(save, R.id.warningLabel));

        // A fresh screen, so the name typed above does not carry over.
        save = launch(SaveActivity.class, intent);
        // Choosing "other" with an empty name is refused with a dialog; the screen stays open and
        // the stored names do not change.
        save.findViewById(R.id.rbOther).performClick();
        save.save(null);
        assertEquals("Please enter a name.", latestDialogMessage());
        assertFalse(save.isFinishing());
        assertEquals(Arrays.asList("anna"), new SaveStore(prefs("APP_DATA")).getNames());
    }

    @Test
    public void savedResultsAreListedOpenedAndDeletedAfterAQuestion() {
        startApp();
        seedThree();
        ShowSavesActivity saves = launch(ShowSavesActivity.class, null);
        ListView list = saves.findViewById(R.id.savedListView);
        ListAdapter adapter = list.getAdapter();
        // One row for each seeded entry, the own entry included.
        assertEquals(3, adapter.getCount());
        String[][] expected = {{"Myself", "Low risk"}, {"Anna", "Medium risk"}, {"Bob Smith", "High risk"}};
        int[] circles = {R.drawable.circle_green, R.drawable.circle_yellow, R.drawable.circle_red};
        for (int i = 0; i < 3; i++) {
            View row = adapter.getView(i, null, list);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.nameLabel)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.riskLabel)).getText().toString());
            ImageView circle = row.findViewById(R.id.circle);
            // The circle's drawable is matched by the resource it was created from: green, yellow
            // or red for low, medium or high risk.
            assertEquals(circles[i], shadowOf(circle.getDrawable()).getCreatedFromResId());
        }

        // Tapping a row opens the detail screen, with the stored lower-case name in the "NAME"
        // extra.
        adapter.getView(2, null, list).performClick();
        Intent open = nextStarted(saves);
        assertEquals(ShowTestDataActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("bob smith", open.getStringExtra("NAME"));

        // The delete button only asks; nothing is removed until the positive button is pressed.
        adapter.getView(2, null, list).findViewById(R.id.delete_btn).performClick();
        assertEquals("Delete this result?", latestDialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The adapter count is polled because the row disappears only after the deletion
        // completes.
        waitFor(() -> adapter.getCount() == 2);
        assertEquals(Arrays.asList("", "anna"), sorted(new SaveStore(prefs("APP_DATA")).getNames()));
    }

    @Test
    public void savedResultShowsItsAnswersAsLabelsAndLeadsOn() {
        startApp();
        seedThree();
        Intent intent = new Intent(context(), ShowTestDataActivity.class).putExtra("NAME", "anna");
        ShowTestDataActivity shown = launch(ShowTestDataActivity.class, intent);
        assertEquals("Anna", text(shown, R.id.nameLabel));
        assertEquals("Medium risk", text(shown, R.id.riskLabel));
        // This entry was seeded with sex 1, so 1 shows as "Male" and 0 as "Female".
        assertEquals("Male", text(shown, R.id.answerSexLabel));
        assertEquals("Yes", text(shown, R.id.answerAsbestosLabel));
        assertEquals("No", text(shown, R.id.answerCityLabel));
        // 3 a day is "5 or fewer" as RiskCalculator splits it (once shown only for exactly 1).
        assertEquals("5 or fewer a day", text(shown, R.id.answerSmokingPerDayLabel));
        // This entry smokes (value 1) and has not quit, so the row for years since quitting is
        // hidden.
        assertEquals(View.GONE, visibility(shown, R.id.layoutSmokingQuitLabel));

        // Sharing passes on the same stored name.
        shown.share(null);
        Intent share = nextStarted(shown);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("anna", share.getStringExtra("NAME"));
        shown.toResult(null);
        // ResultActivity opened from a saved entry shows that entry's risk and offers no saving.
        ResultActivity result = follow(shown, ResultActivity.class);
        assertEquals("Medium risk", text(result, R.id.result_label));
        assertEquals(View.GONE, visibility(result, R.id.button_save));

        // The same intent with an empty name opens the own entry.
        ShowTestDataActivity own = launch(ShowTestDataActivity.class, intent.putExtra("NAME", ""));
        assertEquals("Myself", text(own, R.id.nameLabel));
        assertEquals("Female", text(own, R.id.answerSexLabel));
        assertEquals("Low risk", text(own, R.id.riskLabel));
        // The own entry does not smoke, so all four smoking rows are hidden.
        for (int id : new int[]{R.id.layoutSmokingStartLabel, R.id.layoutSmokingPerDayLabel,
                R.id.layoutSmokingYearsLabel, R.id.layoutSmokingQuitLabel}) {
            assertEquals(View.GONE, visibility(own, id));
        }
    }

    @Test
    public void shareMailsTheResultInTheAppsLanguageGreetingTheRecipient() {
        // After Hungarian is chosen, the mail's subject, greeting and risk wording come from the
        // Hungarian texts.
        chooseLanguage(startApp(), "hu_HU");
        seedThree();
        ShareActivity share = launch(ShareActivity.class, new Intent(context(), ShareActivity.class).putExtra("NAME", "anna"));
        ((EditText) share.findViewById(R.id.recipient_name)).setText("Kovács Péter");
        ((EditText) share.findViewById(R.id.email)).setText("peter@example.org");
        share.send(null);
        waitFor(share::isFinishing);
        // The outbox may hold other mails, so this one is picked by its recipient address.
        BackendServer.Mail mail = backend.getOutbox().stream().filter(m -> m.to.equals("peter@example.org")).findFirst().get();
        assertEquals("Tüdődaganat-kockázati teszt eredménye", mail.subject);
        // The body must begin with the greeting addressed to the typed recipient name.
        assertTrue(mail.body, mail.body.startsWith("Kedves Kovács Péter!"));
        assertTrue(mail.body, mail.body.contains("Közepes kockázat"));
    }

    @Test
    public void shareWarnsOnNetworkFailureAndSharesOnFacebookOnlyTheOwnEntry() {
        startApp();
        seedThree();
        ShareActivity other = launch(ShareActivity.class, new Intent(context(), ShareActivity.class).putExtra("NAME", "anna"));
        // The Facebook button is hidden when the entry belongs to someone else.
        assertEquals(View.GONE, visibility(other, R.id.fbShareBtn));

        // From here on the app's backend address points at a local port that the test expects to
        // refuse connections, so the send fails.
        System.setProperty("ltf.backend.url", "http://127.0.0.1:1");
        ((EditText) other.findViewById(R.id.email)).setText("x@example.org");
        other.send(null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Could not reach the server. Please check your internet connection.", latestDialogMessage());
        // After a failed send the screen stays open and shows the connection dialog.
        assertFalse(other.isFinishing());

        ShareActivity own = launch(ShareActivity.class, new Intent(context(), ShareActivity.class).putExtra("NAME", ""));
        // Only the own entry can be shared on Facebook.
        assertEquals(View.VISIBLE, visibility(own, R.id.fbShareBtn));
        own.onShareFacebookBtn(null);
        Intent browser = nextStarted(own);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser opens the Facebook sharer with the app's store page as the shared link.
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=https://play.google.com/store/apps/details?id=hu.daltavik.lungtumourfilter",
                browser.getData().toString());
    }
}
