/*
 * First screen of the smoking questions. The radio choice is stored under "smoking" in the
 * "TEST_DATA" preferences as 0 for no, 1 for yes and 2 for quit, and later screens read that key
 * to choose their wording and route. onCreate restores a stored choice and step saves it and
 * routes. Pressing back also saves, so the answer survives a return to this screen.
 */
package hu.daltavik.lungtumourfilter.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import hu.daltavik.lungtumourfilter.R;
import hu.daltavik.lungtumourfilter.utils.RadioGroup;

public class SmokingActivity extends BaseActivity {

    /**
     * Wrapper from the app's utils package around the smoking_form view group, not the Android
     * widget of the same name.
     */
    private RadioGroup smoking;
    private SharedPreferences preferences;

    @Override protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_smoking);
        preferences = getSharedPreferences("TEST_DATA", Context.MODE_PRIVATE);
        smoking = new RadioGroup((ViewGroup) findViewById(R.id.smoking_form));
        super.onCreate(savedInstanceState);
        setSelection();
    }

    public void step(View view) {
        // -1 means nothing is checked: the user is warned and nothing is saved.
        if(smoking.getCheckedRadioButtonId() == -1) {
            showCheckedWarning();
        } else if(saveSelection() == 0) {
            Intent smoker = new Intent(this, PassiveSmokersActivity.class);
            startActivity(smoker);
        } else {
            Intent smoker = new Intent(this, SmokingStartActivity.class);
            startActivity(smoker);
        }
    }

    private int saveSelection() {
        // Stays -1 if no known button is checked. Going back with no choice therefore stores -1,
        // the same value setSelection treats as unanswered.
        int result = -1;

        switch(smoking.getCheckedRadioButtonId()) {
            case R.id.smoking_form_radio_no:
                result = 0;
                break;
            case R.id.smoking_form_radio_yes:
                result = 1;
                break;
            case R.id.smoking_form_radio_quit:
                result = 2;
                break;
        }

        preferences.edit().putInt("smoking", result).apply();
        return result;
    }

    private void setSelection() {
        // The -1 default means nothing is stored, so no button gets checked.
        int select = preferences.getInt("smoking", -1);

        switch(select) {
            case 0:
                smoking.checkRadioButton(R.id.smoking_form_radio_no);
                break;
            case 1:
                smoking.checkRadioButton(R.id.smoking_form_radio_yes);
                break;
            case 2:
                smoking.checkRadioButton(R.id.smoking_form_radio_quit);
                break;
        }
    }

    @Override public void onBackPressed() {
        // Saving on back keeps the choice, even an empty -1, for the next visit.
        super.onBackPressed();
        saveSelection();
    }

    public void showHelpDialog(View view) {
        Intent help = new Intent(this, HelpDialogActivity.class);
        help.putExtra("CONTENT", GetString("help_smoking"));
        startActivity(help);
    }
}
