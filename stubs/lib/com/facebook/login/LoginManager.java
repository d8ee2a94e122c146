// Stand-in for com.facebook.login.LoginManager of the Facebook login SDK, a sign-in service not
// rebuilt here. This is a stand-in: no one signs in through Facebook, so signing out has nothing to
// clear.
package com.facebook.login;

public final class LoginManager {
    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    /** Nothing to clear: there is never a Facebook session in this build. */
    public void logOut() {
    }
}
