package com.zenbevio.u3d;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView Overlay Manager
 * 管理浮动WebView的生命周期
 */
public class WebViewOverlayManager {

    private static WebViewOverlayManager sIns;
    private boolean showing = false;

    public static WebViewOverlayManager getIns() {
        if (sIns == null) {
            // Lazy creation with no synchronization, so this expects to be called from a single
            // thread.
            sIns = new WebViewOverlayManager();
        }
        return sIns;
    }

    /**
     * 是否正在显示
     */
    public boolean isShowing() {
        return showing;
    }

    /**
     * 显示WebView浮层
     * @param activity 游戏Activity
     * @param jsonData JSON格式的配置数据
     */
    public void show(Activity activity, String jsonData) {
        if (activity == null) {
            return;
        }

        // 解析URL
        String url = "";
        try {
            JSONObject data = new JSONObject(jsonData);
            url = data.optString("url", "");
        } catch (JSONException e) {
        }

        // A null, malformed or url-less payload is ignored silently, and showing stays unchanged.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // 启动WebView Activity
        Intent intent = new Intent(activity, WebViewGameActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);

        // This flag records only that the launch was requested. It is not reset when the activity
        // closes itself through the button or back key; only hide or destroy clears it.
        showing = true;
    }

    /**
     * 隐藏WebView浮层
     * @param activity 游戏Activity
     */
    public void hide(Activity activity) {
        showing = false;
    }

    /**
     * 销毁WebView
     * @param activity 游戏Activity
     * @param jsonData JSON格式的数据
     */
    public void destroy(Activity activity, String jsonData) {
        showing = false;
    }

    /**
     * 处理返回按钮
     * @param activity 游戏Activity
     * @return 始终返回false
     */
    public boolean handleBackPressed(Activity activity) {
        // WebView Activity 会自己处理返回，这里无需额外处理
        return false;
    }
}
