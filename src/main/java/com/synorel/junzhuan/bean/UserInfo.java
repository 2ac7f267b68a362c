package com.synorel.junzhuan.bean;

/**
 * 用户信息
 */
public class UserInfo {
    /**
     * All four start null. UserInfoDao fills all four, the me tab only username and uid.
     */
    public String username,detail,headImgUrl,uid;
}
