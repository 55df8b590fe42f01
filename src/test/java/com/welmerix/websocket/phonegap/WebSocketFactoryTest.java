/*
 * Drives the WebSocketFactory that the started app registers on its WebView against a loopback
 * Java-WebSocket server that speaks only draft 76. Setup starts the app and the server and waits
 * for the server's port. Teardown waits for connections to drain before stopping the server. The
 * page side is seen through awaitPage, which pumps the Robolectric main looper and collects each
 * new javascript: URL the bridge loads. Messages the server receives land in a blocking queue that
 * the tests poll.
 */
package com.welmerix.websocket.phonegap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.TestApp;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_76;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The page's sockets, made by the running app's bridge, against a draft-76 server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketFactoryTest {
    /**
     * Filled on the server's own thread by onMessage; the blocking queue lets the test thread wait
     * for a message with a timeout.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Distinct loaded URLs in the order they were seen; a URL is added only when it differs from
     * the last one recorded, so rereading the same URL adds nothing.
     */
    private final List<String> page = new ArrayList<>();
    private WebSocketServer server;
    private WebView webView;
    private WebSocketFactory factory;

    @Before
    public void start() throws Exception {
        AppActivity activity = TestApp.start();
        webView = TestApp.webView(activity);
        // This is the object the app itself registered under the name the page uses, so the tests
        // exercise the app's wiring rather than a fresh instance.
        factory = (WebSocketFactory) shadowOf(webView).getJavascriptInterface("WebSocketFactory");
        // Port 0 asks the system for a free port; listing only Draft_76 makes the server refuse
        // handshakes of any other draft.
        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0),
                Collections.<Draft>singletonList(new Draft_76())) {
            public void onOpen(org.java_websocket.WebSocket conn, ClientHandshake handshake) {
            }

            public void onMessage(org.java_websocket.WebSocket conn, String message) {
                received.add(message);
            }

            public void onClose(org.java_websocket.WebSocket conn, int code, String reason, boolean remote) {
            }

            public void onError(org.java_websocket.WebSocket conn, Exception ex) {
            }
        };
        server.start();
        // start runs the server on another thread, and the port is known only once it binds; this
        // polls up to 500 times at 10 ms, about 5 seconds, and carries on even if no port appears.
        for (int i = 0; i < 500 && server.getPort() <= 0; i++) {
            Thread.sleep(10);
        }
    }

    @After
    public void stop() throws Exception {
        // Java-WebSocket 1.3.0's stop can deadlock with a connection that is still closing.
        for (int i = 0; i < 500 && !server.connections().isEmpty(); i++) {
            Thread.sleep(10);
        }
        server.stop();
    }

    /** Runs the main thread's tasks until the page has heard an event of this type. */
    private String awaitPage(String type) throws InterruptedException {
        // Socket callbacks reach the page by posting to the main looper, which Robolectric runs
        // only when told; each task is run singly and the URL read after it, because a later task
        // could replace the last loaded URL before it is read.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000; i++) {
            while (!looper.isIdle()) {
                looper.runOneTask();
                String url = shadowOf(webView).getLastLoadedUrl();
                if (url != null && (page.isEmpty() || !url.equals(page.get(page.size() - 1)))) {
                    page.add(url);
                }
            }
            for (String url : page) {
                // Matches the JSON fragment "type":"<type>" inside the URL, so awaiting open finds
                // only an event whose type is exactly open; all collected URLs are searched, so an
                // event heard during an earlier call still counts.
                if (url.contains("\"type\":\"" + type + "\"")) {
                    return url;
                }
            }
            // 1000 rounds of 10 ms give the socket threads about 10 seconds to post their work
            // before the error lists what was heard.
            Thread.sleep(10);
        }
        throw new AssertionError("page heard no " + type + " among " + page);
    }

    @Test
    public void connectsReceivesSendsAndCloses() throws Exception {
        // The factory returns at once and connects in the background, so the open event is awaited
        // rather than assumed.
        WebSocket socket = factory.getInstance("ws://127.0.0.1:" + server.getPort() + "/");
        String open = awaitPage("open");
        assertTrue(open.startsWith("javascript:WebSocket.triggerEvent("));
        // The event names its target by the id the Java side gave the socket.
        assertTrue(open.contains("\"_target\":\"" + socket.getId() + "\""));
        assertEquals(Collections.singletonList(socket), factory.getSocketList());

        // The only connection at this point is the socket just opened, so exactly one frame goes
        // to the page.
        for (org.java_websocket.WebSocket connection : server.connections()) {
            connection.send("hello page");
        }
        assertTrue(awaitPage("message").contains("\"data\":\"hello page\""));

        socket.send("hello server");
        // poll returns null after 5 seconds if nothing arrives, which fails the equality.
        assertEquals("hello server", received.poll(5, TimeUnit.SECONDS));

        socket.close();
        // awaitPage throws if no close event comes, so this call is itself the assertion.
        awaitPage("close");
    }

    @Test
    public void malformedUrlGivesNullAndRefusedConnectionReachesThePageAsError() throws Exception {
        // A space in the host makes the URL unparseable, and the factory answers null instead of a
        // socket; the list size of 1 below shows that nothing was added for it.
        assertNull(factory.getInstance("ws://bad host/"));

        int closedPort;
        // Binding port 0 and then closing the socket yields a port that was free a moment ago and
        // now has no listener, so connecting there is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            closedPort = closed.getLocalPort();
        }
        WebSocket socket = factory.getInstance("ws://127.0.0.1:" + closedPort + "/");
        // A refused connection still returns a socket; the failure reaches the page later as an
        // error event carrying that socket's id.
        assertTrue(awaitPage("error").contains(socket.getId()));
        assertEquals(1, factory.getSocketList().size());

        Set<String> ids = new HashSet<>();
        // Together with the first socket that makes 101 sockets to the same port; a set of size
        // 101 shows that every id is distinct.
        for (int i = 0; i < 100; i++) {
            ids.add(factory.getInstance("ws://127.0.0.1:" + closedPort + "/").getId());
        }
        ids.add(socket.getId());
        assertEquals(101, ids.size());
    }
}
