/*
 * Shows advice for a risk level passed in the intent, picking a background image and localized
 * title and text for green, yellow or red. It then offers three ways on: recalculating with a
 * preset value, moving to the filter stations, or starting a new test.
 */
package hu.daltavik.lungtumourfilter.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hu.daltavik.lungtumourfilter.R;
import hu.daltavik.lungtumourfilter.backend.Backend;
import hu.daltavik.lungtumourfilter.utils.RiskCalculator;

public class AdviceActivity extends BaseActivity {

	public static final String FIELD_RISK = "risk";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_advice);
		super.onCreate(savedInstanceState);

		TextView titleView = (TextView) findViewById(R.id.advice_dialog_title);
		TextView textView = (TextView) findViewById(R.id.advice_dialog_text);
		ImageView imageView = (ImageView) findViewById(R.id.background_image);

		// The caller must put a RiskCalculator.RISK under FIELD_RISK; without it risk is null and
		// the switch throws NullPointerException.
		RiskCalculator.RISK risk = (RiskCalculator.RISK) getIntent().getSerializableExtra(FIELD_RISK);
		switch (risk) {
			case GREEN:
				imageView.setImageResource(R.drawable.background_green);
				titleView.setText(GetString("advice_green_title"));
				textView.setText(GetString("advice_green"));
				break;

			case YELLOW:
				imageView.setImageResource(R.drawable.background_yellow);
				titleView.setText(GetString("advice_yellow_title"));
				textView.setText(GetString("advice_yellow"));
				break;

			case RED:
				imageView.setImageResource(R.drawable.background_red);
				titleView.setText(GetString("advice_red_title"));
				textView.setText(GetString("advice_red"));
				break;
		}

	}


	public void recalculate(View view) {
		Intent intent = new Intent(this, ResultActivity.class);
		// The button's tag must hold a numeric string, parsed into the "recalculate" extra for
		// ResultActivity; a non-numeric tag throws NumberFormatException.
		intent.putExtra("recalculate", Integer.valueOf((String) view.getTag()));
		startActivity(intent);
		finish();
	}

	public void step(View view) {
		// A stored location decides which screen opens; either way this screen finishes, so back
		// does not return to it.
		if (Backend.getLocation() != null) {
			startActivity(new Intent(AdviceActivity.this, NearestLungTumourFilterActivity.class));
		} else {
			startActivity(new Intent(AdviceActivity.this, FilterStationSelectorActivity.class));
		}
		finish();
	}

	public void startNewTest(View view) {
		backToMain();
	}
}
