/*
 * First introduction page. Its step button opens the second page on top of this one, and another
 * button returns to the main screen.
 */
package hu.daltavik.lungtumourfilter.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import hu.daltavik.lungtumourfilter.R;

public class IntroductionPartOneActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_introduction_part_one);
        super.onCreate(savedInstanceState);
    }

    public void step(View view) {

        Intent intent = new Intent(this, IntroductionPartTwoActivity.class);
        startActivity(intent);

    }

    public void backToMain(View view) {
        backToMain();
    }
}
