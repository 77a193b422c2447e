/*
 * Tests the SDK against local GiraffeServer instances under Robolectric. The tests cover
 * registration and login, delivery of events and properties tracked before and after init, voucher
 * claims, resending after dropped requests, and the full-control flag. Each test rebuilds the SDK
 * singleton by reflection to act as a fresh process. Its servers are started through server(),
 * which also points the SDK's base URL at them. It polls with await, since the SDK answers on
 * network threads. The servers are stopped after every test.
 */
package com.alleza.giraffesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alleza.giraffesdk.models.VoucherResponse;
import com.google.gson.JsonObject;

import giraffeserver.GiraffeServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GiraffeSDKTest {
    /**
     * Keeps every server a test starts, so that stopServers can shut all of them down even when
     * the test fails.
     */
    private final List<GiraffeServer> servers = new ArrayList<>();
    private GiraffeSDK sdk;

    /** Waits for the SDK's network threads, running the main looper's posts meanwhile. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Checks the condition before each 20 ms sleep, so a condition that is already true
        // returns at once; after 10 seconds the test fails.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
        }
    }

    /** The same check, with the main looper's clock moved past the SDK's session retry delay first. */
    private static BooleanSupplier pastTheRetryDelay(BooleanSupplier done) {
        // Each poll moves the looper's clock 30 seconds ahead, so a retry scheduled within that
        // time runs on the next poll without a real wait.
        return () -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); return done.getAsBoolean(); };
    }

    /** Starts a server that knows the vouchers and points the SDK's next init at it. */
    private GiraffeServer server(Map<String, String> vouchers) throws Exception {
        GiraffeServer server = new GiraffeServer("YOUR_HASHWORD", vouchers);
        servers.add(server);
        // A system property is shared by the whole process, so the latest server wins, and a
        // second server redirects the inits that follow to itself.
        System.setProperty("giraffesdk.baseUrl", server.url());
        return server;
    }

    private static List<String> received(GiraffeServer server, String path) {
        synchronized (server.received) {
            // Keeps the requests that start with path and drops the path plus the one character
            // after it, leaving the body for the tests to compare.
            return server.received.stream().filter(r -> r.startsWith(path)).map(r -> r.substring(path.length() + 1)).collect(Collectors.toList());
        }
    }

    /** A new process: the singleton is made again for this test's application. */
    @Before
    public void newProcess() throws Exception {
        Field instance = GiraffeSDK.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        // The old instance is registered on EventBus's static default bus, and unregistering it
        // stops it from receiving events meant for the new instance.
        if (instance.get(null) != null) EventBus.getDefault().unregister(instance.get(null));
        instance.set(null, null);
        sdk = GiraffeSDK.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServers() {
        servers.forEach(GiraffeServer::stop);
    }

    @Test
    public void initRegistersThenLogsInAndA403RegistersAgain() throws Exception {
        GiraffeServer first = server(Map.of());
        sdk.init("key");
        // The first init against a server with no account registers, and the body it sends is kept
        // to compare with the later login.
        await(() -> received(first, "POST /auth/register").size() == 1);
        String registered = received(first, "POST /auth/register").get(0);

        sdk.init("key");
        await(() -> received(first, "POST /auth/login").size() == 1);
        // A second init logs in with the same body it registered with and does not register again.
        assertEquals(registered, received(first, "POST /auth/login").get(0));
        assertEquals(1, received(first, "POST /auth/register").size());

        // A new server knows no account, so the login is expected to be refused, followed by a new
        // registration with a different body.
        GiraffeServer second = server(Map.of());
        sdk.init("key");
        await(() -> received(second, "POST /auth/register").size() == 1);
        assertEquals(1, received(second, "POST /auth/login").size());
        assertNotEquals(registered, received(second, "POST /auth/register").get(0));
    }

    @Test
    public void eventsAndPropertiesReachTheServerOnceEachQueuedOrNot() throws Exception {
        GiraffeServer server = server(Map.of());
        JsonObject properties = new JsonObject();
        properties.addProperty("score", 10);
        // Events tracked before init are expected to be queued and sent once init has finished.
        sdk.trackEvent("queued first", properties);
        sdk.trackEvent("queued second");
        // An empty name is rejected with the log message checked below and never reaches the
        // server.
        sdk.trackEvent("");
        sdk.trackProperty("level", new JsonObject());
        sdk.init("key");
        await(() -> received(server, "POST /events/add").size() == 2 && received(server, "POST /properties/add").size() == 1);
        sdk.trackEvent("sent");
        sdk.trackProperty("", new JsonObject());
        await(() -> received(server, "POST /events/add").size() == 3);
        // Gives any duplicate request time to arrive before the exact counts are checked.
        Thread.sleep(200);

        // The order of arrival is not fixed, so the bodies are sorted first; the properties given
        // to trackEvent are merged with eventName into one JSON object.
        assertEquals(List.of("{\"eventName\":\"queued second\"}", "{\"eventName\":\"sent\"}", "{\"score\":10,\"eventName\":\"queued first\"}"),
                received(server, "POST /events/add").stream().sorted().collect(Collectors.toList()));
        assertEquals(List.of("{\"name\":\"level\"}"), received(server, "POST /properties/add"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("An event name is required!")));
    }

    @Test
    public void vouchersAreDecryptedRefusedOrMissing() throws Exception {
        server(Map.of("GIFT", "100 gems"));
        List<String> completed = new ArrayList<>();
        List<String> failed = new ArrayList<>();
        GiraffeSDK.onVoucherCallback listener = new GiraffeSDK.onVoucherCallback() {
            public void onCompleted(VoucherResponse response) { completed.add(response.payload + " / " + response.error); }
            public void onFailed(VoucherResponse response) { failed.add(response.error); }
        };

        // A claim made before init is expected to wait for the session and then complete.
        sdk.claimVoucherCode("GIFT", listener);
        sdk.init("key");
        await(() -> completed.size() == 1);
        sdk.claimVoucherCode("GIFT", listener);
        // The second claim of the same code is expected to arrive through onCompleted, with no
        // payload and the server's refusal as its error.
        await(() -> completed.size() == 2);
        // An empty code fails at once through onFailed, so no await is needed before the checks.
        sdk.claimVoucherCode("", listener);

        assertEquals(List.of("100 gems / null", "null / Voucher code is unknown or already claimed"), completed);
        assertEquals(List.of("Code is missing or invalid"), failed);
    }

    @Test
    public void requestsLostToTheNetworkAreSentAgain() throws Exception {
        GiraffeServer server = server(Map.of("GIFT", "100 gems"));
        List<String> completed = new ArrayList<>();
        server.dropNext = 1;
        sdk.init("key");
        // With one request dropped, registration succeeds only if the SDK retries after its delay,
        // which pastTheRetryDelay moves past.
        await(pastTheRetryDelay(() -> received(server, "POST /auth/register").size() == 1));
        server.dropNext = 1;
        sdk.init("key");
        await(pastTheRetryDelay(() -> received(server, "POST /auth/login").size() == 1));

        // With three requests dropped, the event, the property and the voucher claim must each
        // still arrive, and the claim must still deliver its payload.
        server.dropNext = 3;
        sdk.trackEvent("sent again");
        sdk.trackProperty("level", new JsonObject());
        sdk.claimVoucherCode("GIFT", new GiraffeSDK.onVoucherCallback() {
            public void onCompleted(VoucherResponse response) { completed.add(response.payload); }
            public void onFailed(VoucherResponse response) { completed.add(response.error); }
        });
        await(() -> completed.size() == 1 && received(server, "POST /events/add").size() == 1 && received(server, "POST /properties/add").size() == 1);
        assertEquals(List.of("100 gems"), completed);
    }

    @Test
    public void fullControlOnlyLogs() throws Exception {
        GiraffeServer server = server(Map.of());
        // Passing true for full control is expected to send nothing and only log; the sleep gives
        // any stray request time to show up.
        sdk.init("key", true);
        Thread.sleep(200);
        assertTrue(server.received.isEmpty());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("Currently Full control is not available")));
    }
}
