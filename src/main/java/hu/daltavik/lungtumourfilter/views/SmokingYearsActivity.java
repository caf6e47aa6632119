/*
 * Asks for the number of smoking years with a 1 to 99 picker, stored under "smoking_years" in
 * "TEST_DATA". It decides the next screen from the earlier "smoking" answer. onCreate restores the
 * saved count, and both step and the back key save it.
 */
package hu.daltavik.lungtumourfilter.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import hu.daltavik.lungtumourfilter.R;

import net.simonvt.numberpicker.NumberPicker;

public class SmokingYearsActivity extends BaseActivity {

    private NumberPicker smokingYears;
    private SharedPreferences preferences;

    @Override protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_smoking_years);
        preferences = getSharedPreferences("TEST_DATA", Context.MODE_PRIVATE);
        smokingYears = (NumberPicker) findViewById(R.id.smoking_years_form_numberpicker);
        smokingYears.setMaxValue(99);
        smokingYears.setMinValue(1);
        // The default of 10 is kept when nothing is stored.
        smokingYears.setValue(10);
        smokingYears.setFocusable(true);
        smokingYears.setFocusableInTouchMode(true);
        super.onCreate(savedInstanceState);
        setYears();
    }

    public void step(View view) {
        saveYears();
        // Current smokers (1) go straight to the per-day question. Those who quit (2) first answer
        // SmokingQuitActivity, which then leads to the same per-day screen. For any other code,
        // step saves but opens nothing.
        int select = preferences.getInt("smoking", -1);
        switch(select) {
            case 1:
                Intent smokingPerDayIntent = new Intent(this, SmokingPerDayActivity.class);
                startActivity(smokingPerDayIntent);
                break;
            case 2:
                Intent smokingQuitIntent = new Intent(this, SmokingQuitActivity.class);
                startActivity(smokingQuitIntent);
                break;
        }
    }

    private void saveYears() {
        preferences.edit().putInt("smoking_years", smokingYears.getValue()).apply();
    }

    private void setYears() {
        // -1 marks a value that has not been saved yet, so the picker keeps its default.
        int years = preferences.getInt("smoking_years", -1);
        if(years != -1) {
            smokingYears.setValue(years);
        }
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        saveYears();
    }

    public void showHelpDialog(View view) {
        Intent help = new Intent(this, HelpDialogActivity.class);
        help.putExtra("CONTENT", GetString("help_smoking_years"));
        startActivity(help);
    }
}
