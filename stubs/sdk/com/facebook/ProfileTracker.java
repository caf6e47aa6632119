// Stand-in for the Facebook SDK's ProfileTracker. The stand-in LoginManager sets the current
// Profile before it reports a login, so there is never a later profile change to report.
package com.facebook;

public abstract class ProfileTracker {

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile newProfile);
}
