/*
 * Hosts the Unity player and acts as the bridge Unity script calls into through OnCallNative,
 * which maps an integer code from NativeCmd to clipboard, intent, sharing, photo, login,
 * attribution and web-view helpers and returns a string. Any code not in its switch goes to
 * GoogleHelp. The static instance set in onCreate lets static helpers such as showToast reach the
 * live activity. Launch URIs from the creating intent and from later intents are kept in
 * m_StartParams for Unity to read and clear. Pause and resume are forwarded to the Unity object
 * GameManager, and activity results go to GoogleHelp first, then the Facebook helper, then the
 * photo pick and crop handling.
 */
package com.zenbevio.u3d;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.appsflyer.AppsFlyerLib;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;

public class ClientActivity extends UnityPlayerActivity {

    /**
     * Stays null until the first onCreate; getInstance and showToast read it, so calls before that
     * point get null or do nothing.
     */
    static ClientActivity instance = null;
    GoogleHelp m_GoogleHelp;
    FaceBookHelp m_FaceBookHelp;

    public static ClientActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // If this object already holds a player, it is shut down and dropped before super.onCreate
        // runs.
        if(mUnityPlayer!=null){
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }
        super.onCreate(savedInstanceState);

        instance = this;

        // Reads the launch URI of the creating intent; onNewIntent repeats this for intents
        // delivered to the running activity.
        InitStartParams(getIntent());

        // The null checks keep an existing helper if onCreate runs again on the same object, so
        // its state is not replaced.
        if(m_GoogleHelp == null){
            m_GoogleHelp = new GoogleHelp(this.getApplication());
        }

        if(m_FaceBookHelp == null){
            m_FaceBookHelp = new FaceBookHelp();
        }

        requestPermission();

        GoogleReferrerHelper.getIns().start(this);

        // This only configures AppsFlyer; tracking starts when Unity sends CMD_AF_START (40)
        // through OnCallNative.
        AppsFlyerLib.getInstance().init("BLGZDTKSch5y898QtuXeh4", null, this);
    }
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        InitStartParams(intent);

    }

    String m_StartParams;
    /**
     * m_StartParams is overwritten only when the intent carries a data URI, so an intent without
     * one leaves the previous link in place until Unity sends CMD_CLEAN_START_PARAMS.
     */
    protected void InitStartParams(Intent intent) {
        if(intent == null){
            return;
        }

        Uri uri = intent.getData();
        if(uri != null){
            m_StartParams = uri.toString();
            Log.i("Client", uri.toString());
        }
    }

    /**
     * Returns null if no URI has arrived yet, and "" after CleanStartParams.
     */
    protected String GetStartParams(){
        return m_StartParams;
    }

    protected void CleanStartParams(){
        m_StartParams = "";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // GameManager.OnPause and OnResume are called with an empty argument after the superclass
        // has handled the lifecycle step.
        UnityPlayer.UnitySendMessage("GameManager", "OnPause", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnityPlayer.UnitySendMessage("GameManager", "OnResume", "");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns "" for commands that only act. For example, cmd 2 copies szParams to the clipboard
     * and returns "", while cmd 3 returns the clipboard text. A code outside the switch, such as
     * 115 (CMD_GG_CONNECT), is handed to GoogleHelp, and its return value comes back unchanged.
     */
    public String OnCallNative(int cmd, String szParams){
        Log.i("Client", "OnCallNative:" + cmd);

        String szResult = "";
        switch(cmd){
            case NativeCmd.CMD_INTENT:
                Device.StartAction(this, szParams);
                break;
            case NativeCmd.CMD_CLIP_TEXT:
                Device.ClipDataToClipboard(this, szParams);
                break;
            case NativeCmd.CMD_GET_CLIP_TEXT:
                szResult = Device.GetTextFromClipboard(this);
                break;
            case NativeCmd.CMD_GET_OS_VERSION:
                szResult = Device.GetOSVersion();
                break;
            case NativeCmd.CMD_GET_START_PARAMS:
                szResult = GetStartParams();
                break;
            case NativeCmd.CMD_CLEAN_START_PARAMS:
                CleanStartParams();
                break;
            case NativeCmd.CMD_SCHEME_WHATSAPP:
                Device.OpenWhatsApp(this, szParams);
                break;
            case NativeCmd.CMD_SYSTEM_SHARE:
                ShareUtil.OnShare(szParams);
                break;
            case NativeCmd.CMD_OPEN_PHOTO:
                //打开相册
                Device.OpenPhoto(szParams);
                break;
            case NativeCmd.CMD_GET_IMEI:
                szResult = Device.getIMEI(ClientActivity.getInstance());
                break;
            case NativeCmd.CMD_GET_LANGUAGE:
                szResult = Device.getLanguageCode();
                break;
            case NativeCmd.CMD_GET_COUNTRY:
                szResult = Device.getCountryCode();
                break;
            case NativeCmd.CMD_FACEBOOK_LOGIN:
                m_FaceBookHelp.login();
                break;
            case NativeCmd.CMD_FACEBOOK_LOGOUT:
                m_FaceBookHelp.logOut();
                break;
            case NativeCmd.CMD_AF_START:
                AppsFlyerLib.getInstance().start(this);
                break;
            case NativeCmd.CMD_AF_GET_CUID:
                szResult = AppsFlyerLib.getInstance().getAppsFlyerUID(this);
                break;
            case NativeCmd.CMD_ISX86_SUPPORT:
                szResult = CheckAdopt.IsX86Support();
                break;
            case NativeCmd.CMD_CPU_PRODUCT:
                szResult = CheckAdopt.getCPUABI();
                break;
            case NativeCmd.CMD_GOOGLE_REFERRER:
                // The field is read at call time without waiting on the helper started in
                // onCreate.
                szResult = GoogleReferrerHelper.getIns().referrerUrl;
                break;
            case NativeCmd.CMD_GOOGLE_REFERRER_EX:
                szResult = GoogleReferrerHelper.getIns().getInfoEx();
                break;
            case NativeCmd.CMD_OPEN_WEBVIEW:
                WebViewOverlayManager.getIns().show(this, szParams);
                break;
            case NativeCmd.CMD_CLOSE_WEBVIEW:
                WebViewOverlayManager.getIns().destroy(this, "lua_close");
                break;
            case NativeCmd.CMD_HIDE_WEBVIEW:
                WebViewOverlayManager.getIns().hide(this);
                break;

            default:
                return m_GoogleHelp.OnCallNative(cmd, szParams);
        }
        return szResult;
    }

    /**
     * Can be called from any thread. It does nothing when there is no activity yet or when msg is
     * null or empty; otherwise it posts the toast to the UI thread.
     */
    public static void showToast(final String msg,final int duration) {
        final Activity act = getInstance();
        if(act == null) return;
        if(TextUtils.isEmpty(msg)) return;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(act,msg,duration).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // GoogleHelp gets the first look; when it returns true, the Facebook and photo handling
        // below are skipped.
        if(m_GoogleHelp.onActivityResult(requestCode, resultCode, data)){
            return;
        }

        if(m_FaceBookHelp != null){
            m_FaceBookHelp.onActivityResult(requestCode, resultCode, data);
        }


        // 回调成功
        if(data==null){
            // A result that carries no Intent ends here, so neither photo branch runs.
            return;
        }

        // 1000 hands the picked image URI to Device.startPhotoZoom. 1001 saves the bitmap from the
        // "data" extra; an IOException there is only printed and nothing is sent to Unity.
        if (requestCode == 1000) {
            Uri uri = data.getData();
            Device.startPhotoZoom(uri);
        } else if (requestCode == 1001) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap photo = extras.getParcelable("data");
                if (photo != null) {
                    // 获取到裁剪后的头像
                    try {
                        Log.i("Unity", "缩放图片完毕，准备保存Bitmap");
                        Device.SaveBitmap(photo);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


    }



    //申请权限:存储空间和电话状态
    private void requestPermission() {
        // On API 23 and above, asks for storage and phone state together with request code 1003.
        // Below API 23 it goes straight to writeFile without any runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // API 级别23及更高版本
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED&&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED
            )
            {

                writeFile();


            } else {
                // Request code 1003 ties the answer to the check in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]
                        {
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE
                        }, 1003);
            }
        } else  {
            writeFile();

        }
    }


    /*
        权限申请回调结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1003) {
            // All three permissions are checked again through the system rather than read from
            // grantResults; if any one is missing, only "fail" is logged.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED&&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED
            ) {
                writeFile();
            } else {
                Log.e("Client", "fail");
            }
        }
    }

    /**
     * Only logs "success"; nothing is written to storage here.
     */
    private void writeFile() {

        Log.e("Client", "success");
    }
}
