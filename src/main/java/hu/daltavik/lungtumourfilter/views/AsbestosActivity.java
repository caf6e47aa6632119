/*
 * Asks a yes/no asbestos question and will not move on without an answer. It stores the answer as
 * 1 or 0 under "asbestos" in TEST_DATA, then routes to the campaign questions, an ad, or straight
 * to the result.
 */
package hu.daltavik.lungtumourfilter.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import hu.daltavik.lungtumourfilter.R;
import hu.daltavik.lungtumourfilter.backend.AdManager;
import hu.daltavik.lungtumourfilter.backend.Backend;

public class AsbestosActivity extends BaseActivity {


	private RadioGroup asbestos;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_asbestos);
		preferences = getSharedPreferences("TEST_DATA", MODE_PRIVATE);

		asbestos = (RadioGroup) findViewById(R.id.asbestos_form_radiogroup);
		// Runs after the layout is set and the radio group is found, and before setSelection
		// restores the saved answer.
		super.onCreate(savedInstanceState);
		setSelection();


	}

	public void step(View view) {
		if (asbestos.getCheckedRadioButtonId() == -1) {
			showCheckedWarning();
			return;
		}
		saveSelection();


		// The campaign screen is reached only with the hu_HU locale and the campaign flag on.
		// Without a locale (the process was recreated) it is skipped.
		if (locale != null && locale.getId().equals("hu_HU") && Backend.getCampaign()) {
			startActivity(new Intent(this, CampaignActivity.class));
		} else {
			// When an ad will be shown, the result screen intent is parked in the static
			// AdActivity.next and AdActivity opens in its place.
			if (AdManager.getInstance().willPresentAd()) {
				AdActivity.next = new Intent(this, ResultActivity.class);
				startActivity(new Intent(this, AdActivity.class));
			} else {
				startActivity(new Intent(this, ResultActivity.class));
			}
		}
	}

	private void saveSelection() {
		// With nothing checked -1 is stored, which setSelection reads as no answer.
		int checked = asbestos.getCheckedRadioButtonId();
		preferences.edit().putInt("asbestos", checked == -1 ? -1 : checked == R.id.asbestos_form_radio_yes ? 1 : 0).apply();
	}

	private void setSelection() {

		int pref = preferences.getInt("asbestos", -1);
		// Any other stored value, including the -1 default, leaves the group unchecked, so step
		// shows the warning until the user picks one.
		switch (pref) {
			case 0:
				asbestos.check(R.id.asbestos_form_radio_no);
				break;
			case 1:
				asbestos.check(R.id.asbestos_form_radio_yes);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Saved on back too, without the answer check, so a later visit restores whatever was
		// chosen.
		saveSelection();
	}

	public void showHelpDialog(View v) {
		Intent i = new Intent(this, HelpDialogActivity.class);
		i.putExtra("CONTENT", GetString("help_asbestos"));
		startActivity(i);
	}
}
