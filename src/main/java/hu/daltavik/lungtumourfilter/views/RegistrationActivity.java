/*
 * Registers the user in one of three ways: an email form, a Facebook login, or anonymously, and
 * each way first requires its own privacy checkbox to be ticked. The chosen way is kept in type
 * and the form data in data, because Backend reports the outcome later through the
 * RegistrationListener methods at the end. On success the name and email, when known, and the
 * anonymous flag are stored. An email registration then goes to ConfirmationActivity, while the
 * other two log in with the returned result and continue to the introduction.
 */
package hu.daltavik.lungtumourfilter.views;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import hu.daltavik.lungtumourfilter.R;
import hu.daltavik.lungtumourfilter.backend.Backend;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends AuthBaseActivity implements Backend.RegistrationListener {

    /**
     * Last submitted registration data; it is null after an anonymous start, which makes
     * onRegisterSuccess skip storing name and email.
     */
    Backend.RegData data;

    private View mProgressView;
    private View mRegistrationFormView;

    private ProfileTracker mProfileTracker;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_registration);
        super.onCreate(savedInstanceState);

        // Any earlier Facebook session is logged out, so a login here starts fresh.
        LoginManager.getInstance().logOut();

        // Callback registration
        callbackManager = CallbackManager.Factory.create();
        // Facebook login results reach this callback through callbackManager, which
        // onActivityResult feeds.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        final AccessToken accessToken = loginResult.getAccessToken();
                        final String userID = accessToken.getUserId();
                        Profile profile = Profile.getCurrentProfile();
                        // When the profile is not loaded yet, a ProfileTracker waits and registers
                        // once the new profile arrives.
                        if (profile == null) {
                            mProfileTracker = new ProfileTracker() {
                                @Override
                                protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                                    registerWithFacebookID(accessToken, accessToken.getUserId(), newProfile);
                                    Log.d("Facebook", "ProfileTracker callback");
                                }
                            };
                            // no need to call startTracking() on mProfileTracker
                            // because it is called by its constructor, internally.
                        } else {
                            registerWithFacebookID(accessToken, userID, profile);
                            Log.d("Facebook", "no callback");
                        }
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // A failed login only prints the error, and a cancelled one does nothing;
                        // the form stays as it is.
                        exception.printStackTrace();
                    }
                }
        );

        mRegistrationFormView = findViewById(R.id.registration_form);
        mProgressView = findViewById(R.id.login_progress);
    }

    private void registerWithFacebookID(AccessToken token, final String userID, final Profile profile) {
        // Asks the Graph API for the user's email and registers in its callback; the name comes
        // from the Facebook profile and the id from the access token.
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                data = new Backend.RegData();
                data.name = profile.getName();
                data.uuid = getUUID();

                try {
                    // A missing email field throws JSONException, and the registration then goes
                    // ahead with a null email.
                    data.email = object.getString("email");
                } catch (JSONException e) {
                    e.printStackTrace();
                    data.email = null;
                }

                Backend.registerFacebook(data, userID, getLanguageId(), getFCMToken(), RegistrationActivity.this);
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void showProgress(boolean show) {
        showProgress(show, mRegistrationFormView, mProgressView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the Facebook login callback registered in onCreate is invoked.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void next() {
        // Station loading is started with this device's UUID before the introduction screen opens.
        Backend.loadStations(this, getUUID(), appPreferences);
        startActivity(new Intent(this, IntroductionPartOneActivity.class));
    }

    private enum Type {
        Email,
        Facebook,
        Anonymous
    }

    /**
     * Set before each Backend call, since onRegisterSuccess branches on it.
     */
    private Type type;

    public void continueWithoutRegistration(View view) {
        // Each way has its own checkbox: accept_cb_3 here, accept_cb_2 for Facebook and accept_cb
        // for the email form.
        if (!((CheckBox) findViewById(R.id.accept_cb_3)).isChecked()) {
            registrationAlertPrivacy();
        } else {
            type = Type.Anonymous;
            // A form filled in earlier is not this user's, so no name or email is stored.
            data = null;
            registration_sent = true;
            showProgress(true);
            Backend.registerAnonymous(getLanguageId(), getFCMToken(), RegistrationActivity.this);
        }
    }

    private void registrationAlertPrivacy() {
        showWarning("registration_alert_privacy");
    }

    public void continueWithFacebook(View view) {
        if (!((CheckBox) findViewById(R.id.accept_cb_2)).isChecked()) {
            registrationAlertPrivacy();
        } else {
            type = Type.Facebook;
            LoginManager.getInstance().logInWithReadPermissions(RegistrationActivity.this, Arrays.asList("public_profile", "email"));
        }
    }

    /**
     * Set when an email or anonymous request is sent and cleared by each listener callback, so a
     * repeated tap on register sends nothing while a request is pending.
     */
    boolean registration_sent = false;
    public void register(View view) {
        // The form is validated first, then the checkbox, then the pending guard, so warnings
        // still appear while a request is in flight.
        data = getRegData();
        if (!validate(data))
            return;

        if (!((CheckBox) findViewById(R.id.accept_cb)).isChecked()) {
            registrationAlertPrivacy();
            return;
        }

        if (registration_sent)
            return;

        registration_sent = true;
        showProgress(true);
        type = Type.Email;
        Backend.register(data, getLanguageId(), getFCMToken(), RegistrationActivity.this);
    }

    /**
     * Checks stop at the first failure and show its warning, in this order: empty name, invalid
     * email, empty password, mismatching repeat; for example passwords "abc" and "abd" pass all
     * but the last check.
     */
    private boolean validate(Backend.RegData data) {
        if (data.name.length() == 0) {
            showWarning("registration_alert_name_empty");
            return false;
        }

        if (!isEmailValid(data.email)) {
            showWarning("registration_alert_wrong_email");
            return false;
        }

        if (data.password.length() == 0) {
            showWarning("registration_alert_password_empty");
            return false;
        }

        if (!data.password2.equals(data.password)) {
            showWarning("registration_alert_passwords_do_not_match");
            return false;
        }

        return true;
    }

    /**
     * Reads the four form fields as plain strings, empty when a field is blank, and adds the
     * device UUID.
     */
    Backend.RegData getRegData() {
        EditText nameEditText = (EditText) findViewById(R.id.nameInput);
        EditText emailEditText = (EditText) findViewById(R.id.emailInput);
        EditText passwordEditText = (EditText) findViewById(R.id.passwordInput);
        EditText password2EditText = (EditText) findViewById(R.id.password2Input);

        Backend.RegData data = new Backend.RegData();
        data.name = nameEditText.getText().toString();
        data.email = emailEditText.getText().toString();
        data.password = passwordEditText.getText().toString();
        data.password2 = password2EditText.getText().toString();
        data.uuid = getUUID();

        return data;
    }

    @Override
    public void onNetworkError() {
        // Clearing the guard and hiding the progress view lets the user submit again.
        registration_sent = false;
        showProgress(false);
        showNetworkWarning();
    }

    @Override
    public void onAlreadyRegistered() {
        registration_sent = false;
        showProgress(false);
        showWarning("registration_alert_email_exists");
    }

    @Override
    public void onRegisterSuccess(String result) {
        registration_sent = false;
        showProgress(false);
        if (data != null) {
            setNameEmail(data.name, data.email);
        }
        // The anonymous flag is true only for an anonymous registration.
        appPreferences.edit().putBoolean("is_anonymous", type == Type.Anonymous).apply();
        // Email registrations go to confirmation without logging in; Facebook and anonymous ones
        // log in with the returned result and continue.
        if (type == Type.Email) {
            Intent intent = new Intent(RegistrationActivity.this, ConfirmationActivity.class);
            startActivity(intent);
        } else {
            logInWithUUID(result);
            next();
        }
    }
}
