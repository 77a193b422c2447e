/*
 * Runs the SDK through a short game session against a local GiraffeServer, then prints what the
 * server received and what the voucher listener was given. An event and a property are tracked
 * before init, the same voucher is claimed twice, and then an empty code is sent. The await calls
 * reuse GiraffeSDKTest's polling so that answers from the SDK's network threads are seen.
 */
package com.alleza.giraffesdk;

import com.alleza.giraffesdk.models.VoucherResponse;
import com.google.gson.JsonObject;

import giraffeserver.GiraffeServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the SDK as a game does, against the stand-in server on this machine. Not a test: run it
 * with mvn test -Dtest=GiraffeExample.
 */
@RunWith(RobolectricTestRunner.class)
public class GiraffeExample {
    @Test
    public void run() throws Exception {
        GiraffeServer server = new GiraffeServer("YOUR_HASHWORD", Map.of("WELCOME", "100 gems", "SPRING", "a golden hat"));
        // The SDK reads its base URL from this property at init, so it has to be set before
        // sdk.init.
        System.setProperty("giraffesdk.baseUrl", server.url());
        List<String> callbacks = new ArrayList<>();
        GiraffeSDK.onVoucherCallback listener = new GiraffeSDK.onVoucherCallback() {
            public void onCompleted(VoucherResponse response) { callbacks.add("onCompleted: payload=" + response.payload + " error=" + response.error); }
            public void onFailed(VoucherResponse response) { callbacks.add("onFailed: error=" + response.error); }
        };
        JsonObject device = new JsonObject();
        device.addProperty("model", "robolectric");

        GiraffeSDK sdk = GiraffeSDK.getInstance(RuntimeEnvironment.getApplication());
        sdk.trackEvent("game started");
        sdk.trackProperty("device", device);
        sdk.init("example-api-key");
        sdk.claimVoucherCode("WELCOME", listener);
        // Waiting for the first callback before claiming the same code again makes the second
        // claim find the code already used.
        GiraffeSDKTest.await(() -> callbacks.size() == 1);
        sdk.trackEvent("level completed");
        sdk.trackProperty("level", new JsonObject());
        sdk.claimVoucherCode("WELCOME", listener);
        GiraffeSDKTest.await(() -> callbacks.size() == 2);
        sdk.claimVoucherCode("", listener);
        // The empty code fails at once without a request, so the run waits for the two events and
        // the two properties to reach the /add paths.
        GiraffeSDKTest.await(() -> server.received.stream().filter(r -> r.contains("/add")).count() == 4);
        server.stop();

        System.out.println("The server received:");
        server.received.forEach(request -> System.out.println("  " + request));
        System.out.println("The voucher callbacks got:");
        callbacks.forEach(callback -> System.out.println("  " + callback));
    }
}
