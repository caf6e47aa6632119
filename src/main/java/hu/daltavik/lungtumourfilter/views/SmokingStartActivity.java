/*
 * Records at what age smoking began as one of three radio choices, stored under "smoking_start" in
 * "TEST_DATA" as 0, 1 or 2, the codes ShowTestDataActivity decodes. onCreate restores the choice.
 * step requires a checked button before saving and moving on to SmokingYearsActivity, and the back
 * key saves the current state.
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

public class SmokingStartActivity extends BaseActivity {

    private RadioGroup smokingStart;
    private SharedPreferences preferences;

    @Override protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_smoking_start);
        preferences = getSharedPreferences("TEST_DATA", Context.MODE_PRIVATE);
        smokingStart = new RadioGroup((ViewGroup) findViewById(R.id.smoking_start_form));
        super.onCreate(savedInstanceState);
        setSelection();
    }

    public void step(View view) {
        // No checked button returns -1, so the user is warned and stays on this screen.
        if(smokingStart.getCheckedRadioButtonId() == -1) {
            showCheckedWarning();
        } else {
            saveSelection();
            Intent smokingYearsIntent = new Intent(this, SmokingYearsActivity.class);
            startActivity(smokingYearsIntent);
        }
    }

    private void saveSelection() {
        // The mapping is radio_15 to 0, radio_15_20 to 1 and radio_20 to 2. -1 is stored only when
        // nothing is checked, which can happen through the back key.
        int result = -1;

        switch(smokingStart.getCheckedRadioButtonId()) {
            case R.id.smoking_start_form_radio_15:
                result = 0;
                break;
            case R.id.smoking_start_form_radio_15_20:
                result = 1;
                break;
            case R.id.smoking_start_form_radio_20:
                result = 2;
                break;
        }

        preferences.edit().putInt("smoking_start", result).apply();
    }

    private void setSelection() {
        // The -1 default means no stored answer and leaves every button unchecked.
        int select = preferences.getInt("smoking_start", -1);

        switch(select) {
            case 0:
                smokingStart.checkRadioButton(R.id.smoking_start_form_radio_15);
                break;
            case 1:
                smokingStart.checkRadioButton(R.id.smoking_start_form_radio_15_20);
                break;
            case 2:
                smokingStart.checkRadioButton(R.id.smoking_start_form_radio_20);
                break;
        }
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        // Saved after the back navigation starts, so the choice is kept for the next visit.
        saveSelection();
    }

    public void showHelpDialog(View view) {
        Intent help = new Intent(this, HelpDialogActivity.class);
        help.putExtra("CONTENT", GetString("help_smoking_start"));
        startActivity(help);
    }
}
