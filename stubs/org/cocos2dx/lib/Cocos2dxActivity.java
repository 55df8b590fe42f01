/*
 * Stand-in for the cocos2d-x engine's activity and the native game behind it, which are not
 * rebuilt here. It is a plain Activity with no GL view; what the Java side sends the game arrives
 * in sendToGame and is logged under the tag "Cocos2dxActivity", where a run reads it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.util.Log;

public class Cocos2dxActivity extends Activity {
    public static final String TAG = "Cocos2dxActivity";

    /** What the native game would receive. */
    protected void sendToGame(String message) {
        Log.i(TAG, message);
    }
}
