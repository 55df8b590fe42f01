/*
 * A client WebSocket made for page script by WebSocketFactory. Java-WebSocket speaks the protocol
 * with the draft it is given; each event reaches the page on the Handler's thread as a call of
 * WebSocket.triggerEvent on the WebView, naming this socket's id, the event type and its data.
 */
package com.welmerix.websocket.phonegap;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_76;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;

public class WebSocket extends WebSocketClient {
    public enum Draft {
        DRAFT76
    }

    private final Handler handler;
    private final WebView appView;
    private final String id;

    /** DRAFT76, the one draft offered, is spoken by Java-WebSocket's Draft_76. */
    public WebSocket(Handler handler, WebView appView, URI uri, Draft draft, String id) {
        super(uri, new Draft_76());
        this.handler = handler;
        this.appView = appView;
        this.id = id;
    }

    @JavascriptInterface
    public String getId() {
        return id;
    }

    @JavascriptInterface
    @Override
    public void send(String text) {
        super.send(text);
    }

    @JavascriptInterface
    @Override
    public void close() {
        super.close();
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        trigger("open", null);
    }

    @Override
    public void onMessage(String message) {
        trigger("message", message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        trigger("close", reason);
    }

    @Override
    public void onError(Exception ex) {
        trigger("error", String.valueOf(ex.getMessage()));
    }

    private void trigger(String type, String data) {
        JSONObject event = new JSONObject();
        try {
            event.put("_target", id).put("type", type).put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        final String script = "javascript:WebSocket.triggerEvent(" + event + ")";
        handler.post(new Runnable() {
            @Override
            public void run() {
                appView.loadUrl(script);
            }
        });
    }
}
