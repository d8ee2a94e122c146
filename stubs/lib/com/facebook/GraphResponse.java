// Stand-in for com.facebook.GraphResponse of the Facebook SDK (a sign-in service not rebuilt here).
// This is a stand-in: the answer type of a Graph API request; none is ever produced.
package com.facebook;

public final class GraphResponse {
    private GraphResponse() {
    }
}
