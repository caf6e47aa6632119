/*
 * Asks whether the user is a passive smoker and restores the previous answer from the "TEST_DATA"
 * preferences on open. The answer is stored as 1 for yes and 0 otherwise, both before moving on to
 * RelatedLungTumourActivity and when going back.
 */
package hu.daltavik.lungtumourfilter.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import hu.daltavik.lungtumourfilter.R;

public class PassiveSmokersActivity extends BaseActivity {

    private RadioGroup passiveSmokers;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_passive_smokers);
        preferences = getSharedPreferences("TEST_DATA", MODE_PRIVATE);

        passiveSmokers = (RadioGroup) findViewById(R.id.passive_smokers_form_radiogroup);

        super.onCreate(savedInstanceState);
        // The saved answer is restored once the radio group has been found.
        setSelection();
    }

    public void step(View view) {
        // -1 from getCheckedRadioButtonId means no button is checked, so the user is warned and
        // stays on this screen.
        if (passiveSmokers.getCheckedRadioButtonId() == -1) {
            showCheckedWarning();
        } else {
            saveSelection();
            Intent intent = new Intent(PassiveSmokersActivity.this, RelatedLungTumourActivity.class);
            PassiveSmokersActivity.this.startActivity(intent);
        }
    }

    private void saveSelection() {
        // With nothing checked -1 is saved, which setSelection reads as no answer.
        int checked = passiveSmokers.getCheckedRadioButtonId();
        // Any checked button other than the yes button is stored as 0.
        preferences.edit().putInt("passive_smokers", checked == -1 ? -1 : checked == R.id.passive_smokers_form_radio_yes ? 1 : 0).apply();
    }

    private void setSelection() {
        // A missing key reads as -1, which matches no case and leaves the group unchecked.
        int selected = preferences.getInt("passive_smokers", -1);
        switch (selected)
        {
            case 0:
                passiveSmokers.check(R.id.passive_smokers_form_radio_no);
                break;
            case 1:
                passiveSmokers.check(R.id.passive_smokers_form_radio_yes);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The answer is saved even when leaving backwards, so it is restored on the next visit.
        saveSelection();
    }

    public void showHelpDialog(View view) {
        Intent intent = new Intent(this, HelpDialogActivity.class);
        intent.putExtra("CONTENT", GetString("help_passive_smokers"));
        startActivity(intent);
    }

}
