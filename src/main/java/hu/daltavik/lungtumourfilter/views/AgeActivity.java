/*
 * Asks for the user's age with a number picker, keeps it under "age" in the TEST_DATA preferences,
 * and continues to the smoking question.
 */
package hu.daltavik.lungtumourfilter.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import hu.daltavik.lungtumourfilter.R;

import net.simonvt.numberpicker.NumberPicker;

public class AgeActivity extends BaseActivity {


	private NumberPicker age;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_age);
		preferences = getSharedPreferences("TEST_DATA", MODE_PRIVATE);

		age = (NumberPicker) findViewById(R.id.age_form_numberpicker);
		// Ages 1 to 99 can be chosen; 45 is shown until setAge replaces it with a stored value
		// other than -1.
		age.setMaxValue(99);
		age.setMinValue(1);
		age.setValue(45);
		age.setFocusable(true);
		age.setFocusableInTouchMode(true);
		// Called after the picker is set up and the layout is set, since BaseActivity.onCreate
		// walks the content view to apply fonts.
		super.onCreate(savedInstanceState);
		setAge();


	}


	public void step(View view) {
		saveAge();
		Intent smokingActivity = new Intent(this, SmokingActivity.class);
		startActivity(smokingActivity);
	}

	private void saveAge() {
		preferences.edit().putInt("age", age.getValue()).apply();
	}

	private void setAge() {
		int pref = preferences.getInt("age", -1);
		if (pref != -1)
			age.setValue(pref);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Saving on back as well means the picker shows the last value when this screen is opened
		// again.
		saveAge();
	}

	public void showHelpDialog(View v) {
		Intent i = new Intent(this, HelpDialogActivity.class);
		i.putExtra("CONTENT", GetString("help_age"));
		startActivity(i);
	}

}
