/*
 * Info screen whose only action opens HunchestActivity and finishes itself, so back skips past it.
 */
package hu.daltavik.lungtumourfilter.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import hu.daltavik.lungtumourfilter.R;

public class CampaignInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_campaign_info);
		// Layout first, as BaseActivity.onCreate styles the content views.
		super.onCreate(savedInstanceState);
	}


	public void step(View view) {
		startActivity(new Intent(this, HunchestActivity.class));
		finish();
	}
}
