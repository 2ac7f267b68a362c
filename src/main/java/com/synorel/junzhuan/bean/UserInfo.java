package com.synorel.junzhuan.bean;

/**
 * 用户信息
 */
public class UserInfo {
    /**
     * All four start null. The shown code fills only username and uid.
     */
    public String username,detail,headImgUrl,uid;
}
