/*
 * Stand-in for the AppsFlyer SDK (ad attribution): it sends nothing. The install id is made once
 * and kept in the app's SharedPreferences, so it stays the same on every call and after a restart.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib sIns = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return sIns;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i("AppsFlyer", "init");
        return this;
    }

    /**
     * Only logs here, while the real SDK starts reporting sessions.
     */
    public void start(Context context) {
        Log.i("AppsFlyer", "start");
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID();
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
