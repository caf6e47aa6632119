/*
 * Helpers for sign-in screens: checking email format and saving name and email into the APP_DATA
 * preferences.
 */
package hu.daltavik.lungtumourfilter.views;

import android.text.TextUtils;
import android.util.Patterns;

public class AuthBaseActivity extends BaseActivity {


	protected static boolean isEmailValid(CharSequence email) {
		// Null or empty input fails before the platform email pattern is applied.
		if (TextUtils.isEmpty(email)) {
			return false;
		}
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}


	protected void setNameEmail(String name, String email) {
		appPreferences.edit().putString("name", name).putString("email", email).apply();
	}
}
