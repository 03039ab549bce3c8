package com.quarivex;

/**
 * Callbacks receive CODE_SUCCESS (0) or CODE_FAILED (1); onPay, onLogout and onExit get only the
 * code.
 */
public interface QuarivexListener {
    /**
     *标识成功
     */
    public static final int CODE_SUCCESS = 0;
    /**
     *标识失败
     */
    public static final int CODE_FAILED = 1;

    public void onInit(int code, Object msg);

    /**
     * 调用登录后，会触发该方法。
     * @param code 0，表示成功；1，表示失败。
     * @param msg user相关信息，token、uid等一一对应。
     */
    public void onLogin(int code, Object msg);

    /**
     * 调用支付后，会触发该方法.
     */
    public void onPay(int code);

    /**
     * 注销账号后，会触发该方法.
     */
    public void onLogout(int code);

    /**
     * 调用退出后，会触发该方法。
     */
    public void onExit(int code);
}
