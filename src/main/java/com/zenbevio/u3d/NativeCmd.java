/*
 * Holds the integer codes shared between Unity script and ClientActivity.OnCallNative, and sends
 * results back to the Unity object GameManager through its OnNativeResult method as a JSON string.
 * Each overload builds an object with "cmd", an optional "code", and "data" only when the params
 * string is non-empty. For example, SendMessageResult(104, 0, "ok") sends cmd 104, code 0 and data
 * "ok", while SendMessageResult(104, 0, "") leaves out "data". A JSONException is printed, and the
 * message is still sent with whatever keys were added.
 */
package com.zenbevio.u3d;

import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeCmd {
    public static final int CMD_INTENT = 1;
    public static final int CMD_CLIP_TEXT = 2;
    public static final int CMD_GET_CLIP_TEXT = 3;
    public static final int CMD_GET_OS_VERSION = 4;
    public static final int CMD_GET_START_PARAMS = 5;
    /**
     * Media codes 6 to 8 are not in ClientActivity's switch, so calls with them reach GoogleHelp.
     */
    public static final int CMD_START_MEDIA = 6;
    public static final int CMD_STOP_MEDIA= 7;
    public static final int CMD_PLAY_MEDIA= 8;
    public static final int CMD_OPEN_PHOTO = 9;
    public static final int CMD_SCHEME_WHATSAPP = 21;
    public static final int CMD_SYSTEM_SHARE = 22;

    /**
     * CMD_CHECK_PHONE (84) is also unmatched in ClientActivity's switch and goes to GoogleHelp.
     */
    public static final int CMD_CHECK_PHONE = 84;

    public static final int CMD_GET_IMEI = 83;

    public static final int CMD_GET_LANGUAGE = 31;
    public static final int CMD_GET_COUNTRY = 30;


    public static final int CMD_CLEAN_START_PARAMS = 32;

    public static final int CMD_AF_START = 40;
    public static final int CMD_AF_GET_CUID = 41;

    public static final int CMD_ISX86_SUPPORT = 1000;

    public static final int CMD_CPU_PRODUCT = 1001;

    public static final int CMD_GOOGLE_REFERRER = 1002;

    public static final int CMD_GOOGLE_REFERRER_EX = 1003;

    public static final int CMD_CLOSE_WEBVIEW_RESULT = 1021;

    public static final int CMD_OPEN_WEBVIEW = 1010;
    public static final int CMD_CLOSE_WEBVIEW = 1011;
    public static final int CMD_HIDE_WEBVIEW = 1012;

    /**
     * Shares the value 1 with CMD_INTENT, so the number alone does not tell the two apart.
     */
    public static final int CMD_MEDIA_COMPLE = 1;

    public static final int CMD_GG_PAY_RESULT = 101;
    public static final int CMD_GG_RESULT = 102;

    public static final int CMD_PHOTO_RESULT = 100;

    public static final int CMD_FACEBOOK_RESULT = 104;

    /**
     * 121 and 122 are handled by ClientActivity for Facebook; the CMD_GG codes around them are
     * not, so those reach GoogleHelp.
     */
    public static final int CMD_FACEBOOK_LOGIN = 121;

    public static final int CMD_FACEBOOK_LOGOUT = 122;

    public static final int CMD_GG_CONNECT = 115;
    public static final int CMD_GG_PAY = 116;
    public static final int CMD_GG_QUERY_LIST = 117;
    public static final int CMD_GG_QUERY_ORDER = 118;
    public static final int CMD_GG_FINISH_ORDER = 119;
    public static final int CMD_GG_LOGIN = 120;
    public static final int CMD_GG_LOGOUT = 123;


    /**
     * Sends an object whose only key is "cmd".
     */
    public static void SendMessageResult(int cmd){
        JSONObject jsResult = new JSONObject();

        try {
            jsResult.put("cmd", cmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UnityPlayer.UnitySendMessage("GameManager", "OnNativeResult", jsResult.toString());
    }

    public static void SendMessageResult(int cmd, String szParams){
        // A null szParams is logged as "" and, like "", leaves "data" out of the object.
        Log.i("Client", "SendMessageResult cmd:" + cmd + "szParams:" + (szParams == null ? "" : szParams));
        JSONObject jsResult = new JSONObject();

        try {
            jsResult.put("cmd", cmd);
            if(!TextUtils.isEmpty(szParams)){
                jsResult.put("data", szParams);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        UnityPlayer.UnitySendMessage("GameManager", "OnNativeResult", jsResult.toString());
    }

    public static void SendMessageResult(int cmd, int nCode, String szParams){
        Log.i("Client", "SendMessageResult cmd:" + cmd + " nCode:" + nCode + " szParams:" + (szParams == null ? "" : szParams));
        JSONObject jsResult = new JSONObject();

        try {
            jsResult.put("cmd", cmd);
            jsResult.put("code", nCode);
            if(!TextUtils.isEmpty(szParams)){
                jsResult.put("data", szParams);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        UnityPlayer.UnitySendMessage("GameManager", "OnNativeResult", jsResult.toString());
    }

    /**
     * A null object is logged and dropped; otherwise it is sent as-is, with no "cmd" key added.
     */
    public static void SendMessageResult(JSONObject jsParams){
        Log.i("Client", " SendMessageResult jsParams:" + (jsParams == null ? "" : jsParams.toString()));
        if(jsParams == null){
            return;
        }
        UnityPlayer.UnitySendMessage("GameManager", "OnNativeResult", jsParams.toString());
    }
}
