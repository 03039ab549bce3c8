/*
 * Hosts the Egret native game runtime and bridges it to the Quarivex SDK. onCreate creates the
 * runtime, registers it with SDKHandler and PatchHandler, binds the game-callable downloadPatch,
 * deletePatch and @onState interfaces, initializes QuarivexManager, and only then starts the
 * launcher. Each SDK listener result is packed by sendResult into a map and sent to the game
 * through SDKHandler.sendToJs. Lifecycle and activity-result callbacks are forwarded to
 * QuarivexManager, and the back key is routed to SDKHandler.exit.
 */
package com.ixvomex.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quarivex.QuarivexListener;
import com.quarivex.QuarivexManager;

import java.util.HashMap;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    public FrameLayout frameLayout;
    public EgretNativeAndroid nativeAndroid;
    /**
     * Set by showLoadingView and cleared when the engine reports running, so a later running
     * report does nothing.
     */
    private TextView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nativeAndroid = new EgretNativeAndroid(this);
        SDKHandler.getInstance().setNativeLauncher(this, nativeAndroid);
        PatchHandler.getInstance().setEgretNativeAndroid(this, nativeAndroid);

        nativeAndroid.setExternalInterface("downloadPatch", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The raw message from the game is passed on unparsed.
                PatchHandler.getInstance().downloadPatch(message);
            }
        });
        nativeAndroid.setExternalInterface("deletePatch", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                PatchHandler.getInstance().deletePatch();
            }
        });
        // 引擎报告游戏已运行时移除加载页
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                try {
                    // Only a JSON message whose state is exactly "running" removes the view; any
                    // other state, or no view currently shown, leaves the layout unchanged, and
                    // malformed JSON is only printed.
                    if ("running".equals(new JSONObject(message).optString("state")) && loadingView != null) {
                        frameLayout.removeView(loadingView);
                        loadingView = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Every listener result goes through sendResult; pay, logout and exit results carry no
        // message, so no msg key is sent for them.
        QuarivexManager.init(this, GameConfig.appId, GameConfig.clientKey, new QuarivexListener() {
            @Override
            public void onInit(int code, Object msg) {
                sendResult("onInit", code, msg);
            }

            @Override
            public void onLogin(int code, Object msg) {
                sendResult("onLogin", code, msg);
            }

            @Override
            public void onPay(int code) {
                sendResult("onPay", code, null);
            }

            @Override
            public void onLogout(int code) {
                sendResult("onLogout", code, null);
            }

            @Override
            public void onExit(int code) {
                sendResult("onExit", code, null);
            }
        });
        SDKHandler.getInstance().startLauncher();
    }

    // SDK 结果经 SDKHandler 发送给游戏
    private void sendResult(String callback, int code, Object msg) {
        // For onPay(0) this builds {callback: "onPay", code: 0}; for onLogin the msg entry holds
        // msg.toString(), so an object result reaches the game as text.
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("callback", callback);
        args.put("code", code);
        if (msg != null) {
            args.put("msg", msg.toString());
        }
        SDKHandler.getInstance().sendToJs(args);
    }

    public void showLoadingView() {
        // Needs frameLayout to be set beforehand; the text view fills the whole layout and covers
        // the game until the @onState handler removes it.
        loadingView = new TextView(this);
        loadingView.setText("Loading...");
        loadingView.setTextColor(Color.WHITE);
        loadingView.setBackgroundColor(Color.rgb(0x20, 0x20, 0x30));
        loadingView.setGravity(Gravity.CENTER);
        frameLayout.addView(loadingView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle method calls super first and then forwards the same event to
        // QuarivexManager.
        QuarivexManager.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        QuarivexManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        QuarivexManager.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        QuarivexManager.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        QuarivexManager.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QuarivexManager.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the SDK handle results from activities it started, such as the sign-in screens.
        QuarivexManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the default handling never finishes the activity;
        // exiting is left to SDKHandler.exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SDKHandler.getInstance().exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
