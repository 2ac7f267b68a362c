package com.synorel.junzhuan;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.synorel.junzhuan.utils.NetUtils;
import com.synorel.junzhuan.utils.SPUtils;

import java.util.Map;

public class BaseApplication extends Application {
    /**
     * The forum's login cookies. null means not logged in.
     */
    public static Map<String, String> cookiemap;
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Logs in again with the username and password that the last login saved, when both are set.
     */
    public static void autoLogin() {
        String username = SPUtils.getFromSP("username");
        String password = SPUtils.getFromSP("password");
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            NetUtils.autoLogin(username, password);
        }
    }
}
