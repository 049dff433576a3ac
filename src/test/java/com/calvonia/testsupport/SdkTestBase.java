/*
 * Gives each Robolectric test a running account server on loopback, SDK statics reset to a fresh
 * state, and helpers to start activities, follow started intents and wait on asynchronous results.
 * The server is started once and kept in a static field, while the SDK's URL roots are pointed at
 * it again before every test. Activities opened through start are recorded and torn down after
 * each test, together with any reply servers made by replyRoot. await drives the main looper while
 * server answers arrive on other threads.
 */
package com.calvonia.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calvonia.ads.AdsManager;
import com.calvonia.jiguang.JVerificationWrap;
import com.calvonia.up2sky.Up2SkySDK;
import com.calvonia.utils.Up2SkyData;
import com.calvonia.utils.Up2SkyGameInfo;
import com.calvonia.utils.Up2SkyPayData;
import com.calvonia.utils.Up2SkySharedInfoService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.AccountServer;

/**
 * Runs each test against the account server stand-in on loopback, with the SDK's shared session
 * as a fresh start of the app would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Started once on a free port (0) and reused by later tests that see the same static.
     */
    protected static AccountServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final List<HttpServer> replies = new ArrayList<>();

    @Before
    public void pointSdkAtServer() throws Exception {
        if (server == null) {
            server = AccountServer.start(0);
        }
        Up2SkySDK.setContextRoot(server.root() + "/gamesdk");
        Up2SkySDK.setAmsRoot(server.root() + "/account-ams");
        // The SDK keeps its session in statics, which outlive one test in Robolectric's sandbox.
        reset(Up2SkySDK.class, "userdata", new Up2SkyData());
        reset(Up2SkySDK.class, "userPayData", new Up2SkyPayData());
        reset(Up2SkySDK.class, "userGameInfo", new Up2SkyGameInfo());
        reset(Up2SkySharedInfoService.class, "util", null);
        // New helper objects and cleared flags, so no ads state, init flag or index carries over
        // from the previous test.
        Up2SkySDK.jverificationWrap = new JVerificationWrap();
        Up2SkySDK.mAdsManager = new AdsManager();
        Up2SkySDK.sharedInfoService = null;
        Up2SkySDK.mIsInit = false;
        Up2SkySDK.mIndex = 0;
    }

    /**
     * Reflection reaches private static fields; the null receiver makes set act on the static.
     */
    private static void reset(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A root that nothing listens on. */
    protected static String closedRoot() throws IOException {
        // Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
        // there, so connections to this root are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** A root whose every path answers body, a reply the server stand-in never gives. */
    protected String replyRoot(String body) throws IOException {
        // Port 0 again; the handler answers every path and method with status 200 and the same
        // body.
        HttpServer reply = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        reply.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        reply.start();
        // Kept so closeActivities can stop it after the test.
        replies.add(reply);
        return "http://127.0.0.1:" + reply.getAddress().getPort();
    }

    @After
    public void closeActivities() {
        // stop(0) closes at once without waiting for open exchanges.
        replies.forEach(reply -> reply.stop(0));
        for (ActivityController<?> controller : controllers) {
            try {
                // Runs the rest of each lifecycle; an activity the flow already finished may
                // throw, which is ignored.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the flow
            }
        }
    }

    /** Runs the main looper until done holds; server answers arrive on OkHttp's threads. */
    protected void await(BooleanSupplier done) {
        // Ten-second wall-clock deadline, which also counts the time spent idling the looper.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs posted main-looper work, so a result delivered by a posted task is
            // visible to the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // Fails the test once past the deadline; the 20 ms sleep gives other threads time to
            // deliver.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the activity is fully shown
        // when returned.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** The next screen some code started: asserts its class and opens it as the system would. */
    protected <T extends Activity> T follow(Class<T> cls) {
        // Waits because the start may be posted; getNextStartedActivity then removes the intent,
        // so the next peek sees the following one.
        await(() -> peekStarted() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** Drops the screens started so far, unopened. */
    protected void skipStarted() {
        // getNextStartedActivity removes each intent it returns, so the loop ends once the queue
        // is empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop
        }
    }

    protected Intent peekStarted() {
        // Peeking leaves the intent queued, unlike getNextStartedActivity.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }
}
