// Stand-in for the Facebook SDK's Profile: a Facebook user (id, name and, in this stand-in, email).
// The current profile is the signed-in user; LoginManager sets and clears it.
package com.facebook;

public class Profile {

    private static Profile currentProfile;

    private final String id;
    private final String name;
    private final String email;

    public Profile(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
