/*
 * Holds role, server and payment fields as body parameters of a RequestParams request. Every
 * setter goes through put, which calls addBodyParameter. Each getter reads back the key that its
 * matching setter writes. setRoleName writes the same value under both "role" and "roleName", and
 * getRoleName reads only "role".
 */
package com.quarivex;

import sdk.request.RequestParams;

/**
 * 描述:提交用户数据信息
 */

public class QuarivexInfo extends RequestParams{
    /**
     * Currency codes meant for setFeeType, which stores its argument unchecked under "fee_type".
     */
    public static final String FEETYPE_CNY = "CNY";
    public static final String FEETYPE_USD = "USD";
    public String getRoleId() {
        return getBodyParameter("role_id");
    }

    public String getRoleLevel() {
        return getBodyParameter("role_level");
    }

    public String getRoleName() {
        return getBodyParameter("role");
    }

    public String getServerId() {
        return getBodyParameter("server_id");
    }


    public void setServerId(String serverId) {
        put("server_id",serverId);
    }


    /**
     * Single write path for all setters, so a new field only needs a key passed here.
     */
    public void put(String key, String value){
        addBodyParameter(key,value);
    }

    public void setCporder(String cporder) {
        put("cporder",cporder);
    }

    public void setExt(String ext) {
        put("ext",ext);
    }

    public void setRoleId(String roleId) {
        put("role_id",roleId);
    }

    public void setRoleLevel(String roleLevel) {
        put("role_level",roleLevel);
    }

    public void setRoleName(String roleName) {
        put("role",roleName);
        put("roleName",roleName);
    }

    public void setServerName(String serverName) {
        put("server_name",serverName);
    }

    public void setFeeType(String feeType) {
        put("fee_type",feeType);
    }

    public void setProductId(String productId) {
        put("product_id",productId);
    }

    public void setMoney(String money) {
        put("money",money);
    }
}
