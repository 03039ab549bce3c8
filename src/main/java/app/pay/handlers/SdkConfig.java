/*
 * Process-wide static settings shared across the SDK: fixed values plus fields filled at run time,
 * such as deviceId by AccountLogin, networkTag and macAddress by DeviceInfo.getUniqueId, and
 * googleWebClientId by RelateKeyHandler.
 */
package app.pay.handlers;

public class SdkConfig {
    /**
     *
     * sdk的基础配置
     */
    public static String appId = "";
    public static String deviceId;

    public static String consumedOrderId = "";

    public static int sdkType;

    public static String adPackageName = "com.common.ad";
    // 网络类型前缀加MAC地址，如 wifi_MAC 或 mobile_MAC
    public static String networkTag;
    /**
     * getUniqueId refills this only while it is null or empty.
     */
    public static String macAddress;

    public static String clientKey = "YOUR_CLIENT_KEY";

    // SDK服务器地址,请求路径接在其后
    public static String serverUrl = "https://pay.example/";

    public static String getAppId()
    {
        return appId;
    }

    public static int getSdkType() {
        return sdkType;
    }

    public static String getNetworkTag() {
        return networkTag;
    }

    public static String getAdPackageName() {
        return adPackageName;
    }

    public static String getDeviceId() {
        return deviceId;
    }


    // GoogleWebClientId由后台 get-relate-key 接口下发
    public static String googleWebClientId;
}
