/*
 * Shared base for these screens: it applies fonts and slide animations, translates visible texts
 * through a static MyLocale, hides the keyboard on background taps, and wraps the APP_DATA
 * preferences holding language, login state, uuid and email. Subclasses set their layout before
 * calling super.onCreate, because onCreate and setLanguage walk the content view for text views.
 * The locale is static, so one setLocale call relabels all later screens, and onResume reapplies
 * it whenever a screen returns to the front.
 */
package hu.daltavik.lungtumourfilter.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import hu.daltavik.lungtumourfilter.R;
import hu.daltavik.lungtumourfilter.backend.AdManager;
import hu.daltavik.lungtumourfilter.models.MyLocale;
import hu.daltavik.lungtumourfilter.utils.FontUtility;

public class BaseActivity extends FragmentActivity {

	protected SharedPreferences appPreferences;

	/**
	 * Shared by all activities; starts null, and while it is null GetString returns raw keys and
	 * setLanguage does nothing.
	 */
	protected static MyLocale locale;

	protected void setLocale(MyLocale locale) {
		BaseActivity.locale = locale;
		setLanguage();
		// Texts are refreshed first; then AdManager.init receives the SIM country code together
		// with the new locale id.
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
		String countryCode = telephonyManager.getSimCountryIso();
		AdManager.getInstance().init(countryCode, locale.getId());

	}



	@Override
	protected void onResume() {
		super.onResume();
		setLanguage();
	}

	private void closeKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	final GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			closeKeyboard();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			closeKeyboard();
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_push_left_in, R.anim.activity_push_left_out);

		// Works only because subclasses call setContentView before super.onCreate; otherwise the
		// content view has no text views to style.
		ViewGroup v = (ViewGroup) findViewById(android.R.id.content);
		FontUtility fontUtility = new FontUtility(this, v);
		fontUtility.setFontToAllTextViews();

		appPreferences = getSharedPreferences("APP_DATA", MODE_PRIVATE);


		// Taps on the background close the soft keyboard
		final GestureDetector detector = new GestureDetector(this, listener);
		detector.setOnDoubleTapListener(listener);


		// Every touch on the decor view goes to the detector; only a confirmed single tap or a
		// double tap calls closeKeyboard, and those return true as handled.
		getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
	}

	protected void showCheckedWarning() {
		showWarning("base_alert_dialog_message");
	}

	protected void showWarning(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(GetString("base_alert_dialog_title"));
		builder.setMessage(GetString(message));
		builder.setCancelable(true);

		builder.setPositiveButton(
				GetString("base_alert_dialog_button"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	protected String GetString(String key) {
		// Without a locale the key is shown as is, for example "advice_red" appears as
		// "advice_red".
		if (locale == null) {
			return key;
		} else {
			return locale.getValue(key);
		}
	}

	public void back(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_push_right_in, R.anim.activity_push_right_out);
	}


	private void setLanguage() {
		if (locale == null) {
			return;
		}
		ViewGroup v = (ViewGroup) findViewById(android.R.id.content);
		List<TextView> views = FontUtility.findTextViews(v);
		for (TextView current : views) {
			// The tag holds the original key, not the current text, so switching language twice
			// still looks up the key rather than an already translated string.
			CharSequence selectedTag = getTag(current, R.string.text_tag);
			if (selectedTag != null && selectedTag.length() != 0) {
				String newString = GetString(selectedTag.toString());
				// A null lookup result leaves the current text in place.
				if (newString != null) {
					current.setText(newString);
				}
			}
			if (current instanceof EditText) {
				EditText editText = (EditText) current;
				selectedTag = getTag(current, R.string.hint_tag);
				if (selectedTag != null && selectedTag.length() != 0) {
					String newString = GetString(selectedTag.toString());
					if (newString != null) {
						editText.setHint(newString);
					}
				}
			}
		}
	}


	// Remembers the original text or hint (used as a translation key) in the view's tag
	private CharSequence getTag(TextView textView, int id) {
		// Example: a TextView first showing "help_age" gets that string stored under text_tag, and
		// later calls return "help_age" even after setText replaced the visible text.
		Object currentTag = textView.getTag(id);
		CharSequence tag;
		if (currentTag instanceof CharSequence) {
			tag = (CharSequence) currentTag;
		} else {
			tag = id == R.string.text_tag ? textView.getText() : textView.getHint();
			textView.setTag(id, tag);
		}
		return tag;
	}

	protected String getLanguageId() {
		String langId = "";
		// A non-string value stored under "app_lang_str" makes getString throw ClassCastException;
		// it is swallowed and "" is returned.
		try {
			langId = appPreferences.getString("app_lang_str", "");
		} catch (ClassCastException e) {
		}
		return langId;
	}


	protected String getFCMToken() {
		return appPreferences.getString("fcm_token", "");
	}

	protected String getUUID() {
		return appPreferences.getString("uuid", null);
	}


	protected void showNetworkWarning() {
		showWarning("registration_alert_network_error");
	}

	protected void showProgress(final boolean show, final View form, final View progressView) {
		// On API 13 and above both views fade over the platform short animation time, with
		// visibility set at once and again when each animation ends; older versions just swap the
		// views.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

			form.setVisibility(show ? View.GONE : View.VISIBLE);
			form.animate().setDuration(shortAnimTime).alpha(
					show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					form.setVisibility(show ? View.GONE : View.VISIBLE);
				}
			});

			progressView.setVisibility(show ? View.VISIBLE : View.GONE);
			progressView.animate().setDuration(shortAnimTime).alpha(
					show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					progressView.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});
		} else {
			progressView.setVisibility(show ? View.VISIBLE : View.GONE);
			form.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}


	protected String getEmail() {
		return appPreferences.getString("email", null);
	}

	protected void logInWithUUID(String uuid) {
		appPreferences.edit().putString("uuid", uuid).putBoolean("is_logged_in", true).apply();
	}

	protected Boolean isLoggedIn() {
		return appPreferences.getBoolean("is_logged_in", false);
	}

	protected void backToMain() {
		Intent i = new Intent(this, MainActivity.class);
		// CLEAR_TOP removes the activities above an existing MainActivity in the task, and finish
		// closes this one as well.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

}
