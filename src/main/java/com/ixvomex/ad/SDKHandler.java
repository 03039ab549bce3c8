/*
 * Bridges the Egret JavaScript game and the QuarivexManager SDK through one shared instance.
 * setNativeLauncher stores the activity and bridge and registers the named callbacks that JS
 * invokes for init, login, exit, payment and role updates. Payment and role messages arrive as
 * JSON strings and are mapped into QuarivexInfo objects before the SDK is called. startLauncher
 * loads the game into the bridge and shows its view, and sendToJs passes data back to JS, so
 * setNativeLauncher must run before either of them.
 */
package com.ixvomex.ad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.quarivex.QuarivexInfo;
import com.quarivex.QuarivexManager;

import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONObject;

public class SDKHandler {

    private static SDKHandler _instance;

    private final String TAG = "SDKHandler";

    public MainActivity _activity;
    private EgretNativeAndroid _nativeAndroid;

    public SDKHandler() {
    }

    public static SDKHandler getInstance() {
        if (_instance == null) {
            _instance = new SDKHandler();
        }

        return _instance;
    }

    /**
     * Shows a confirm dialog; only the positive button calls the SDK exit, and the negative button
     * just closes the dialog.
     */
    public void exit() {
        Log.e(TAG, "按下退出。");
        new AlertDialog.Builder(getInstance()._activity).setTitle("退出")
                .setMessage("是否退出游戏?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        QuarivexManager.exit(getInstance()._activity);
                    }

                }).setNegativeButton("取消", null).show();
    }

    /**
     * SDK NATIVE 事件 进入到此函数被调用
     */
    public void setNativeLauncher(MainActivity activity, EgretNativeAndroid nativeAndroid) {
        this._activity = activity;
        this._nativeAndroid = nativeAndroid;

        // Registered with an empty body, so init calls from JS do nothing here.
        nativeAndroid.setExternalInterface("SDKInitNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {

            }
        });

        nativeAndroid.setExternalInterface("SDKLoginNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                QuarivexManager.showLoginUi(getInstance()._activity);
            }
        });

        nativeAndroid.setExternalInterface("SDKExitNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                SDKHandler.getInstance().exit();
            }
        });

        nativeAndroid.setExternalInterface("SDKPayNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // A missing order field makes getQuarivexInfo throw, which lands in this catch, so
                // the pay screen is not opened.
                try {
                    JSONObject order = new JSONObject(message);
                    Log.e("kong", order.toString());
                    QuarivexManager.showPayUi(getInstance()._activity, getQuarivexInfo(order));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        nativeAndroid.setExternalInterface("SDKLevelUpdate", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // Unlike payment, a role update still reaches the SDK when fields are missing.
                try {
                    JSONObject role = new JSONObject(message);
                    Log.e("kong", role.toString());
                    QuarivexManager.updateRole(getInstance()._activity, getRoleInfo(role));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * 创建角色上报等级
     */
    private QuarivexInfo getRoleInfo(JSONObject data) {

        // 角色id
        // 角色名称
        // 角色等级
        // 区号
        QuarivexInfo info = new QuarivexInfo();
        // Fields are read in order; the first missing key stops filling, so later fields stay
        // unset on the returned object.
        try {
            info.setRoleId(data.getString("role_id"));
            info.setRoleName(data.getString("role_name"));
            // The key is "role_leve", while the payment message uses "role_lv" for the level.
            info.setRoleLevel(data.getString("role_leve"));
            info.setServerId(data.getString("role_serverid"));

            Log.e("kong", info.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 充值请求订单，用于提交参数
     */
    private QuarivexInfo getQuarivexInfo(JSONObject data) {
        // Every listed key is required; any missing one turns into an IllegalArgumentException
        // that the caller catches.
        QuarivexInfo info = new QuarivexInfo();
        try {
            // 金额
            info.setMoney(data.getString("order_price"));
            // 商品id（传递需要的参数）
            info.setProductId(data.getString("order_itemid"));
            // 订单号
            info.setCporder(data.getString("order_id"));
            // 付费类型
            info.setFeeType(data.getString("order_payType"));
            // 角色id
            info.setRoleId(data.getString("role_id"));
            // 角色名称
            info.setRoleName(data.getString("role_name"));
            // 角色等级
            info.setRoleLevel(data.getString("role_lv"));
            // 区号
            info.setServerId(data.getString("serverId"));
            // 服务器名称
            info.setServerName(data.getString("serverName"));
            // 额外参数，主要用于透传
            info.setExt(data.getString("ext"));
            Log.e("kong", info.toString());
        } catch (Exception e) {
            // 缺少字段时不发起支付
            throw new IllegalArgumentException(e);
        }
        return info;
    }


    //启动EgretLauncher
    public void startLauncher() {
        // If initialization fails, only a toast is shown and the activity keeps its current view.
        if (!_nativeAndroid.initialize("http://cdn.game.example/publish/gbcq/index.html?pf=Orange&pfid=60&lzGameId=60&gameId=60&isDebug=false")) {
            Toast.makeText(_activity, "Initialize native failed.", Toast.LENGTH_LONG).show();
        } else {
            // The bridge's root layout becomes the activity content, and the loading view is shown
            // over it.
            _activity.frameLayout = _nativeAndroid.getRootFrameLayout();
            _activity.setContentView(_activity.frameLayout);
            _activity.showLoadingView();
        }
    }

    /**
     * A null map sends an empty string, otherwise JSON text.
     */
    public void sendToJs(Map<String, Object> args) {
        String argstr = "";
        if (args != null) {
            JSONObject map = new JSONObject(args);
            argstr = map.toString();
        }
        // The payload is Base64-encoded with Base64.DEFAULT, which adds line breaks, so the JS
        // side has to decode it before parsing.
        _nativeAndroid.callExternalInterface("callJSNativeFunc", Base64.encodeToString(argstr.getBytes(), Base64.DEFAULT));
    }
}
