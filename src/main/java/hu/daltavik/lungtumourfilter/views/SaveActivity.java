/*
 * Stores the current test result in the SaveStore, either for the user (empty name, rbSelf) or
 * under a typed name (rbOther), and reports it to the backend. Typing in the name field selects
 * rbOther and checks the name against the names loaded once in onCreate, showing a warning when
 * that name already exists. The risk enum from ResultActivity's "risk" extra picks the background
 * and the title. save marks the TEST_DATA preferences as saved, and ResultActivity reads that flag
 * to hide its save button.
 */
package hu.daltavik.lungtumourfilter.views;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import hu.daltavik.lungtumourfilter.R;
import hu.daltavik.lungtumourfilter.backend.Backend;
import hu.daltavik.lungtumourfilter.database.SaveStore;
import hu.daltavik.lungtumourfilter.models.TestData;
import hu.daltavik.lungtumourfilter.utils.RiskCalculator;

import java.util.List;

public class SaveActivity extends BaseActivity {

    SaveStore saveStore;
    /**
     * A snapshot taken in onCreate; it is not reloaded while this screen is open.
     */
    List<String> names;
    EditText nameInput;
    RiskCalculator.RISK risk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_save);
        super.onCreate(savedInstanceState);

        saveStore = new SaveStore(appPreferences);
        names = saveStore.getNames();

        nameInput = (EditText) findViewById(R.id.nameInput);
        final TextView warningLabel = (TextView) findViewById(R.id.warningLabel);

        showWarningIfNeeded(warningLabel);

        // Any edit switches the choice to rbOther, so typing means saving for someone else.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                RadioButton rbOther = (RadioButton) findViewById(R.id.rbOther);
                rbOther.setChecked(true);
                showWarningIfNeeded(warningLabel);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ImageView background = (ImageView) findViewById(R.id.background_image);
        TextView label = (TextView) findViewById(R.id.riskLabel);
        // The caller must supply this extra, as ResultActivity does through setRisk; a null value
        // makes the switch below throw.
        risk = (RiskCalculator.RISK) getIntent().getSerializableExtra("risk");

        switch (risk) {
            case GREEN:
                background.setImageResource(R.drawable.background_green);
                label.setText(GetString("advice_green_title"));
                break;
            case YELLOW:
                background.setImageResource(R.drawable.background_yellow);
                label.setText(GetString("advice_yellow_title"));
                break;
            case RED:
                background.setImageResource(R.drawable.background_red);
                label.setText(GetString("advice_red_title"));
                break;
        }

    }

    /**
     * Hides the label unless the name is already stored; for the empty name it sets the
     * without-name text only when rbSelf is checked, otherwise the with-name text, and then shows
     * the label.
     */
    private void showWarningIfNeeded(TextView warning) {
        String name = getName();
        // The input is lowercased before lookup and compared against the names exactly as getNames
        // returned them.
        if (!names.contains(name.toLowerCase())) {
            warning.setVisibility(View.GONE);
            return;
        }

        if (name.isEmpty()) {
            RadioButton rbSelf = (RadioButton) findViewById(R.id.rbSelf);
            if (rbSelf.isChecked()) {
                warning.setText(GetString("save_results_saved_already_without_name"));
            }
        } else {
            warning.setText(GetString("save_results_saved_already_with_name"));
        }
        warning.setVisibility(View.VISIBLE);
    }

    public void save(View view) {
        // Saving for someone else needs a non-empty name; saving for oneself uses the empty name
        // from getName.
        if (((RadioButton) findViewById(R.id.rbOther)).isChecked() && nameInput.getText().toString().isEmpty()) {
            showWarning("registration_alert_name_empty");
            return;
        }

        SharedPreferences preferences = getSharedPreferences("TEST_DATA", MODE_PRIVATE);
        // Written before TestData is read from the same preferences; apply updates the in-memory
        // value at once, so ResultActivity.onResume sees it on return.
        preferences.edit().putBoolean("saved", true).apply();
        TestData data = new TestData(preferences);
        // Uses the same zero offset that ResultActivity uses for a fresh result, and runs before
        // the data is stored and sent.
        new RiskCalculator(data).calculate(0);
        String name = getName();
        saveStore.save(name, data);
        // Defaults to false when the caller sets no "campaign" extra, as with
        // ResultActivity.saveResults.
        Boolean campaign = getIntent().getBooleanExtra("campaign", false);
        // The true flag marks a saved result, unlike ResultActivity.advice, which sends false for
        // unsaved views.
        Backend.sendTestData(data, getUUID(), name, true, campaign);
        finish();
    }

    @Override
    public void back(View view) {
        finish();
    }

    /**
     * Returns empty for oneself; otherwise returns the typed text with its case kept, while the
     * duplicate check lowercases it.
     */
    private String getName() {
        if (((RadioButton) findViewById(R.id.rbSelf)).isChecked()) {
            return "";
        }
        return nameInput.getText().toString();
    }
}
