/*
 * Drives ClientActivity through OnCallNative for Facebook login and logout, the AppsFlyer id and
 * the Play Store install referrer. Each test starts an activity with ClientActivityTest.start()
 * and compares lastSent() with GoogleHelpTest.RESULT followed by a JSON answer. Login results are
 * fed back with receiveResult on the intent login() returns, so they reach the stub LoginManager's
 * callback.
 */
package com.zenbevio.u3d;

import static com.zenbevio.u3d.ClientActivityTest.lastSent;
import static com.zenbevio.u3d.ClientActivityTest.start;
import static com.zenbevio.u3d.GoogleHelpTest.RESULT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.facebook.login.LoginManager;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Facebook login, the AppsFlyer id and the install referrer (jobs 10 to 12). */
@RunWith(RobolectricTestRunner.class)
public class FaceBookHelpTest {

    /**
     * Sends the login command and returns the activity intent it started. The action check proves
     * it is the login intent, and a missing intent fails here with a NullPointerException.
     */
    static Intent login(ClientActivity activity) {
        activity.OnCallNative(NativeCmd.CMD_FACEBOOK_LOGIN, "");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginManager.ACTION_LOGIN, intent.getAction());
        return intent;
    }

    @Test
    public void facebookLoginAnswersTokenCancelOrError() {
        ClientActivity activity = start();
        // A cancel with no data has neither an error nor a token, so the stub calls onCancel and
        // the game gets code 1 with no data.
        shadowOf(activity).receiveResult(login(activity), Activity.RESULT_CANCELED, null);
        assertEquals(RESULT + "{\"cmd\":104,\"code\":1}", lastSent());
        // An error extra takes priority over the result code, and its message comes back as data
        // with code 2.
        shadowOf(activity).receiveResult(login(activity), Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "no network"));
        assertEquals(RESULT + "{\"cmd\":104,\"code\":2,\"data\":\"no network\"}", lastSent());
        shadowOf(activity).receiveResult(login(activity), Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_TOKEN, "EAAT").putExtra(LoginManager.EXTRA_USER_ID, "501"));
        String token = RESULT + "{\"cmd\":104,\"code\":0,\"data\":\"{\\\"token\\\":\\\"EAAT\\\",\\\"userId\\\":\\\"501\\\"}\"}";
        assertEquals(token, lastSent());

        activity.OnCallNative(NativeCmd.CMD_FACEBOOK_LOGIN, "");
        // With that token now current, a second login starts no activity, and the last message
        // still equals the token answer.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(token, lastSent());
        activity.OnCallNative(NativeCmd.CMD_FACEBOOK_LOGOUT, "");
        // Logout clears the current token, so login() finds a started login activity again.
        login(activity);
    }

    @Test
    public void appsFlyerIdStaysTheSame() {
        String id = start().OnCallNative(NativeCmd.CMD_AF_GET_CUID, "");
        assertTrue(id.length() > 8);
        // A second activity reads the same id because the AppsFlyer stub keeps it in
        // SharedPreferences once it has been made.
        assertEquals(id, start().OnCallNative(NativeCmd.CMD_AF_GET_CUID, ""));
    }

    @Test
    public void referrerFromThePlayStore() throws Exception {
        ClientActivity activity = start();
        assertEquals("", activity.OnCallNative(NativeCmd.CMD_GOOGLE_REFERRER, ""));
        // With no Play Store installed, the plain command gives an empty string and the extended
        // one gives a JSON answer with code 2.
        assertEquals(2, new JSONObject(activity.OnCallNative(NativeCmd.CMD_GOOGLE_REFERRER_EX, "")).getInt("code"));

        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo store = new PackageInfo();
        store.packageName = service.getPackageName();
        store.setLongVersionCode(80837300);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(store);
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // Binding to that service now hands the app this binder, whose answer bundle holds the
        // referrer, the click and install times in seconds, and the instant flag.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        Bundle answer = new Bundle();
                        answer.putString("install_referrer", "utm_source=club");
                        answer.putLong("referrer_click_timestamp_seconds", 1700000000L);
                        answer.putLong("install_begin_timestamp_seconds", 1700000100L);
                        answer.putBoolean("google_play_instant", true);
                        return answer;
                    }
                });
        activity = start();
        lastSent();
        assertEquals("utm_source=club", activity.OnCallNative(NativeCmd.CMD_GOOGLE_REFERRER, ""));
        // The extended answer maps the bundle's keys to referrer, clickTime, installTime and
        // instant, with code 0.
        assertEquals("{\"code\":0,\"referrer\":\"utm_source=club\",\"clickTime\":1700000000,\"installTime\":1700000100,\"instant\":true}",
                activity.OnCallNative(NativeCmd.CMD_GOOGLE_REFERRER_EX, ""));
    }
}
