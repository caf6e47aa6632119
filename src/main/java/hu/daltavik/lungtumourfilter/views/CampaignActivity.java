/*
 * Collects five exclusion checkboxes, stores them in TEST_DATA, and combines them with earlier
 * answers read through TestData to decide whether to recommend a chest CT. Eligible users get
 * "ct_adviced" set and see the campaign info screen; others go to the result, possibly through an
 * ad first.
 */
package hu.daltavik.lungtumourfilter.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import hu.daltavik.lungtumourfilter.R;
import hu.daltavik.lungtumourfilter.backend.AdManager;
import hu.daltavik.lungtumourfilter.models.TestData;

public class CampaignActivity extends BaseActivity {


	private CheckBox
			weightLossCheckbox, hemoptysisCheckbox, tumorIn5YearsCheckbox, chestCtIn2YearsCheckbox, previousLungOperationCheckbox;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_campaign);

		weightLossCheckbox = (CheckBox) findViewById(R.id.weight_loss_checkbox);
		hemoptysisCheckbox = (CheckBox) findViewById(R.id.hemoptysis_checkbox);
		tumorIn5YearsCheckbox = (CheckBox) findViewById(R.id.tumor_in_5_years_checkbox);
		chestCtIn2YearsCheckbox = (CheckBox) findViewById(R.id.chest_ct_in_2_years_checkbox);
		previousLungOperationCheckbox = (CheckBox) findViewById(R.id.previous_lung_operation_checkbox);

		preferences = getSharedPreferences("TEST_DATA", MODE_PRIVATE);


		super.onCreate(savedInstanceState);
		setAnswers();


	}


	public void step(View view) {
		saveAnswers();

		if (isIncludedInCampaign()) {
			preferences.edit().putBoolean("ct_adviced", true).apply();
			startActivity(new Intent(this, CampaignInfoActivity.class));
		} else {
			if (AdManager.getInstance().willPresentAd()) {
				AdActivity.next = new Intent(this, ResultActivity.class);
				startActivity(new Intent(this, AdActivity.class));
			} else {
				startActivity(new Intent(this, ResultActivity.class));
			}
		}

	}

	private boolean isIncludedInCampaign() {
		// Any checked exclusion returns false before the stored answers are read.
		if (weightLossCheckbox.isChecked()) return false;
		if (hemoptysisCheckbox.isChecked()) return false;
		if (tumorIn5YearsCheckbox.isChecked()) return false;
		if (chestCtIn2YearsCheckbox.isChecked()) return false;
		if (previousLungOperationCheckbox.isChecked()) return false;

		TestData td = new TestData(preferences);
		// Ages 55 to 80 inclusive pass.
		if (td.age < 55) return false;
		// Next comes the pack-year rule, smokingPerDay / 20 times smokingYears: 20 a day for 25
		// years gives 25 and passes, while 10 a day for 40 years gives 20 and fails.
		if (td.age > 80) return false;
		// At least 25 pack-years
		if (td.smokingPerDay / 20.0f * td.smokingYears < 25) return false;
		// A smokingQuit above 15 excludes the user unless smoking equals 1; exactly 15 still
		// passes.
		if (td.smokingQuit > 15 && td.smoking != 1) return false;
		// Reached only when every box is unchecked and all numeric limits pass.
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Saved on back too, so the boxes are restored when the user returns.
		saveAnswers();
	}

	private void saveAnswers() {
		preferences.edit()
				.putBoolean("weight_loss", weightLossCheckbox.isChecked())
				.putBoolean("hemoptysis", hemoptysisCheckbox.isChecked())
				.putBoolean("tumor_in_5_years", tumorIn5YearsCheckbox.isChecked())
				.putBoolean("chest_ct_in_2_years", chestCtIn2YearsCheckbox.isChecked())
				.putBoolean("previous_lung_operation", previousLungOperationCheckbox.isChecked())
				.apply();


	}


	private void setAnswers() {
		// Missing keys read as false, so a first visit shows all boxes unchecked.
		weightLossCheckbox.setChecked(preferences.getBoolean("weight_loss", false));
		hemoptysisCheckbox.setChecked(preferences.getBoolean("hemoptysis", false));
		tumorIn5YearsCheckbox.setChecked(preferences.getBoolean("tumor_in_5_years", false));
		chestCtIn2YearsCheckbox.setChecked(preferences.getBoolean("chest_ct_in_2_years", false));
		previousLungOperationCheckbox.setChecked(preferences.getBoolean("previous_lung_operation", false));
	}

	public void showHelpDialog(View v) {
		Intent i = new Intent(this, HelpDialogActivity.class);
		i.putExtra("CONTENT", GetString("help_campaign"));
		startActivity(i);
	}
}
