package hu.daltavik.lungtumourfilter.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import hu.daltavik.lungtumourfilter.R;
import hu.daltavik.lungtumourfilter.backend.Backend;

/**
 * Login screen.
 */
public class LoginActivity extends AuthBaseActivity implements Backend.LoginListener {

    // UI references.
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private View mProgressView;
    private View mLoginFormView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);

        // Set up the login form.
        mEmailView = findViewById(R.id.email);

        mPasswordView = findViewById(R.id.password);
        // The login action id and IME_NULL (hardware Enter) both submit. Returning true consumes
        // the event.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        Button mEmailSignInButton = findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        mLoginFormView = findViewById(R.id.save_form);
        mProgressView = findViewById(R.id.login_progress);

        // Prefills a previously stored email. A null or empty value leaves the field blank.
        String email = getEmail();
        if (email != null && !email.isEmpty()) {
            mEmailView.setText(email);
        }
    }

    /**
     * Attempts to sign in with the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {

        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        // Whenever cancel becomes true, focusView is set as well, so the requestFocus call below
        // cannot hit null.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(GetString("registration_alert_email_empty"));
            focusView = mEmailView;
            cancel = true;
        } else if (!isEmailValid(email)) {

            mEmailView.setError(GetString("registration_alert_wrong_email"));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);
            // The progress view stays visible until one of the listener callbacks below hides it.
            Backend.login(email, password, this);
        }
    }

    /**
     * Shows or hides the progress UI in place of the login form.
     */
    private void showProgress(final boolean show) {
        showProgress(show, mLoginFormView, mProgressView);
    }

    /**
     * Each callback hides the progress view first, so the form becomes usable again.
     */
    @Override
    public void onNetworkError() {
        showProgress(false);

        showNetworkWarning();
    }

    @Override
    public void onLoginError() {
        showProgress(false);

        showWarning("login_alert_error");
    }

    /**
     * The email is stored with an empty name, then the session uuid, and only then does the user
     * return to main. An account login is not anonymous, so its uuid is cleared on logout.
     */
    @Override
    public void onLoginSuccess(String uuid) {
        showProgress(false);

        setNameEmail("", mEmailView.getText().toString());
        appPreferences.edit().putBoolean("is_anonymous", false).apply();
        logInWithUUID(uuid);
        backToMain();
    }

    /**
     * Shown for accounts that still need confirmation. This screen stays on the stack beneath it.
     */
    @Override
    public void onInactive() {
        showProgress(false);

        startActivity(new Intent(this, ConfirmationActivity.class));
    }
}
