/*
 * Asks how many cigarettes were smoked per day with a picker limited to 1 to 200, storing the
 * value under "smoking_per_day" in "TEST_DATA". The question wording depends on the earlier
 * "smoking" answer. Both step and the back key save the value, and step always continues with
 * PassiveSmokersActivity.
 */
package hu.daltavik.lungtumourfilter.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import hu.daltavik.lungtumourfilter.R;

import net.simonvt.numberpicker.NumberPicker;

public class SmokingPerDayActivity extends BaseActivity {

    private NumberPicker cigarettesPerDay;
    private SharedPreferences preferences;

    @Override protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_smoking_per_day);
        preferences = getSharedPreferences("TEST_DATA", Context.MODE_PRIVATE);
        cigarettesPerDay = (NumberPicker) findViewById(R.id.cigarettes_per_day_numberpicker);
        cigarettesPerDay.setMaxValue(200);
        cigarettesPerDay.setMinValue(1);
        // Initial value 20. setSelection later replaces it with the stored value, whose default is
        // also 20.
        cigarettesPerDay.setValue(20);
        cigarettesPerDay.setFocusable(true);
        cigarettesPerDay.setFocusableInTouchMode(true);

        TextView questionLabel = (TextView) findViewById(R.id.smoking_per_day_question);
        // Code 1 (currently smoking) gets present-tense wording. Any other code, such as 2 for
        // quit, gets past tense.
        if(preferences.getInt("smoking", -1) == 1) {
            questionLabel.setText(GetString("smoking_per_day_question_present"));
        } else {
            questionLabel.setText(GetString("smoking_per_day_question_past"));
        }

        super.onCreate(savedInstanceState);
        setSelection();
    }

    public void step(View view) {
        saveSelection();
        Intent passive_smoker = new Intent(this, PassiveSmokersActivity.class);
        startActivity(passive_smoker);
    }

    private void saveSelection() {
        // Stores the picker value as is, so it stays within 1 to 200.
        preferences.edit().putInt("smoking_per_day", cigarettesPerDay.getValue()).apply();
    }

    private void setSelection() {
        int select = preferences.getInt("smoking_per_day", 20);
        cigarettesPerDay.setValue(select);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
        saveSelection();
    }

    public void showHelpDialog(View view) {
        Intent help = new Intent(this, HelpDialogActivity.class);
        help.putExtra("CONTENT", GetString("help_smoking_per_day"));
        startActivity(help);
    }
}
