// Stand-in for the Egret native engine: no game is rendered. It keeps the interfaces native code
// registers so that the game's side can be played (callFromGame), and logs and records what
// native code sends to the game.
package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final List<String[]> sentToGame = new ArrayList<>();
    private FrameLayout rootFrameLayout;
    private String url;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    public boolean initialize(String url) {
        this.url = url;
        rootFrameLayout = new FrameLayout(context);
        Log.i("EgretStandIn", "load " + url);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public String getUrl() {
        return url;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String message) {
        Log.i("EgretStandIn", "to game " + name + ": " + message);
        synchronized (sentToGame) {
            sentToGame.add(new String[]{name, message});
        }
    }

    /** What the game's JavaScript does: call an interface that native code registered. */
    public void callFromGame(String name, String message) {
        INativePlayer.INativeInterface callback = interfaces.get(name);
        if (callback == null) {
            throw new IllegalArgumentException("no native interface " + name);
        }
        callback.callback(message);
    }

    /** Messages native code sent to the game so far, each {interface name, message}. */
    public List<String[]> getSentToGame() {
        synchronized (sentToGame) {
            return new ArrayList<>(sentToGame);
        }
    }
}
