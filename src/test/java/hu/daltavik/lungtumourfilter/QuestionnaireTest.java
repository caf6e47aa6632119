/*
 * Walks the questionnaire as a user would: it clicks views by their translation key, answers radio
 * buttons and number pickers, and follows each started activity. Answers land in the TEST_DATA
 * preferences under KEYS. answers() renders them as a comma-separated row with -1 for any unset
 * key, and answer() writes a row directly so a test can skip the question screens. Tests that
 * expect the ad screen first wait until AdManager can present an ad, which depends on the hu SIM
 * set in the shared setup. Expected texts are looked up among LocaleStore's en_GB strings instead
 * of being written into the tests.
 */
package hu.daltavik.lungtumourfilter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import hu.daltavik.lungtumourfilter.backend.AdManager;
import hu.daltavik.lungtumourfilter.backend.Backend;
import hu.daltavik.lungtumourfilter.database.LocaleStore;
import hu.daltavik.lungtumourfilter.utils.FontUtility;
import hu.daltavik.lungtumourfilter.utils.RiskCalculator.RISK;
import hu.daltavik.lungtumourfilter.views.*;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class QuestionnaireTest extends AppTestSupport {

    /**
     * Index i of an answer() row or an answers() string is KEYS[i]; for example, position 6 is
     * smoking and position 7 is smoking_start.
     */
    private static final String[] KEYS = {"sex", "age", "asbestos", "city", "related_lung_tumour", "passive_smokers",
            "smoking", "smoking_start", "smoking_per_day", "smoking_years", "smoking_quit"};

    /** Each question screen with a view that answers it. */
    private static final Object[][] QUESTIONS = {{SexActivity.class, R.id.sex_form_radio_female},
            {AgeActivity.class, R.id.age_form_numberpicker}, {SmokingActivity.class, R.id.smoking_form_radio_quit},
            {SmokingStartActivity.class, R.id.smoking_start_form_radio_20},
            {SmokingYearsActivity.class, R.id.smoking_years_form_numberpicker},
            {SmokingQuitActivity.class, R.id.smoking_quit_form_numberpicker},
            {SmokingPerDayActivity.class, R.id.cigarettes_per_day_numberpicker},
            {PassiveSmokersActivity.class, R.id.passive_smokers_form_radio_no},
            {RelatedLungTumourActivity.class, R.id.related_lung_tumour_radio_1},
            {CityActivity.class, R.id.city_form_radio_no}, {AsbestosActivity.class, R.id.asbestos_form_radio_yes}};

    @Test
    public void introductionLeadsToTheQuestionsThroughAnAdAndToTheSavedResults() {
        startApp();
        // The ad list loads after startApp returns; the test with a French SIM shows that without
        // an ad the introduction goes straight to SexActivity.
        waitFor(() -> AdManager.getInstance().willPresentAd());
        IntroductionPartOneActivity one = launch(IntroductionPartOneActivity.class, null);
        click(one, "next");
        IntroductionPartTwoActivity two = follow(one, IntroductionPartTwoActivity.class);
        click(two, "intro_show_saves");
        // assertStarted consumes the ShowSavesActivity intent, so the follow() below sees only the
        // intent that intro_start_test starts.
        assertStarted(two, ShowSavesActivity.class);
        click(two, "intro_start_test");
        follow(two, AdActivity.class);
        // AdActivity holds the real next screen in its static next field, so the questions begin
        // only after the ad.
        assertEquals(SexActivity.class.getName(), AdActivity.next.getComponent().getClassName());
    }

    @Test
    public void withoutAnAdTheIntroductionGoesStraightToTheQuestions() {
        // A French SIM replaces the hu one set in setup and leaves no ad to present.
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        startApp();
        IntroductionPartTwoActivity two = launch(IntroductionPartTwoActivity.class, null);
        click(two, "intro_start_test");
        follow(two, SexActivity.class);
    }

    @Test
    public void aSmokerAnswersEveryQuestionAndGoesOnThroughTheAdToTheResult() {
        startApp();
        waitFor(() -> AdManager.getInstance().willPresentAd());
        Activity screen = launch(SexActivity.class, null);
        check(screen, R.id.sex_form_radio_male);
        screen = next(screen, AgeActivity.class);
        pick(screen, R.id.age_form_numberpicker, 60);
        screen = next(screen, SmokingActivity.class);
        check(screen, R.id.smoking_form_radio_yes);
        screen = next(screen, SmokingStartActivity.class);
        check(screen, R.id.smoking_start_form_radio_15_20);
        screen = next(screen, SmokingYearsActivity.class);
        pick(screen, R.id.smoking_years_form_numberpicker, 35);
        screen = next(screen, SmokingPerDayActivity.class);
        // When the user smokes now, the per-day question uses its present-tense wording.
        assertEquals(text("smoking_per_day_question_present"), shown(screen, R.id.smoking_per_day_question));
        pick(screen, R.id.cigarettes_per_day_numberpicker, 30);
        screen = next(screen, PassiveSmokersActivity.class);
        check(screen, R.id.passive_smokers_form_radio_yes);
        screen = next(screen, RelatedLungTumourActivity.class);
        check(screen, R.id.related_lung_tumour_radio_more);
        screen = next(screen, CityActivity.class);
        check(screen, R.id.city_form_radio_yes);
        screen = next(screen, AsbestosActivity.class);
        check(screen, R.id.asbestos_form_radio_no);
        // Because the answer was yes rather than quit, SmokingQuitActivity is never shown in this
        // walk.
        screen = next(screen, AdActivity.class);
        // In KEYS order: male 1, age 60, asbestos no 0, city yes 1, relatives more 2, passive yes
        // 1, smoking yes 1, start 15-20 as 1, 30 a day, 35 years, and quit -1 because its screen
        // was skipped.
        assertEquals("1,60,0,1,2,1,1,1,30,35,-1", answers());
        click(screen, "ad_next");
        follow(screen, ResultActivity.class);
    }

    @Test
    public void nonSmokersSkipTheSmokingQuestionsAndQuittersAreAskedWhenTheyQuit() {
        startApp();
        Activity smoking = launch(SmokingActivity.class, null);
        check(smoking, R.id.smoking_form_radio_no);
        // Answering no jumps straight past all the smoking questions to passive smokers.
        next(smoking, PassiveSmokersActivity.class);

        // The same SmokingActivity is answered again; changing to quit and pressing next starts
        // the smoking chain, which now includes the quit question.
        check(smoking, R.id.smoking_form_radio_quit);
        Activity screen = next(smoking, SmokingStartActivity.class);
        check(screen, R.id.smoking_start_form_radio_15);
        screen = next(next(screen, SmokingYearsActivity.class), SmokingQuitActivity.class);
        pick(screen, R.id.smoking_quit_form_numberpicker, 16);
        screen = next(screen, SmokingPerDayActivity.class);
        // A quitter gets the past-tense wording of the per-day question.
        assertEquals(text("smoking_per_day_question_past"), shown(screen, R.id.smoking_per_day_question));
        // Only smoking keys are set: quit 2, start before 15 as 0, years 10 from the untouched
        // picker, and quit 16. Per-day stays -1 because that screen was opened but never left.
        assertEquals("-1,-1,-1,-1,-1,-1,2,0,-1,10,16", answers());
    }

    @Test
    public void aQuestionLeftUnansweredShowsTheWarningAndStaysUnansweredAfterBack() {
        startApp();
        for (Object[] question : QUESTIONS) {
            Activity screen = launch(screen(question), null);
            if (screen.findViewById((Integer) question[1]) instanceof NumberPicker) {
                continue; // a picker always holds an answer
            }
            // Resetting makes getLatestAlertDialog return this screen's dialog rather than one
            // left over from the previous question.
            ShadowAlertDialog.reset();
            // Drains intents already queued for this activity, so the null check below sees only
            // what pressing next starts.
            while (shadowOf(screen).getNextStartedActivity() != null) {
            }
            click(screen, "next");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(question[0].toString(), dialog.isShowing());
            assertEquals(text("base_alert_dialog_message"), shadowOf(dialog).getMessage().toString());
            // The warning blocks navigation: pressing next must start nothing.
            assertNull(question[0].toString(), shadowOf(screen).getNextStartedActivity());
            click(screen, "back");
        }
        // The row shows that going back from an unanswered screen stores nothing, and neither does
        // merely opening a picker screen.
        assertEquals("-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1", answers());
    }

    @Test
    public void anAnswerIsKeptWhenGoingBackAndShownAgain() {
        startApp();
        for (Object[] question : QUESTIONS) {
            int id = (Integer) question[1];
            Activity screen = launch(screen(question), null);
            if (screen.findViewById(id) instanceof NumberPicker) {
                pick(screen, id, 7);
            } else {
                check(screen, id);
            }
            // The answer must survive going back, because the freshly launched instance below has
            // to show it checked or set.
            click(screen, "back");
            View again = launch(screen(question), null).findViewById(id);
            if (again instanceof NumberPicker) {
                assertEquals(question[0].toString(), 7, ((NumberPicker) again).getValue());
            } else {
                assertTrue(question[0].toString(), ((CompoundButton) again).isChecked());
            }
        }
    }

    @Test
    public void everyQuestionShowsItsHelp() {
        startApp();
        for (Object[] question : QUESTIONS) {
            Activity screen = launch(screen(question), null);
            click(screen, "help");
            HelpDialogActivity help = follow(screen, HelpDialogActivity.class);
            // SmokingPerDayActivity -> help_smoking_per_day
            String key = "help_" + screen(question).getSimpleName().replace("Activity", "")
                    .replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase();
            // The help text is carried in the intent extra and is also what the help screen
            // displays.
            assertEquals(text(key), help.getIntent().getStringExtra(HelpDialogActivity.FIELD_CONTENT));
            assertEquals(text(key), shown(help, R.id.help_dialog_text));
        }
    }

    @Test
    public void adsOfTheSimCountryAndLanguageAreShownInTurnBeforeTheNextScreen() {
        MainActivity main = startApp();
        waitFor(() -> AdManager.getInstance().willPresentAd());
        // AdActivity takes its destination from the static next field, so that field is set before
        // launching the activity without an intent.
        AdActivity.next = new Intent(context(), SexActivity.class);
        AdActivity ad = launch(AdActivity.class, null);
        WebView web = ad.findViewById(R.id.ad_web_view);
        // With the setup's hu SIM, the first ad loaded is /ads/3; pressing ad_next opens the next
        // screen and finishes the ad screen.
        assertEquals(backend.getUrl() + "/ads/3", shadowOf(web).getLastLoadedUrl());
        click(ad, "ad_next");
        follow(ad, SexActivity.class);
        assertTrue(ad.isFinishing());

        Spinner spinner = main.findViewById(R.id.main_lang_spinner);
        spinner.setSelection(new LocaleStore(appData()).getIds().indexOf("hu_HU"));
        // Each getAdURL call yields the next ad in turn, and that includes the calls this wait
        // makes; it polls until the URL after the language change no longer ends in /3. The next
        // two calls must then give /2 and then /1.
        waitFor(() -> !AdManager.getInstance().getAdURL().endsWith("/3"));
        assertEquals(backend.getUrl() + "/ads/2", AdManager.getInstance().getAdURL());
        assertEquals(backend.getUrl() + "/ads/1", AdManager.getInstance().getAdURL());
    }

    @Test
    public void theResultAndItsAdviceShowTheRiskOfTheAnswers() {
        startApp();
        // Each case gives a risk's string suffix, the result and advice background drawables, and
        // an answer row in KEYS order.
        Object[][] cases = {
                {"green", R.drawable.result_green, R.drawable.background_green, new int[]{0, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
                {"yellow", R.drawable.result_yellow, R.drawable.background_yellow, new int[]{1, 45, 0, 1, 1, 1, 0, 0, 0, 0, 0}},
                {"red", R.drawable.result_red, R.drawable.background_red, new int[]{1, 65, 1, 1, 2, 1, 1, 0, 30, 45, 0}}};
        for (Object[] c : cases) {
            // answer() clears TEST_DATA first, so a case's row never mixes with the previous one.
            answer((int[]) c[3]);
            ResultActivity result = launch(ResultActivity.class, null);
            assertEquals(text("advice_" + c[0] + "_title"), shown(result, R.id.result_label));
            assertEquals(c[1], background(result));
            click(result, "result_advice");
            AdviceActivity advice = follow(result, AdviceActivity.class);
            assertEquals(text("advice_" + c[0] + "_title"), shown(advice, R.id.advice_dialog_title));
            assertEquals(text("advice_" + c[0]), shown(advice, R.id.advice_dialog_text));
            assertEquals(c[2], background(advice));
        }
    }

    @Test
    public void theBackKeyOnTheResultAsksFirst() {
        startApp();
        ResultActivity result = launch(ResultActivity.class, null);
        // onKeyDown returning true means the back key is consumed; the screen stays open until the
        // dialog's positive button is pressed.
        assertTrue(result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text("result_alert_dialog_message"), shadowOf(dialog).getMessage().toString());
        assertFalse(result.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Finishing may follow the click only after queued work runs, so the test polls the main
        // looper.
        waitFor(result::isFinishing);
    }

    @Test
    public void adviceSendsTheTestDataOnlyFromTheFirstShowing() {
        startApp();
        appData().edit().putString("uuid", "result-user").apply();
        answer(1, 65, 1, 1, 2, 1, 1, 0, 30, 45, 0);
        ResultActivity result = launch(ResultActivity.class, null);
        click(result, "result_advice");
        // Opening advice from a fresh result sends the answers once; sent() counts the backend's
        // entries for that uuid.
        waitFor(() -> sent("result-user") == 1);
        Map<String, String> sent = backend.getTestResults().get("result-user").get(0);
        // The row is the red case of the test above, and the backend receives it as risk 2 with
        // age 65 and 45 smoking years.
        assertEquals("65 2 45", sent.get("age") + " " + sent.get("risk") + " " + sent.get("smokingYears"));

        // A test marked saved in TEST_DATA is not sent again.
        testData().edit().putBoolean("saved", true).apply();
        click(launch(ResultActivity.class, null), "result_advice");
        // A fresh test sent afterwards under another uuid: the saved one's would have arrived by then.
        testData().edit().putBoolean("saved", false).apply();
        appData().edit().putString("uuid", "later-user").apply();
        click(launch(ResultActivity.class, null), "result_advice");
        waitFor(() -> sent("later-user") == 1);
        // Still exactly one entry, so the second showing of the saved test sent nothing.
        assertEquals(1, sent("result-user"));
    }

    @Test
    public void recalculatingShowsTheResultYearsAheadWithItsWarning() {
        startApp();
        // A man of 50 smoking for 15 years: GREEN now, YELLOW at 60 with 25 years of smoking.
        answer(1, 50, 0, 0, 0, 0, 1, 2, 3, 15, 0);
        AdviceActivity advice = advice(RISK.GREEN);
        // Recalculating ten years ahead opens a fresh result for the projected answers and
        // finishes the advice screen.
        click(advice, "advice_recalculate_10");
        ResultActivity result = follow(advice, ResultActivity.class);
        assertTrue(advice.isFinishing());
        assertEquals(text("advice_yellow_title"), shown(result, R.id.result_label));
        TextView warning = result.findViewById(R.id.result_recalculate_warning);
        assertEquals(View.VISIBLE, warning.getVisibility());
        // The warning is formatted with the projected age, 50 + 10 = 60.
        assertEquals(String.format(text("result_recalculate_warning"), 60), warning.getText().toString());
        // A projected result cannot be saved, so its save button is gone.
        assertEquals(View.GONE, result.findViewById(R.id.button_save).getVisibility());
    }

    @Test
    public void adviceLeadsToTheNearestStationOrTheSelectorOrANewTest() {
        startApp();
        AdviceActivity advice = advice(RISK.RED);
        // The setup clears Backend's location, so with none known the user is sent to the station
        // selector.
        click(advice, "advice_find_station");
        assertStarted(advice, FilterStationSelectorActivity.class);

        // Any Location, even an empty gps one, is enough to start the nearest-station screen
        // instead.
        Backend.setLocation(new Location("gps"));
        advice = advice(RISK.RED);
        click(advice, "advice_find_station");
        assertStarted(advice, NearestLungTumourFilterActivity.class);

        advice = advice(RISK.RED);
        click(advice, "new_test");
        Intent main = assertStarted(advice, MainActivity.class);
        // A new test returns to the existing main screen through CLEAR_TOP and closes the advice
        // screen.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(advice.isFinishing());
    }

    /** Clicks the view whose layout text is the translation key {@code key}, as a user would. */
    private static void click(Activity activity, String key) {
        // Matching on the tag R.string.text_tag finds a view by its translation key, whatever
        // language is displayed; findTextViews walks the whole content tree.
        for (TextView view : FontUtility.findTextViews(activity.findViewById(android.R.id.content))) {
            if (key.equals(String.valueOf(view.getTag(R.string.text_tag)))) {
                // performClick returns false when no click listener ran, so a view without a
                // handler fails here.
                assertTrue(view.performClick());
                return;
            }
        }
        // The message is the key that matched no view.
        throw new AssertionError(key);
    }

    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Presses next and follows the screen the answer leads to, asserting that it has the
        // expected class.
        click(from, "next");
        return follow(from, expected);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screen(Object[] question) {
        return (Class<? extends Activity>) question[0];
    }

    private static void check(Activity activity, int id) {
        // performClick on a radio button checks it, just as a tap would.
        activity.findViewById(id).performClick();
    }

    private static void pick(Activity activity, int id, int value) {
        ((NumberPicker) activity.findViewById(id)).setValue(value);
    }

    private static Object background(Activity activity) {
        // Names the shown drawable by the resource it was created from, which the cases compare
        // with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(R.id.background_image)).getDrawable()).getCreatedFromResId();
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(String key) {
        // Strings are read from the en_GB locale kept in APP_DATA, which the splash screen fills
        // during startApp.
        return new LocaleStore(appData()).get("en_GB").getValue(key);
    }

    private static SharedPreferences appData() {
        return context().getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);
    }

    private static SharedPreferences testData() {
        return context().getSharedPreferences("TEST_DATA", Context.MODE_PRIVATE);
    }

    private static AdviceActivity advice(RISK risk) {
        // Opens advice directly with a risk extra, without passing through the result screen.
        Intent intent = new Intent(context(), AdviceActivity.class).putExtra(AdviceActivity.FIELD_RISK, risk);
        return launch(AdviceActivity.class, intent);
    }

    /** Stores answers in TestData's order. */
    private static void answer(int... values) {
        // clear() drops whatever earlier steps stored; values needs at least KEYS.length entries,
        // or the loop throws.
        SharedPreferences.Editor editor = testData().edit().clear();
        for (int i = 0; i < KEYS.length; i++) {
            editor.putInt(KEYS[i], values[i]);
        }
        editor.apply();
    }

    private static String answers() {
        StringBuilder csv = new StringBuilder();
        for (String key : KEYS) {
            // getInt falls back to -1 only when the key is absent, so -1 marks an unanswered
            // question.
            csv.append(csv.length() == 0 ? "" : ",").append(testData().getInt(key, -1));
        }
        return csv.toString();
    }

    private static int sent(String uuid) {
        List<Map<String, String>> results = backend.getTestResults().get(uuid);
        // A uuid with no entries at the backend counts as zero.
        return results == null ? 0 : results.size();
    }
}
