/*
 * Robolectric tests that run AccountSession against a GatewayStub, which is started before each
 * test and stopped after it. Each request gets a callback or parser whose success and error paths
 * both go through record. record fills the shared fields and sets outcome last. awaitOutcome runs
 * the main looper until outcome is set. The tests cover a sign-in followed by a request decoded
 * into its model on the main thread, a gateway error with its message, a reply that is not JSON,
 * and a port with nothing listening.
 */
package com.mq.zaldevel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.mq.zaldevel.model.ModelSubMainInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import gateway.GatewayStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest {

    private Context context;
    private GatewayStub gateway;
    private final AccountSession session = AccountSession.getInstance();

    /** What reached the parser: "ok" or "error", with its data, the error's message and code. */
    private final AtomicReference<String> outcome = new AtomicReference<>();
    private Object data;
    private String errorMessage;
    /**
     * This starts at -1 so that a 0 after the call can only have come from record.
     */
    private int errorStatus = -1;
    /**
     * This is the looper of the thread the callback ran on, or null if that thread has none.
     */
    private Looper callbackLooper;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // start opens the stub on a free port and stores its URL under
        // AccountSession.KEY_GATEWAY_URL, which is where the session reads the gateway address.
        gateway = TestGateway.start(context);
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    private ApiCallback callback(Class<?> model) {
        // Both the success path and the error path are routed to record, so the test can tell
        // which one ran from the value of outcome.
        return new ApiCallback(ApiCallback.ResponseType.Object, model) {
            @Override
            protected void onSuccess(Object result) {
                record("ok", result, null, 0);
            }

            @Override
            protected void onError(String errorCode, String message, int ioCode) {
                record("error", null, message, ioCode);
            }
        };
    }

    private UserLoginParser loginParser() {
        return new UserLoginParser() {
            @Override
            protected void onSuccess(Object result) {
                record("ok", result, null, 0);
            }

            @Override
            protected void onError(String errorCode, String message, int code) {
                record("error", null, message, code);
            }
        };
    }

    /**
     * outcome is set after the other fields because awaitOutcome polls only outcome. Setting it
     * first could end the wait before data or the error details are written.
     */
    private void record(String what, Object result, String message, int code) {
        data = result;
        errorMessage = message;
        errorStatus = code;
        callbackLooper = Looper.myLooper();
        outcome.set(what);
    }

    private void awaitOutcome() throws InterruptedException {
        // TestGateway.await idles the main looper every 10 ms. It throws an AssertionError if no
        // outcome arrives within 10 seconds.
        TestGateway.await(() -> outcome.get() != null);
    }

    @Test
    public void signedInRequestReachesTheCallbackAsItsModelOnTheMainThread() throws Exception {
        // The number is given with a leading 0, and getIsdn is expected to return it without that
        // 0.
        session.login(context, "09790000001", "123456", loginParser());
        awaitOutcome();
        // outcome is cleared here so that the next awaitOutcome waits for the request's own
        // callback and does not return on the login's.
        assertEquals("ok", outcome.getAndSet(null));
        assertEquals("9790000001", session.getIsdn());
        assertTrue(session.isPrepaid());

        session.request(context, "wsGetSubMainInfo", new HashMap<>(), callback(ModelSubMainInfo.class));
        awaitOutcome();

        assertEquals("ok", outcome.get());
        // The request's reply has to be handed back on the main looper, not on the thread that did
        // the network work.
        assertSame(Looper.getMainLooper(), callbackLooper);
        ModelSubMainInfo info = (ModelSubMainInfo) data;
        assertEquals("Aung Kyaw", info.name);
        assertTrue(info.isTraTruoc());
    }

    @Test
    public void gatewayErrorReachesOnErrorWithTheServerMessage() throws Exception {
        // A wrong password makes the gateway answer with an error. Its errorMessage must reach
        // onError unchanged.
        session.login(context, "9790000002", "wrong", loginParser());
        awaitOutcome();

        assertEquals("error", outcome.get());
        assertEquals("Wrong phone number or password.", errorMessage);
    }

    @Test
    public void unreadableAnswerEndsInTheErrorPath() throws Exception {
        // Port 0 lets the system pick a free loopback port. The context "/" answers every path,
        // including "/gateway".
        HttpServer garbage = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        garbage.createContext("/", exchange -> {
            byte[] body = "<html>Service Unavailable</html>".getBytes("UTF-8");
            // Status 200 with an HTML body makes the failure come from reading the body, not from
            // the HTTP status.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        garbage.start();
        try {
            // pointAt replaces the stub's URL with this server for the rest of the test.
            TestGateway.pointAt(context, "http://127.0.0.1:" + garbage.getAddress().getPort() + "/gateway");
            session.request(context, "wsGetAppConfig", new HashMap<>(), callback(Object.class));
            awaitOutcome();
        } finally {
            // The server is stopped in finally, so it is closed even when awaitOutcome throws.
            garbage.stop(0);
        }

        assertEquals("error", outcome.get());
        // An unreadable reply has no server message, so onError receives null.
        assertNull(errorMessage);
    }

    @Test
    public void gatewayThatIsDownEndsInTheErrorPath() throws Exception {
        int closedPort;
        // Opening and then closing a ServerSocket yields a port with nothing listening on it, so
        // the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        TestGateway.pointAt(context, "http://127.0.0.1:" + closedPort + "/gateway");

        session.request(context, "wsGetAppConfig", new HashMap<>(), callback(Object.class));
        awaitOutcome();

        assertEquals("error", outcome.get());
        // After a connection failure the error path passes an ioCode of 0.
        assertEquals(0, errorStatus);
    }
}
