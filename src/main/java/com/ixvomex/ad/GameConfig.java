/*
 * Constants for the app id and client key passed to QuarivexManager.init, and a list of Android
 * permission names.
 */
package com.ixvomex.ad;

import android.Manifest;

public class GameConfig {
    // SDK 参数,接入时替换为后台分配的值
    public static final String appId = "YOUR_APP_ID";
    public static final String clientKey = "YOUR_CLIENT_KEY";

    // [0] 为补丁下载所需的写存储权限
    public static final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
}
