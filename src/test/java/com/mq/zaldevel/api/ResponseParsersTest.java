/*
 * Robolectric tests that call parseResponse directly on three parsers with hand-written JSON
 * answers. A success answer becomes a ModelDoAction, a ModelUserLogin, or null for the void
 * parser. A gateway error becomes ClientException code 1 carrying the server message. An answer of
 * the wrong shape becomes code 3. The onSuccess and onError overrides are empty because
 * parseResponse is the only method called.
 */
package com.mq.zaldevel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.mq.zaldevel.model.ModelDoAction;
import com.mq.zaldevel.model.ModelUserLogin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseParsersTest {

    private final ApiResponseParser doAction = new ModelDoActionParser() {
        @Override protected void onSuccess(Object data) { }
        @Override protected void onError(String errorCode, String message, int code) { }
    };
    private final ApiResponseParser userLogin = new UserLoginParser() {
        @Override protected void onSuccess(Object data) { }
        @Override protected void onError(String errorCode, String message, int code) { }
    };
    private final ApiResponseParser voidResponse = new VoidResponseParser() {
        @Override protected void onSuccess(Object data) { }
        @Override protected void onError(String errorCode, String message, int code) { }
    };

    @Test
    public void successAnswersBecomeTheirModels() throws Exception {
        // The outer "S200" marks the gateway call as successful. The inner result carries its own
        // errorCode, where 0 makes isSuccess() true.
        ModelDoAction action = (ModelDoAction) doAction.parseResponse(new JSONObject(
                "{\"errorCode\":\"S200\",\"errorMessage\":\"Success\",\"result\":{\"errorCode\":0,\"userMsg\":\"Done\"}}"));
        assertEquals("Done", action.userMsg);
        assertEquals(true, action.isSuccess());

        // The login fields sit at the top level of the answer, not under "result".
        String login = "{\"errorCode\":\"S200\",\"username\":\"9790000001\",\"sessionId\":\"s1\",\"token\":\"t1\"}";
        ModelUserLogin user = (ModelUserLogin) userLogin.parseResponse(new JSONObject(login));
        assertEquals("9790000001", user.username);
        assertEquals("s1", user.sessionId);
        // The expected value is built by re-serialising the same text through JSONObject, so key
        // order and formatting match what the parser stores in user.json.
        assertEquals(new JSONObject(login).toString(), user.json);

        // The void parser returns null for a success answer that has no result.
        assertNull(voidResponse.parseResponse(new JSONObject("{\"errorCode\":\"S200\"}")));
    }

    @Test
    public void gatewayErrorsBecomeCode1WithTheServerMessage() throws Exception {
        // All three parsers get the same error answer, and each must turn it into code 1 with the
        // server's text.
        for (ApiResponseParser parser : new ApiResponseParser[]{doAction, userLogin, voidResponse}) {
            ClientException e = parseFailure(parser, "{\"errorCode\":\"E403\",\"errorMessage\":\"Wrong phone number or password.\"}");
            assertEquals(1, e.getCode());
            assertEquals("Wrong phone number or password.", e.getServerMessage());
        }
    }

    @Test
    public void unreadableAnswersBecomeCode3() throws Exception {
        // Here "result" is a string where an object is expected. The next line gives a sessionId
        // that is an object, and the last gives an answer with no errorCode at all. Each of these
        // must give code 3.
        assertEquals(3, parseFailure(doAction, "{\"errorCode\":\"S200\",\"result\":\"not an object\"}").getCode());
        assertEquals(3, parseFailure(userLogin, "{\"errorCode\":\"S200\",\"sessionId\":{\"id\":1}}").getCode());
        assertEquals(3, parseFailure(voidResponse, "{\"result\":null}").getCode());
    }

    /**
     * This returns the thrown ClientException, so the caller can check its code and message.
     */
    private static ClientException parseFailure(ApiResponseParser parser, String answer) throws Exception {
        try {
            parser.parseResponse(new JSONObject(answer));
        } catch (ClientException e) {
            return e;
        }
        fail("no ClientException for " + answer);
        // This line is never reached because fail always throws. It is only there so the method
        // compiles.
        return null;
    }
}
