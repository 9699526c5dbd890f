/*
 * Callback for request results, passing a text body or error message.
 */
package com.lorrilix.bollywoodfilms.interfaces;

import java.io.IOException;

public interface ApiResponseListener {

    /**
     * The tag tells which request answered, so one listener can serve several calls.
     */
    void onResponse(String response, int tag) throws IOException;

    void onError(String error, int tag);
}
