package com.brineria.czyyyft.user;

/**
 * 用户信息实体类，存储用户的 userToken 和 userName。
 */
public class UserInfo {

    /**
     * 用户的身份标识（Token）。
     */
    public String userToken;

    /**
     * 用户名。
     */
    public String userName;

    /**
     * 获取用户的 Token。
     *
     * @return 当前用户的 token 字符串
     */
    public String getUserToken() {
        return userToken;
    }

    /**
     * 获取用户名。
     *
     * @return 当前用户的用户名
     */
    public String getUserName() {
        return userName;
    }

    /**
     * 设置用户的 Token。
     *
     * @param userToken 身份令牌
     */
    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    /**
     * 设置用户名。
     *
     * @param userName 用户名
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }
}
