/*
 * Supplies the SDK with login state through overridable hooks: by default the user id, access
 * token and user info are null, and user events are ignored.
 */
package com.g.is;

/**
 * 自定义SDK内部使用的登录及userId。
 */
public abstract class BaseUserSession {

    /**
     * 获取userId，默认返回null
     */
    public String getUserId() {
        return null;
    }

    /**
     * 获取当前登录的accessToken，默认返回null
     */
    public String getAccessToken() {
        return null;
    }

    /**
     * 获取当前用户信息
     */
    public UserInfo getUserInfo() {
        return null;
    }

    /**
     * 用户事件 登录 注册 注销 退出
     */
    public void onUserEvent(int type, int result, String msg, String userId) {
    }
}
