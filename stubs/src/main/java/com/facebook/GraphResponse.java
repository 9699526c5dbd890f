// Stand-in for the Facebook SDK's GraphResponse: the real SDK can't be had here. Carries nothing;
// the answer is the JSONObject handed to the callback next to it.
package com.facebook;

public final class GraphResponse {

    GraphResponse() {
    }
}
