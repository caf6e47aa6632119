/*
 * Asks the related-lung-tumour question with three choices through the project's own RadioGroup
 * wrapper over the form layout. The answer is stored as 0, 1 or 2 under "related_lung_tumour" in
 * the same "TEST_DATA" preferences the other test screens use. It is restored on open and saved
 * both before moving on to CityActivity and when going back.
 */
package hu.daltavik.lungtumourfilter.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import hu.daltavik.lungtumourfilter.R;
import hu.daltavik.lungtumourfilter.utils.RadioGroup;

public class RelatedLungTumourActivity extends BaseActivity {

    private RadioGroup relatedLungTumour;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_related_lung_tumour);

        preferences = getSharedPreferences("TEST_DATA", MODE_PRIVATE);
        // The wrapper is built over the form's ViewGroup and is read and checked through its own
        // methods, not through the platform RadioGroup's.
        relatedLungTumour = new RadioGroup((ViewGroup) findViewById(R.id.related_lung_tumour_form));
        super.onCreate(savedInstanceState);
        setSelection();
    }

    public void step(View view) {
        // -1 means no choice is checked, so the user is warned and stays on this screen.
        if (relatedLungTumour.getCheckedRadioButtonId() == -1) {
            showCheckedWarning();
        } else {
            saveSelection();
            Intent intent = new Intent(RelatedLungTumourActivity.this, CityActivity.class);
            RelatedLungTumourActivity.this.startActivity(intent);
        }
    }

    private void saveSelection() {
        int selected;
        // Maps the checked id to the stored code: radio_0 gives 0, radio_1 gives 1, radio_more
        // gives 2, and nothing checked gives -1.
        switch (relatedLungTumour.getCheckedRadioButtonId()) {
            case R.id.related_lung_tumour_radio_0:
                selected = 0;
                break;
            case R.id.related_lung_tumour_radio_1:
                selected = 1;
                break;
            case R.id.related_lung_tumour_radio_more:
                selected = 2;
                break;
            default:
                selected = -1;
                break;
        }
        preferences.edit().putInt("related_lung_tumour", selected).apply();
    }

    private void setSelection() {
        // A missing key reads as -1, which matches no case and leaves every choice unchecked.
        int selected = preferences.getInt("related_lung_tumour", -1);
        switch (selected)
        {
            case 0:
                relatedLungTumour.checkRadioButton(R.id.related_lung_tumour_radio_0);
                break;
            case 1:
                relatedLungTumour.checkRadioButton(R.id.related_lung_tumour_radio_1);
                break;
            case 2:
                relatedLungTumour.checkRadioButton(R.id.related_lung_tumour_radio_more);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The answer is saved even when leaving backwards, so it is restored on the next visit.
        saveSelection();
    }

    public void showHelpDialog(View view) {
        Intent intent = new Intent(this, HelpDialogActivity.class);
        intent.putExtra("CONTENT", GetString("help_related_lung_tumour"));
        startActivity(intent);
    }

}
