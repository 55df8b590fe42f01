/*
 * Creates WebSocket objects for JavaScript running in a WebView, giving each the shared Handler
 * and WebView, connecting it at once and keeping every created socket in a list that script can
 * read back.
 */
package com.welmerix.websocket.phonegap;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.net.URI;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class WebSocketFactory {
    private static final AtomicInteger nextId = new AtomicInteger();
    private Vector<WebSocket> socketList = new Vector<>();
    WebView appView;
    private Handler handler;

    public WebSocketFactory(Handler handler, WebView appView) {
        this.appView = appView;
        this.handler = handler;
    }

    @JavascriptInterface
    public Vector<WebSocket> getSocketList() {
        return this.socketList;
    }

    @JavascriptInterface
    public WebSocket getInstance(String host_port) {
        // Delegates to the two-argument overload with DRAFT76 as the protocol draft.
        return getInstance(host_port, WebSocket.Draft.DRAFT76);
    }

    @JavascriptInterface
    public WebSocket getInstance(String host_port, WebSocket.Draft draft) {
        try {
            URI url = new URI(host_port);
            WebSocket socket = new WebSocket(this.handler, this.appView, url, draft, getUniqueId());
            this.socketList.add(socket);
            socket.connect();
            return socket;
        } catch (Exception e) {
            return null;
        }
    }

    private String getUniqueId() {
        // Ids count up from WEBSOCKET.0, so no two sockets share one.
        return "WEBSOCKET." + nextId.getAndIncrement();
    }
}
