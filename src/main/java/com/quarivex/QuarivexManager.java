/*
 * Static entry points that a host app calls for SDK init, login, pay, role update, logout and
 * lifecycle events. init stores the listener, app id, client key, device data and process name in
 * SdkConfig and SdkManager statics. Its permission branches then end in one of two ways: the
 * InitTask permission dialog is shown, or InitRequester.sendInitRequests is called directly.
 * showPayUi and updateRole each build a RequestParams and post it through SdkMain.sendRequest with
 * their own callback handler. The lifecycle hooks forward to SdkManager.logout and
 * SdkMain.listener, and the Facebook login and event calls sit alongside.
 */
package com.quarivex;

import app.login.dialog.PermissionDialog;
import sdk.facade.SdkMain;
import app.pay.handlers.DeviceInfo;
import app.pay.handlers.InitRequester;
import app.pay.handlers.InitTask;
import app.pay.handlers.LogoutTask;
import app.pay.handlers.NoopCallback;
import app.pay.handlers.SdkConfig;
import app.pay.handlers.SdkManager;
import app.pay.handlers.SignInDialogTask;
import app.pay.handlers.WebPayHandler;
import app.pay.cache.PendingOrderPoller;
import sdk.request.RequestParams;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;

import java.util.Iterator;
import java.util.TreeMap;


public class QuarivexManager  {
	//语言定义
	/** 简体中文 标识符 1 */
	public static final int LANGAGE_SIMPLIFIED = 1;
	/** 繁体中文 标识符 2 */
	public static final int LANGAGE_TRADITIONAL = 2;
	/** 英文 */
	public static final int LANGAGE_ENGLISH = 3;
	/**默认是英文*/
	public static int languageType=3;
	/**提供用户交互的接口*/
	public  static QuarivexListener mListener;
	
	public static void showLoginUi(Context context) {
		SdkManager.toggleDialog(context);
	}
	
	/**
	 * Only uid and money go to check-order. The full param stays reachable through the
	 * SdkMain.sdkInfo static, which the next call overwrites.
	 */
	public static void showPayUi(Context context,final QuarivexInfo param) {
		SdkMain.context = context;
		SdkMain.sdkInfo=param;
		//支付方式
		SdkMain.payType="11";
		TreeMap<String, String> payParams =param.getStringParameter();
		String uid = SdkMain.getUid(SdkMain.context);
		// Null when setMoney was never called, because the TreeMap has no such key.
		String money = payParams.get("money");
		WebPayHandler callback=new WebPayHandler(context,true);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("money", money);
		SdkMain.sendRequest("api/third/check-order", true, params, callback);
	}

	/**
	 * 退出接口
	 */
	public static void exit(Context context){
		SdkManager.context=context;
		PermissionDialog dialog = new PermissionDialog(context, true,new LogoutTask());
		dialog.show();

	}
	public static void onStart() {

	}
	public static void onResume() {
	}
	public static void onStop() {
		SdkManager.logout(false);
	}
	/**
	 * SdkMain.listener is told first, then logout runs with true, whereas onStop passes false.
	 */
	public static void onDestroy() {
		if(SdkMain.listener != null){
			SdkMain.listener.onDestroy(); 
		}
		SdkManager.logout(true);
	}

	/**
	 * 更新角色信息接口
	 */
	public static void updateRole(Context context,final QuarivexInfo info){
		// uid falls back to an empty string when nothing has been saved under "user_info".
		SharedPreferences pref = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		//用户id
		String uid=pref.getString("uid", "");
		NoopCallback callback= new NoopCallback(context,false);
		RequestParams param = new RequestParams();
		param.addBodyParameter("uid",uid);
		param.addBodyParameter("role_id", info.getRoleId());
		param.addBodyParameter("role_name",info.getRoleName());
		// Level and server id are sent only when non-empty and not "0": level "12" is sent, "0" or
		// "" is omitted. role_id and role_name are always added, whatever their value.
		if(!TextUtils.isEmpty(info.getRoleLevel())&&!info.getRoleLevel().equals("0")){
			param.addBodyParameter("role_level",info.getRoleLevel());
		}
		if(!TextUtils.isEmpty(info.getServerId())&&!info.getServerId().equals("0")){
			param.addBodyParameter("server_id",info.getServerId());
		}
		SdkMain.sendRequest("api/home/create-role", true, param, callback);
	}

	/**
	 * 注销接口
	 */
	public static void logout(Context context) {
		//清除缓存数据
		SdkMain.clearUserInfo(context);
    	// Cached user data is cleared before the login dialog reopens, then Facebook logs out,
    	// then onLogout(0) fires. getCallBackListener never returns null, so the callback always
    	// has a target.
    	showLoginUi(context);
    	LoginManager.getInstance().logOut();
    	QuarivexListener callBackListener = getCallBackListener();
        if (callBackListener != null) {
			callBackListener.onLogout(0);
        }
	}
	/**
	 * 初始化接口
	 */
	public static void init(Context context,String appId,String clientKey,final QuarivexListener listener) {
		/**提供用户交互的接口*/
		mListener = listener;
		Log.i("CZManager" , "版本号：1.7.0");
		SdkConfig.appId=appId;
		SdkConfig.clientKey=clientKey;
		SdkManager.context=context;

		SdkManager.callback=new SignInDialogTask();
		SdkManager.initHook =new InitRequester();
		String mac = DeviceInfo.getMacAddress();
		// When no MAC is found, SdkConfig.macAddress keeps whatever value it held before.
		if(mac != null){
			SdkConfig.macAddress=mac;
		}
		SdkConfig.deviceId=DeviceInfo.getUniqueId(SdkManager.context);
		//保存版本 -简体/繁体/美版

		SdkConfig.sdkType = getLanguageType();
		// 查找当前进程的进程名
		int myPid = android.os.Process.myPid();
		// Stays empty if no running process entry matches this pid, and that empty value is then
		// stored as adPackageName.
		String processName = "";
		ActivityManager activityManager = (ActivityManager) SdkManager.context.getSystemService(Context.ACTIVITY_SERVICE);
		Iterator<ActivityManager.RunningAppProcessInfo> iterator = activityManager.getRunningAppProcesses().iterator();
		while (iterator.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = iterator.next();
			if (info.pid == myPid) {
				processName = info.processName;
				break;
			}
		}
		SdkConfig.adPackageName = processName;
		new PendingOrderPoller(SdkManager.context);
		SdkMain.applyLocale(SdkManager.context);
		// 判断版本是否在6.0以及以上,如果是,需要动态请求权限
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int readPhonePermission = SdkManager.context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
				SharedPreferences pre = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
				String readPhoneState=pre.getString("read_phone_state","");

				// The dialog appears only when the "read_phone_state" flag is unset and the
				// permission is missing. The flag is written right after, so later init calls take
				// the else branch even if the permission is still denied.
				if (TextUtils.isEmpty(readPhoneState) && readPhonePermission != PackageManager.PERMISSION_GRANTED) {
                    new PermissionDialog(context,false, new InitTask(SdkManager.initHook)).show();
					SharedPreferences sharedPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("read_phone_state", "1");
					editor.apply();
				} else {
					InitRequester initHook = (InitRequester) SdkManager.initHook;
					initHook.sendInitRequests();
				}
			} else {
				InitRequester initHook = (InitRequester) SdkManager.initHook;
				initHook.sendInitRequests();
			}
		} catch (Exception e) {
			// 出错时仍然发起初始化请求
			InitRequester initHook = (InitRequester) SdkManager.initHook;
			initHook.sendInitRequests();
		}


		// A Facebook event failure is only logged, so init still finishes.
		try {
			//初始化facebook统计
			FacebookSdk.setIsDebugEnabled(false);
			FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
			AppEventsLogger logger = AppEventsLogger.newLogger(context);
			logger.logEvent("fb_mobile_activate_app", 1.0, new Bundle());
		} catch (Exception e) {
			Log.e("initThirdSDK", "初始化facebook统计出问题"+e.toString());
		}
		
	}

	public static void onPause() {
	
	}
	
	public static void onRestart() {
	
	}
	
	/**
	 * Installs a do-nothing listener lazily when init has not supplied one. That replacement stays
	 * in mListener until a later init overwrites it.
	 */
	public static QuarivexListener getCallBackListener() {
        if (mListener == null) {
        	mListener = new QuarivexListener() {
                @Override
                public void onPay(int code) {
                }

                @Override
                public void onLogout(int code) {
                }

				@Override
				public void onInit(int code, Object msg) {

				}

				@Override
				public void onLogin(int code, Object msg) {

				}

				@Override
                public void onExit(int code) {
                }
            };
        }
        return mListener;
    }
	

	/**
	 * init copies languageType into SdkConfig.sdkType, so a change takes effect there only if made
	 * before init. The default 3 matches LANGAGE_ENGLISH.
	 */
	public static void setLanguageType(int type) {
		languageType = type;
	}
	
	public static int getLanguageType() {
		return languageType;
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
		/** 回调对象不为空时转发结果 */
        if (SdkMain.listener != null) {
        	// Results are dropped when SdkMain.listener is null.
        	SdkMain.listener.onActivityResult(requestCode, resultCode, intent);
        }
	}
}
