// Stand-in for the Facebook SDK's GraphRequest: the "me" request answers from the signed-in
// Profile of the stand-in (see LoginManager.setAccount).
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers at once. The object holds the id and the asked "fields" (name, email) the profile has;
     * without "fields", the id and the name. It is null when the token's user is not signed in.
     */
    public void executeAsync() {
        JSONObject object = null;
        Profile profile = Profile.getCurrentProfile();
        if (profile != null && accessToken != null && profile.getId().equals(accessToken.getUserId())) {
            try {
                object = new JSONObject();
                object.put("id", profile.getId());
                String fields = parameters.getString("fields", "name");
                for (String field : fields.split(",")) {
                    field = field.trim();
                    if (field.equals("name") && profile.getName() != null) {
                        object.put("name", profile.getName());
                    } else if (field.equals("email") && profile.getEmail() != null) {
                        object.put("email", profile.getEmail());
                    }
                }
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
        }
        callback.onCompleted(object, new GraphResponse());
    }
}
