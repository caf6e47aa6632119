/*
 * Lets the user go on to sign-in or ask the backend to resend the verification email.
 */
package hu.daltavik.lungtumourfilter.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import hu.daltavik.lungtumourfilter.R;
import hu.daltavik.lungtumourfilter.backend.Backend;

public class ConfirmationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_confirmation);
		super.onCreate(savedInstanceState);
	}

	public void login(View view) {
		// LoginActivity opens on top; this screen stays in the back stack.
		startActivity(new Intent(this, LoginActivity.class));

	}

	public void resend(View view) {
		// Uses the email stored in APP_DATA, which is null if none was saved.
		Backend.resendVerificationEmail(getEmail());
	}
}
