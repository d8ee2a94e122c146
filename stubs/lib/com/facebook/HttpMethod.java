// Stand-in for com.facebook.HttpMethod of the Facebook SDK (a sign-in service not rebuilt here).
// This is a stand-in: the verbs of a Graph API request.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
