/*
 * Shows the risk result computed from the test answers stored in the TEST_DATA preferences, and
 * sends those answers to the backend once on creation. From here the user can find a filter
 * station, save the result or start over. Both the station and save paths mark the next screen as
 * a campaign.
 */
package hu.daltavik.lungtumourfilter.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import hu.daltavik.lungtumourfilter.R;
import hu.daltavik.lungtumourfilter.backend.Backend;
import hu.daltavik.lungtumourfilter.models.TestData;
import hu.daltavik.lungtumourfilter.utils.RiskCalculator;

public class HunchestActivity extends BaseActivity {

    private RiskCalculator calculator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_hunchest);

        super.onCreate(savedInstanceState);

        SharedPreferences preferences = getSharedPreferences("TEST_DATA", MODE_PRIVATE);

        TestData testData = new TestData(preferences);
        calculator = new RiskCalculator(testData);
        // The risk is computed once here, so setRisk later reads this stored value rather than
        // recalculating it.
        calculator.calculate(0);

        Backend.sendTestData(testData, getUUID(), "", false, true);
    }

    public void step(View view) {
        Intent intent;
        // With a known location the nearest station can be found directly. Without one, the user
        // picks a station by country and county instead.
        if (Backend.getLocation() != null) {
            intent = new Intent(this, NearestLungTumourFilterActivity.class);
        } else {
            intent = new Intent(this, FilterStationSelectorActivity.class);
        }

        intent.putExtra("campaign", true);
        startActivity(intent);
        finish();
    }

    public void startNewTest(View view) {
        backToMain();
    }

    private void setRisk(Intent intent) {
        intent.putExtra("risk", calculator.getRisk());
    }

    public void saveResults(View view) {
        Intent intent = new Intent(this, SaveActivity.class);
        intent.putExtra("campaign", true);
        setRisk(intent);
        startActivity(intent);
    }
}
