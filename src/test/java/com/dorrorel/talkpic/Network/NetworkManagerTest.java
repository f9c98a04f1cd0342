/*
 * Checks how NetworkManager sorts server answers into the listener's two callbacks. It covers both
 * a parsed reply handed straight to onDataHandleResults and full requests against the local
 * content server. The listener writes a flat string into result, so each helper clears it,
 * triggers the call and returns what the callback left.
 */
package com.dorrorel.talkpic.Network;

import static com.dorrorel.talkpic.VideoPlayback.app.VideoPlayback.ArTestSupport.*;
import static org.junit.Assert.*;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Requests to the content server and what their results hand to the listener. */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    private static final String API = "https://data-service.example/api/";

    /**
     * Holds "success " plus the data, or the error code, a space and the message; null means no
     * callback has fired yet.
     */
    private String result;

    private final NetworkManager.OnDataListener listener = new NetworkManager.OnDataListener() {
        @Override
        public void onSuccess(JSONObject data) {
            result = "success " + data;
        }

        @Override
        public void onError(String code, String msg) {
            result = code + " " + msg;
        }
    };

    private String handle(String json) throws Exception {
        result = null;
        NetworkManager.getInstance().onDataHandleResults(new JSONObject(json), listener);
        return result;
    }

    private String request(String url) throws Exception {
        result = null;
        NetworkManager.getInstance().requestData(RuntimeEnvironment.getApplication(), url,
                new JSONObject().put("pinCode", CODE), listener);
        // The answer arrives off the test thread, so this polls, running the main looper, until a
        // callback has set result; a request that never answers fails after twenty seconds.
        waitFor(() -> result != null);
        return result;
    }

    @Test
    public void resultsGoToSuccessOrError() throws Exception {
        // Any resCd other than 0000 is an error whose message is resMsg, or empty when absent. On
        // 0000 both keys are stripped before success, and a reply with no resCd passes through
        // whole.
        assertEquals("E1 refused", handle("{resCd: 'E1', resMsg: 'refused'}"));
        assertEquals("success {}", handle("{resCd: '0000'}"));
        assertEquals("success {}", handle("{resCd: '0000', resMsg: 'ok'}"));
        assertEquals("E2 ", handle("{resCd: 'E2'}"));
        assertEquals("success {\"a\":1}", handle("{a: 1}"));
    }

    @Test
    public void requestsAnswerSuccessOrTheirErrorCodes() throws Exception {
        startContentServer();
        assertTrue(request(API + "dataSetInfoList").startsWith("success {\"xmlFilePath\""));
        assertEquals("C00002 서버 통신 중 오류가 발생했습니다.", request(API + "unknown"));
        // A file URL that is not an API endpoint fails like an unknown endpoint, with C00002.
        assertEquals("C00002 서버 통신 중 오류가 발생했습니다.", request("https://data-service.example/files/" + CODE + "/talkpic.dat"));
        // A null URL is reported as C00001, the same code as a lost network.
        assertEquals("C00001 네트워크를 확인할 수 없습니다.", request(null));

        disconnect(RuntimeEnvironment.getApplication());
        assertEquals("C00001 네트워크를 확인할 수 없습니다.", request(API + "dataSetInfoList"));
    }
}
