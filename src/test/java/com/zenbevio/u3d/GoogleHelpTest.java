/*
 * Checks the answers ClientActivity sends the game for Play billing and Google sign-in. Each
 * answer is read with lastSent() as RESULT followed by JSON. In that JSON, cmd is 101 for billing
 * and 102 for sign-in, code is a status, and data is a nested JSON string that carries a type
 * number for the request.
 */
package com.zenbevio.u3d;

import static com.zenbevio.u3d.ClientActivityTest.lastSent;
import static com.zenbevio.u3d.ClientActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleHelpTest {

    /**
     * This is the prefix of every answer. The UnityPlayer stub logs the object, method and
     * message, so the game object and method appear as GameManager.OnNativeResult followed by the
     * message.
     */
    static final String RESULT = "GameManager.OnNativeResult ";

    @Test
    public void billingAnswersWithTheLibrarysCode() {
        ClientActivity activity = start();
        activity.OnCallNative(NativeCmd.CMD_GG_QUERY_LIST, " , ");
        // A product list made only of blank ids is answered with code 5 and type 117.
        assertEquals(RESULT + "{\"cmd\":101,\"code\":5,\"data\":\"{\\\"type\\\":117}\"}", lastSent());
        // No Play Store here: the billing library answers BILLING_UNAVAILABLE, then SERVICE_DISCONNECTED.
        activity.OnCallNative(NativeCmd.CMD_GG_CONNECT, "");
        assertEquals(RESULT + "{\"cmd\":101,\"code\":3,\"data\":\"{\\\"type\\\":115}\"}", lastSent());
        activity.OnCallNative(NativeCmd.CMD_GG_PAY, "coins_100");
        // Paying, querying orders and finishing an order each get -1 once the connection is lost,
        // and finishing still echoes the token it was given.
        assertEquals(RESULT + "{\"cmd\":101,\"code\":-1,\"data\":\"{\\\"type\\\":116,\\\"products\\\":[]}\"}", lastSent());
        activity.OnCallNative(NativeCmd.CMD_GG_QUERY_ORDER, "");
        assertEquals(RESULT + "{\"cmd\":101,\"code\":-1,\"data\":\"{\\\"type\\\":118,\\\"purchases\\\":[]}\"}", lastSent());
        activity.OnCallNative(NativeCmd.CMD_GG_FINISH_ORDER, "tok-9");
        assertEquals(RESULT + "{\"cmd\":101,\"code\":-1,\"data\":\"{\\\"type\\\":119,\\\"token\\\":\\\"tok-9\\\"}\"}", lastSent());
        assertEquals("", activity.OnCallNative(NativeCmd.CMD_CHECK_PHONE, ""));
    }

    @Test
    public void signInAnswersTheAccountOrTheCancel() {
        ClientActivity activity = start();
        activity.OnCallNative(NativeCmd.CMD_GG_LOGIN, "");
        // Takes the sign-in intent that the login command started, together with its request code,
        // so that results can be fed back to it.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.intent.getAction());
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID, "1077").putExtra(GoogleSignIn.EXTRA_EMAIL, "ann@example.com")
                .putExtra(GoogleSignIn.EXTRA_NAME, "Ann").putExtra(GoogleSignIn.EXTRA_TOKEN, "idt"));
        assertEquals(RESULT + "{\"cmd\":102,\"code\":0,\"data\":\"{\\\"type\\\":120,\\\"id\\\":\\\"1077\\\","
                + "\\\"email\\\":\\\"ann@example.com\\\",\\\"name\\\":\\\"Ann\\\",\\\"token\\\":\\\"idt\\\"}\"}", lastSent());
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        // A cancel carries no EXTRA_ID, so the stub fails with status SIGN_IN_CANCELLED, which is
        // 12501, and that status becomes the code.
        assertEquals(RESULT + "{\"cmd\":102,\"code\":12501,\"data\":\"{\\\"type\\\":120}\"}", lastSent());

        activity.OnCallNative(NativeCmd.CMD_GG_LOGOUT, "");
        assertEquals(RESULT + "{\"cmd\":102,\"code\":0,\"data\":\"{\\\"type\\\":123}\"}", lastSent());
    }
}
