package com.mq.zaldevel.api;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.mq.zaldevel.util.PrefsHelper;

import java.util.function.BooleanSupplier;

import gateway.GatewayStub;

/**
 * Starts the gateway stand-in on a free port and points the app's gateway setting at it.
 */
public final class TestGateway {

    private TestGateway() {
    }

    public static GatewayStub start(Context context) throws Exception {
        GatewayStub gateway = GatewayStub.start(0);
        pointAt(context, gateway.getUrl());
        return gateway;
    }

    public static void pointAt(Context context, String url) {
        PrefsHelper.putString(context, AccountSession.KEY_GATEWAY_URL, url);
    }

    /**
     * Runs the main looper until done holds (10 s at most).
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer from the session");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
