// Stand-in for com.facebook.AccessToken of the Facebook login SDK, a sign-in service not rebuilt
// here. This is a stand-in: no one is ever signed in through Facebook, so there is no current token.
package com.facebook;

public final class AccessToken {
    private AccessToken() {
    }

    /** Always null: no Facebook sign-in exists in this build. */
    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
