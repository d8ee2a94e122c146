// Stand-in for com.facebook.GraphRequest of the Facebook SDK, whose Graph API needs a Facebook
// sign-in that is not rebuilt here. This is a stand-in: a request can be made, but executeAsync sends
// nothing and never calls back, as there is no Facebook session to act on.
package com.facebook;

import android.os.Bundle;

public final class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
    }

    /** Sends nothing: there is no Facebook session in this build. */
    public void executeAsync() {
    }
}
