/*
 * Asks how many years ago smoking was quit, using a 1 to 99 picker whose value is stored under
 * "smoking_quit" in "TEST_DATA". SmokingYearsActivity opens it for the quit answer, and step
 * continues to SmokingPerDayActivity.
 */
package hu.daltavik.lungtumourfilter.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import hu.daltavik.lungtumourfilter.R;

import net.simonvt.numberpicker.NumberPicker;

public class SmokingQuitActivity extends BaseActivity {

    private NumberPicker smokingQuit;
    private SharedPreferences preferences;

    @Override protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_smoking_quit);
        preferences = getSharedPreferences("TEST_DATA", Context.MODE_PRIVATE);
        smokingQuit = (NumberPicker) findViewById(R.id.smoking_quit_form_numberpicker);
        smokingQuit.setMaxValue(99);
        smokingQuit.setMinValue(1);
        // The default of 10 stays shown until a stored value exists.
        smokingQuit.setValue(10);
        smokingQuit.setFocusable(true);
        smokingQuit.setFocusableInTouchMode(true);
        super.onCreate(savedInstanceState);
        setYears();
    }

    public void step(View view) {
        saveYears();
        Intent smokingPerDayIntent = new Intent(this, SmokingPerDayActivity.class);
        startActivity(smokingPerDayIntent);
    }

    private void saveYears() {
        preferences.edit().putInt("smoking_quit", smokingQuit.getValue()).apply();
    }

    private void setYears() {
        // -1 is the not-yet-saved marker. A saved value written here lies in 1 to 99 because it
        // comes from this picker.
        int years = preferences.getInt("smoking_quit", -1);
        if(years != -1) {
            smokingQuit.setValue(years);
        }
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        // Back also saves, so the value is restored when the screen is opened again.
        saveYears();
    }

    public void showHelpDialog(View view) {
        Intent help = new Intent(this, HelpDialogActivity.class);
        help.putExtra("CONTENT", GetString("help_smoking_quit"));
        startActivity(help);
    }
}
