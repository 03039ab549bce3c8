/*
 * Derives a device identifier and records network details in SdkConfig. getUniqueId first sets
 * networkTag to a wifi or mobile prefix plus the MAC from getMacAddress. It then returns, in order
 * of preference, the IMEI read by getImei, an ID already stored under devices_uid in default_info,
 * an uppercase SHA-1 hex of the IMEI, Android ID, serial and a hardware-derived UUID, or a random
 * UUID. Every result except the stored one is passed to SdkMain.saveDeviceUid. cachedImei is
 * static state shared by both methods, so once the IMEI is read, later calls return it without
 * using TelephonyManager.
 */
package app.pay.handlers;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

import sdk.facade.SdkMain;

public class DeviceInfo {
    /**
     * Holds the IMEI once read, and a non-empty value makes getImei return at once. It stays null
     * when the telephony service returns none.
     */
    public static String cachedImei = null;
    
    public static interface InitHook {}

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Returns the cached or freshly read IMEI, or an empty string when permission is missing or
     * anything throws.
     */
    public static String getImei(Context context) {
        try {
            // 如果已经获取过，那么直接返回
            if (!TextUtils.isEmpty(cachedImei)) {
                SdkMain.saveDeviceUid(context, cachedImei);
                return cachedImei;
            }

            TelephonyManager tm = null;
            // Below Android 6.0 no runtime check is made, and 0 equals PERMISSION_GRANTED, so the
            // IMEI is read directly.
            int permission = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 6.0没有权限不能使用
                permission = context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            }
            if (permission == PackageManager.PERMISSION_GRANTED) {
                tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Assertions are off unless enabled, so a null manager fails on the next line and
                // is caught below.
                assert tm != null;

                // May be null; getUniqueId's emptiness check then treats it as missing.
                cachedImei = tm.getDeviceId();
                SdkMain.saveDeviceUid(context, cachedImei);
                return cachedImei;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 未获取到，则用空替代
        return "";
    }

    /**
    * 生成唯一的用户标识，优先使用deviceId，若无法获取deviceId则使用其他数据合成一个标识
    * 判断当前的网络类型，生成对应的网络标识前缀
    */
    public static String getUniqueId(Context context) {
        NetworkInfo info = null;
        // With a null context the network lookup is skipped and the tag gets the mobile prefix.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            assert cm != null;

            info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // The MAC is looked up only while unset. getMacAddress can return null, which makes
            // the next call retry and makes the tag read, for example, "mobile_null".
            if (SdkConfig.macAddress == null || SdkConfig.macAddress.equals(""))
                SdkConfig.macAddress = getMacAddress();
        }

        if (info == null || !info.isConnected()) {
            // Example: a connected Wi-Fi network and MAC 0A:1B:2C:3D:4E:5F give
            // "wifi_0A:1B:2C:3D:4E:5F"; without one, the prefix is "mobile".
            SdkConfig.networkTag = "mobile" + "_" + SdkConfig.macAddress;// 渠道为：mobile_mac
        } else {
            SdkConfig.networkTag = "wifi" + "_" + SdkConfig.macAddress;// 渠道为：wifi_mac
        }

        // getImei sets cachedImei when it succeeds, so the cached field is returned.
        if (!TextUtils.isEmpty(getImei(context))) {
            return cachedImei;
        }

        // 只有无imei时才会使用自定义的
        // 使用自定义缓存
        SharedPreferences preferences = context.getSharedPreferences("default_info", Context.MODE_PRIVATE);
        // An ID already stored under devices_uid is returned as is, without being passed to
        // saveDeviceUid again.
        String uuid = preferences.getString("devices_uid", "");
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }

        StringBuilder deviceId = new StringBuilder();
        // Repeats the lookup that just came back empty, so it normally adds nothing to the hashed
        // input.
        String imei = getImei(context);

        // android id
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 序列号
        String serial = "";
        try {
            serial = Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 利用硬件信息生成的唯一字符串，去掉'-'符号
        String uuidStr = "";
        try {
            // ID决定于主板型号，产品硬件，品牌厂商，产品名称，主板系列号等信息
            String hardwareId = "35" +
                    (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                    (Build.DEVICE.length() % 10) + (Build.HARDWARE.length() % 10) +
                    (Build.ID.length() % 10) + (Build.MODEL.length() % 10) +
                    (Build.PRODUCT.length() % 10) + (Build.SERIAL.length() % 10);

            UUID deviceUuid = new UUID(hardwareId.hashCode(), ((long) Build.SERIAL.hashCode()));
            uuidStr = deviceUuid.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removing the dashes leaves 32 hex characters.
        uuidStr = uuidStr.replace("-", "");

        // Present parts are joined in the order IMEI, Android ID, serial, hardware UUID, with "|"
        // after each of the first three; for example, Android ID "a1", serial "s9" and UUID "u"
        // give "a1|s9|u".
        if (imei != null && imei.length() > 0) {
            // 设备imei
            deviceId.append(imei).append("|");
        }
        if (androidId != null && androidId.length() > 0) {
            // android id
            deviceId.append(androidId).append("|");
        }
        if (serial != null && serial.length() > 0) {
            // 设备序列号
            deviceId.append(serial).append("|");
        }
        if (uuidStr != null && uuidStr.length() > 0) {
            // 由硬件信息生成的id
            deviceId.append(uuidStr);
        }

        // 生成SHA1，并转为大写十六进制
        if (deviceId.length() > 0) {
            try {
                // 生成SHA1
                byte[] hash = getRawSHA1(deviceId.toString());

                // 每个字节转为两位十六进制
                StringBuilder tag = new StringBuilder();
                for (byte b : hash) {
                    // Masking with 0xFF keeps negative bytes positive, and single digits are
                    // zero-padded: byte -1 gives "ff" and byte 10 gives "0a". A 20-byte SHA-1
                    // therefore yields 40 characters before uppercasing.
                    String str = Integer.toHexString(b & 0xFF);
                    if (str.length() == 1) {
                        tag.append("0").append(str);
                    } else {
                        tag.append(str);
                    }
                }

                // 保存uuid，下次优先使用该标识
                uuid = tag.toString().toUpperCase(Locale.CHINA);
                // If hashing failed, getRawSHA1 returns no bytes, the string is empty, and control
                // falls through to the random UUID.
                if (uuid != null && uuid.length() > 0) {
                    SdkMain.saveDeviceUid(context, uuid);
                    return uuid;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 如果上面的合成都失败了，那么直接生成uuid
        uuid = UUID.randomUUID().toString().replace("-", "");
        SdkMain.saveDeviceUid(context, uuid);
        return uuid;
    }

    /**
     * Computes SHA-1 over the UTF-8 bytes; on any exception it returns the bytes of an empty
     * string instead of a digest.
     */
    private static byte[] getRawSHA1(String text) {
        String encoding = "UTF-8";
        MessageDigest mdInst;
        try {
            mdInst = MessageDigest.getInstance("SHA1");
            mdInst.reset();
            mdInst.update(text.getBytes(encoding));
        } catch (Exception e) {
            // 失败时返回空字符串的字节
            mdInst = null;
            text = "";
        }

        if (mdInst == null) {
            return text.getBytes();
        }
        return mdInst.digest();
    }


    // 获取第一个非回环IPv4地址所在网卡的MAC地址
    public static String getMacAddress() {
        try {
            InetAddress ip = null;
            try {
                Enumeration<NetworkInterface> en =
                        NetworkInterface.getNetworkInterfaces();
                // Stops at the first address that is not loopback and contains no ':'. Each
                // rejected address clears ip, so after the loops ip is null when none qualifies.
                while (en.hasMoreElements()) {
                    NetworkInterface intf = en.nextElement();
                    Enumeration<InetAddress> enumIpAddress
                            = intf.getInetAddresses();
                    while (enumIpAddress.hasMoreElements()) {
                        ip = enumIpAddress.nextElement();
                        if (!ip.isLoopbackAddress()
                                && !ip.getHostAddress().contains(":")) {
                            break;
                        } else {
                            ip = null;
                        }
                    }
                    if (ip != null) {
                        break;
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }

            // 获取网络接口对象
            NetworkInterface network = NetworkInterface.getByInetAddress(ip);

            // 获取地址byte数组
            byte[] mac = network.getHardwareAddress();
            // An interface with no hardware address yields an empty string rather than null.
            if (mac == null) return "";

            // 转换成字符串
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < mac.length; i++) {
                if (i != 0) {
                    stringBuffer.append(':');
                }

                // 将输出转化成16进制字符串
                String temp = Integer.toHexString(mac[i] & 0xFF);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }

                stringBuffer.append(temp);// 添加到容器当中
            }

            // 返回字符串
            String resultString = stringBuffer.toString();
            return resultString.toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
