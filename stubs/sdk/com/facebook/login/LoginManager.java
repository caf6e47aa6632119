// Stand-in for the Facebook SDK's LoginManager (Facebook sign-in). Nobody can sign in until the
// host (a test) sets the Facebook account with setAccount; a login then signs that account in at
// once and reports success, else it reports cancel.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;

    /**
     * The Facebook account a login signs in, or null for none. Set by the host, not by the app.
     */
    private static Profile account;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * For the host: the account (id, name, email) that the next logins sign in; null for none.
     */
    public static void setAccount(Profile profile) {
        account = profile;
    }

    /**
     * The callback registered last gets the outcome of the logins.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Profile profile = account;
        if (profile == null) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        Profile.setCurrentProfile(profile);
        if (callback != null) {
            callback.onSuccess(new LoginResult(new AccessToken(profile.getId())));
        }
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }
}
