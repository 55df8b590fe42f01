/*
 * Starts the game's activity in a fixed order: CaptureTool, then the SDK manager's initApplication
 * and init, then a WebView with script enabled, two script bridges and the page named by the
 * launching intent. Activity results go in turn to CaptureTool, the SDK manager and the permission
 * helper, whose JSON report reaches the game through doCallback.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.belvenor.BelveNorManager;
import com.belvenor.base.NotifyGame;
import com.pribevel.permission.FYPermissionUtil;
import com.welmerix.websocket.phonegap.WebSocketFactory;
import com.welmerix.websocket.phonegap.WebViewShare;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;

/**
 * The game's activity: sets CaptureTool, the SDK plugin and the page's WebView going, and hands
 * every activity result on. What the Java side reports goes to the game through doCallback.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Implements nothing, because NotifyGame declares no methods; it only fills the plugin's init
     * argument.
     */
    private final NotifyGame notifyGame = new NotifyGame() {
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CaptureTool.getInstance().init(this, this);
        // initApplication runs before init, the order in which ISdkPlugin lists them.
        BelveNorManager.getInstance().initApplication(getApplicationContext());
        BelveNorManager.getInstance().init(this, notifyGame);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Bound to the main looper, so WebSocket events and share calls reach the WebView on the
        // UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        // The second argument is the global name under which page script sees each bridge.
        webView.addJavascriptInterface(new WebSocketFactory(handler, webView), "WebSocketFactory");
        webView.addJavascriptInterface(new WebViewShare(handler, webView, this, this), "WebViewShare");
        setContentView(webView);
        // Without data on the intent, no page is loaded and the WebView stays blank.
        Uri page = getIntent().getData();
        if (page != null) {
            webView.loadUrl(page.toString());
        }
    }

    /**
     * Sends a JSON message to the game.
     */
    public void doCallback(String json) {
        sendToGame(json);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CaptureTool.getInstance().activityResult(requestCode, resultCode, data);
        BelveNorManager.getInstance().onActivityResult(requestCode, resultCode, data);
        try {
            // In FYPermissionUtilTest, a return from the settings page yields a JSON permission
            // report, which onCallBack forwards to the game.
            FYPermissionUtil.onActivityResult(this, requestCode, new FYPermissionUtil.OnPermissiononActivityResult() {
                @Override
                public void onCallBack(String msg) {
                    doCallback(msg);
                }
            });
        } catch (JSONException e) {
            // When the report can't be built, it is only logged, and the game gets no message for
            // this result.
            Log.e("AppActivity", "permission report failed", e);
        }
    }
}
