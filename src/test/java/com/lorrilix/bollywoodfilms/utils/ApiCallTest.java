package com.lorrilix.bollywoodfilms.utils;

import com.lorrilix.bollywoodfilms.StubServerTest;
import com.lorrilix.bollywoodfilms.interfaces.ApiResponseListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;

public class ApiCallTest extends StubServerTest {

    private final StringBuilder outcome = new StringBuilder();

    private final ApiResponseListener listener = new ApiResponseListener() {
        @Override
        public void onResponse(String response, int requestCode) throws IOException {
            if (response.contains("\"error_code\":212"))
                throw new IOException("unexpected answer");
            outcome.append("response ").append(requestCode).append(' ').append(response);
        }

        @Override
        public void onError(String error, int requestCode) {
            outcome.append("error ").append(requestCode).append(' ').append(error);
        }
    };

    @Test
    public void aFailedCallReachesOnErrorWithTheCallersRequestCode() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", null);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("authorization", null);
        ApiCall.getInstance().makeGetRequest(RuntimeEnvironment.getApplication(), ApiConstants.BASE_URL + "no_such_call", params, headers, listener, "t", 42);
        waitFor(() -> outcome.length() > 0);
        assertEquals("error 42", outcome.substring(0, 8));
    }

    @Test
    public void aListenerThatCannotReadTheAnswerGetsOnError() {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", "api-call-test");
        ApiCall.getInstance().makePostRequest(RuntimeEnvironment.getApplication(), ApiConstants.API_ADDRESS.SIGN_UP.path, params, new HashMap<String, String>(), listener, "t", 7);
        waitFor(() -> outcome.length() > 0);
        assertEquals("error 7 unexpected answer", outcome.toString());
    }
}
