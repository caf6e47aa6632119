/*
 * Second introduction page. It leads to the sex question screen, showing an ad first when the ad
 * manager says one is due, and it can also open the saved results.
 */
package hu.daltavik.lungtumourfilter.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import hu.daltavik.lungtumourfilter.R;
import hu.daltavik.lungtumourfilter.backend.AdManager;

public class IntroductionPartTwoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_introduction_part_two);
        super.onCreate(savedInstanceState);
    }

    public void step(View view) {

        // The screen after the ad is handed over through AdActivity's static next field, so that
        // field must be set before AdActivity starts.
        if (AdManager.getInstance().willPresentAd()) {
            AdActivity.next = new Intent(this, SexActivity.class);
            startActivity(new Intent(this, AdActivity.class));
        } else {
            Intent intent;
            intent = new Intent(this, SexActivity.class);
            startActivity(intent);
        }
    }

    public void showSaves(View view) {
        startActivity(new Intent(this, ShowSavesActivity.class));
    }
}
