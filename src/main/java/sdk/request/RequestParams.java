/*
 * Holds request-body parameters in a sorted map that SdkMain.sendRequest copies, and computes the
 * request sign from such a map.
 */
package sdk.request;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import app.pay.handlers.SdkConfig;

/**
 * 请求参数:按键排序保存的请求体参数
 */
public class RequestParams {
    private final TreeMap<String, String> bodyParams = new TreeMap<String, String>();

    public void addBodyParameter(String key, String value) {
        bodyParams.put(key, value);
    }

    public String getBodyParameter(String key) {
        return bodyParams.get(key);
    }

    /**
     * 返回参数表本身,调用方的修改会保留在本请求中
     */
    public TreeMap<String, String> getStringParameter() {
        return bodyParams;
    }

    /**
     * 签名:按键排序的 key=value 以 & 连接,末尾加 &key=clientKey,取MD5小写十六进制;空值按空字符串计
     */
    public static String getSign(TreeMap<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The sign key itself is skipped, so a map that already holds a sign gives the same
            // result.
            if (!"sign".equals(entry.getKey())) {
                text.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue()).append('&');
            }
        }
        // For {app_id=a, uid=null} the signed text is "app_id=a&uid=&key=" followed by the client
        // key; the result is 32 lowercase hex digits.
        text.append("key=").append(SdkConfig.clientKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are available on every Java platform, so this is not expected;
            // wrapping it unchecked spares callers a try block.
            throw new IllegalStateException(e);
        }
    }
}
