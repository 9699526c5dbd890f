// Stand-in for Firebase's RemoteMessage: the real SDK can't be had here. A push message is just
// its data map, given to the constructor by whoever delivers it.
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    /**
     * Kept as given, even null; Firebase builds getData()'s map from a Bundle and never returns
     * null.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
