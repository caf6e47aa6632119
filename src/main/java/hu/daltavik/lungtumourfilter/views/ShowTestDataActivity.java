/*
 * Displays one saved questionnaire record read-only. onCreate takes the record name from the
 * launching Intent and loads the TestData from the "APP_DATA" preferences through SaveStore. It
 * then fills the risk banner and one label per answer. The smoking codes it decodes (0 no, 1 yes,
 * 2 quit) have the same meanings as those SmokingActivity writes. The name is kept in a field
 * after onCreate so that share and toResult can forward it under the same NAME key, letting the
 * next screen load the same record.
 */
package hu.daltavik.lungtumourfilter.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hu.daltavik.lungtumourfilter.R;
import hu.daltavik.lungtumourfilter.database.SaveStore;
import hu.daltavik.lungtumourfilter.models.TestData;

import org.apache.commons.lang3.text.WordUtils;

public class ShowTestDataActivity extends BaseActivity {
    /**
     * Intent extra key for the record name. This screen reads it, and it also uses it when
     * starting ShareActivity and ResultActivity.
     */
    public static final String NAME = "NAME";
    /**
     * Record name taken from the Intent. It may be null or empty, which showName displays as the
     * "myself" string.
     */
    private String name;

    @Override protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_show_test_data);
        super.onCreate(savedInstanceState);
        name = getIntent().getStringExtra(NAME);

        //Used to read out the saved test data
        SaveStore db = new SaveStore(getSharedPreferences("APP_DATA", Context.MODE_PRIVATE));
        TestData data = db.getData(name);

        //Show the name
        showName();

        //Result label
        TextView riskLabel = (TextView) findViewById(R.id.riskLabel);

        ImageView background = (ImageView) findViewById(R.id.background_image);

        //Show it
        switch(data.getRisk()) {
            case GREEN:
                background.setImageResource(R.drawable.background_green);
                riskLabel.setText(GetString("advice_green_title"));
                break;
            case YELLOW:
                background.setImageResource(R.drawable.background_yellow);
                riskLabel.setText(GetString("advice_yellow_title"));
                break;
            case RED:
                background.setImageResource(R.drawable.background_red);
                riskLabel.setText(GetString("advice_red_title"));
                break;
        }

        // This runs after the switch, so it overrides it. When a CT was advised and the active
        // locale id is "hu_HU", the banner becomes the yellow background with the orange title
        // whatever the risk level was. The null check covers the case where no locale is set.
        if (data.ctAdviced && locale != null && locale.getId().equals("hu_HU")) {
            background.setImageResource(R.drawable.background_yellow);
            riskLabel.setText(GetString("advice_orange_title"));
        }

        //Data labels
        TextView sexLabel = (TextView) findViewById(R.id.answerSexLabel);
        // Only code 1 means male; every other value, including 0, shows female.
        if(data.sex == 1) {
            sexLabel.setText(GetString("male"));
        } else {
            sexLabel.setText(GetString("female"));
        }

        TextView ageLabel = (TextView) findViewById(R.id.answerAgeLabel);
        ageLabel.setText(data.age.toString());

        setYesNo(data.asbestos, R.id.answerAsbestosLabel);
        setYesNo(data.city, R.id.answerCityLabel);

        //RelatedLungTumour information
        TextView relatedLungTumourLabel = (TextView) findViewById(R.id.answerRelatedLungTumourLabel);
        // Code 0 maps to the "no" text, 1 to the "one" text and 2 to the "more" text. Any other
        // code leaves the label text from the layout.
        switch(data.relatedLungTumour) {
            case 0:
                relatedLungTumourLabel.setText(GetString("related_lung_tumour_no"));
                break;
            case 1:
                relatedLungTumourLabel.setText(GetString("related_lung_tumour_one"));
                break;
            case 2:
                relatedLungTumourLabel.setText(GetString("related_lung_tumour_more"));
                break;
        }

        //Passive smokers
        setYesNo(data.passiveSmokers, R.id.answerPassiveSmokersLabel);

        //Smoking
        TextView smokingLabel = (TextView) findViewById(R.id.answerSmokingLabel);
        switch(data.smoking) {
            case 0:
                smokingLabel.setText(GetString("smoking_no"));
                break;
            case 1:
                smokingLabel.setText(GetString("smoking_yes"));
                break;
            case 2:
                smokingLabel.setText(GetString("smoking_quit"));
                break;
        }

        // Each answer sits in a wrapper layout, so hiding the wrapper hides the whole row, not
        // just the value.
        View layoutSmokingStartLabel = findViewById(R.id.layoutSmokingStartLabel);
        TextView smokingStartLabel = (TextView) findViewById(R.id.answerSmokingStartLabel);
        View layoutSmokingPerDayLabel = findViewById(R.id.layoutSmokingPerDayLabel);
        TextView smokingPerDayLabel = (TextView) findViewById(R.id.answerSmokingPerDayLabel);
        View layoutSmokingYearsLabel = findViewById(R.id.layoutSmokingYearsLabel);
        TextView smokingYearsLabel = (TextView) findViewById(R.id.answerSmokingYearsLabel);
        View layoutSmokingQuitLabel = findViewById(R.id.layoutSmokingQuitLabel);
        TextView smokingQuitLabel = (TextView) findViewById(R.id.answerSmokingQuitLabel);

        // Non-smokers have no detail answers. All four rows are hidden and the method returns, so
        // smokingStart, smokingPerDay, smokingYears and smokingQuit are never read for them.
        if(data.smoking == 0) {
            layoutSmokingStartLabel.setVisibility(View.GONE);
            layoutSmokingPerDayLabel.setVisibility(View.GONE);
            layoutSmokingYearsLabel.setVisibility(View.GONE);
            layoutSmokingQuitLabel.setVisibility(View.GONE);
            return;
        }

        switch(data.smokingStart) {
            case 0:
                smokingStartLabel.setText(GetString("smoking_start_15"));
                break;
            case 1:
                smokingStartLabel.setText(GetString("smoking_start_15_20"));
                break;
            case 2:
                smokingStartLabel.setText(GetString("smoking_start_20"));
                break;
        }

        // The count is split as RiskCalculator does: up to 5 a day is "less than 5".
        if(data.smokingPerDay <= 5) {
            smokingPerDayLabel.setText(GetString("smoking_less_5"));
        } else {
            smokingPerDayLabel.setText(GetString("smoking_more_5"));
        }

        smokingYearsLabel.setText(data.smokingYears.toString());

        // Code 1 (still smoking) has no quit-years value, so that row is hidden. Any other
        // non-zero code, such as 2 for quit, shows smokingQuit.
        if(data.smoking == 1) {
            layoutSmokingQuitLabel.setVisibility(View.GONE);
        } else {
            smokingQuitLabel.setText(data.smokingQuit.toString());
        }
    }

    private void showName() {
        // WordUtils.capitalize upper-cases the first letter of each whitespace-separated word, so
        // "my dad" becomes "My Dad". It returns null for null input, so the check below also
        // covers a missing extra.
        String name = WordUtils.capitalize(this.name);

        if(name == null || name.isEmpty()) {
            name = GetString("myself");
        }

        TextView nameLabel = (TextView) findViewById(R.id.nameLabel);
        nameLabel.setText(name);
    }

    /**
     * Sets the label with the specified id to yes or no based on the value passed in
     * @param result The value to be checked
     * @param id The id of the TextView that will be set
     */
    private void setYesNo(int result, int id) {
        // Code 1 is yes and every other value is no. The texts reused are the positive and
        // negative button labels of the result alert dialog.
        TextView label = (TextView) findViewById(id);
        if(result == 1) {
            label.setText(GetString("result_alert_dialog_pos_btn"));
        } else {
            label.setText(GetString("result_alert_dialog_neg_btn"));
        }
    }

    @Override
    public void back(View view) {
        // Closing this activity returns to whichever screen started it.
        finish();
    }

    public void share(View view) {
        Intent share = new Intent(this, ShareActivity.class);
        // Forwards the record name so ShareActivity can look up the same entry.
        share.putExtra(NAME, name);
        startActivity(share);
    }

    public void toResult(View view) {
        Intent view_result = new Intent(this, ResultActivity.class);
        // Forwards the record name so ResultActivity shows the result of this same record.
        view_result.putExtra(NAME, name);
        startActivity(view_result);
    }
}
