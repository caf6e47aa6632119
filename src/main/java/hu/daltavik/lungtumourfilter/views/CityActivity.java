/*
 * Asks a yes/no question, refuses to move on without an answer, stores it as 1 or 0 under "city"
 * in TEST_DATA, and continues to the asbestos question.
 */
package hu.daltavik.lungtumourfilter.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import hu.daltavik.lungtumourfilter.R;

public class CityActivity extends BaseActivity {


	private RadioGroup city;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_city);
		preferences = getSharedPreferences("TEST_DATA", MODE_PRIVATE);

		city = (RadioGroup) findViewById(R.id.city_form_radiogroup);
		super.onCreate(savedInstanceState);
		setSelection();


	}

	public void step(View view) {
		if (city.getCheckedRadioButtonId() == -1) {
			showCheckedWarning();
			return;
		}
		saveSelection();
		startActivity(new Intent(this, AsbestosActivity.class));
	}

	private void saveSelection() {
		// With nothing checked -1 is stored, which setSelection reads as no answer.
		int checked = city.getCheckedRadioButtonId();
		preferences.edit().putInt("city", checked == -1 ? -1 : checked == R.id.city_form_radio_yes ? 1 : 0).apply();
	}

	private void setSelection() {

		int pref = preferences.getInt("city", -1);
		// A stored 0 or 1 checks the matching button; the -1 default leaves the group empty, so
		// step then shows the warning.
		switch (pref) {
			case 0:
				city.check(R.id.city_form_radio_no);
				break;
			case 1:
				city.check(R.id.city_form_radio_yes);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The choice is also kept on back, so moving back and forth does not lose it.
		saveSelection();
	}

	public void showHelpDialog(View v) {
		Intent i = new Intent(this, HelpDialogActivity.class);
		i.putExtra("CONTENT", GetString("help_city"));
		startActivity(i);
	}

}
