/*
 * A form step that records the test taker's sex into the TEST_DATA preferences under "sex" and
 * then moves on to AgeActivity. onCreate restores the stored choice into the radio group. step
 * requires a choice before saving and continuing, while back saves whatever is checked, storing -1
 * when nothing is.
 */
package hu.daltavik.lungtumourfilter.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import hu.daltavik.lungtumourfilter.R;

public class SexActivity extends BaseActivity {

    private SharedPreferences preferences;
    private RadioGroup sex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sex);

        preferences = getSharedPreferences("TEST_DATA", MODE_PRIVATE);
        sex = (RadioGroup) findViewById(R.id.sex_form_radiogroup);
        // Runs after the layout is set, so the radio group exists, and before super.onCreate.
        setSelection();

        super.onCreate(savedInstanceState);
    }

    public void step(View view) {
        // With no selection, the activity warns and stays on this step.
        if (sex.getCheckedRadioButtonId() == -1) {
            showCheckedWarning();
            return;
        }
        saveSelection();
        Intent intent = new Intent(this, AgeActivity.class);
        startActivity(intent);
    }

    // Stored as 1 for male, 0 for female, -1 with nothing checked
    private void saveSelection() {
        int checked = sex.getCheckedRadioButtonId();
        preferences.edit().putInt("sex", checked == -1 ? -1 : checked == R.id.sex_form_radio_male ? 1 : 0).apply();
    }

    private void setSelection() {
        // Any value other than 0 or 1, including the -1 default, leaves the group unchecked.
        switch (preferences.getInt("sex", -1)) {
            case 0:
                sex.check(R.id.sex_form_radio_female);
                break;
            case 1:
                sex.check(R.id.sex_form_radio_male);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Still runs after the superclass handles back, so returning to this step later restores
        // the choice.
        saveSelection();
    }

    public void showHelpDialog(View view) {
        Intent intent = new Intent(this, HelpDialogActivity.class);
        String content = GetString("help_sex");


        intent.putExtra("CONTENT", content);
        startActivity(intent);
    }


}
