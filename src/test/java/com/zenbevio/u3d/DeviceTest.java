/*
 * Robolectric tests of Device, ShareUtil and CheckAdopt, driven through
 * ClientActivity.OnCallNative. Started intents are read from the shadow activity, return values
 * come from OnCallNative, and messages to the game come from lastSent. The photo helper plays back
 * the gallery and crop results so that the whole save path runs.
 */
package com.zenbevio.u3d;

import static com.zenbevio.u3d.ClientActivityTest.lastSent;
import static com.zenbevio.u3d.ClientActivityTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void linkAndShareStartTheirIntents() {
        ClientActivity activity = start();
        activity.OnCallNative(NativeCmd.CMD_INTENT, "https://example.com/a");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/a", view.getDataString());

        activity.OnCallNative(NativeCmd.CMD_SYSTEM_SHARE, "come and play");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share intent is wrapped in a chooser, and the inner ACTION_SEND intent sits under
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("come and play", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void clipboardGivesTheTextBack() {
        ClientActivity activity = start();
        // An empty clipboard gives "", not null.
        assertEquals("", activity.OnCallNative(NativeCmd.CMD_GET_CLIP_TEXT, ""));
        activity.OnCallNative(NativeCmd.CMD_CLIP_TEXT, "room 7");
        assertEquals("room 7", activity.OnCallNative(NativeCmd.CMD_GET_CLIP_TEXT, ""));
    }

    @Test
    public void deviceFacts() {
        ClientActivity activity = start();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // Without READ_PHONE_STATE, the command returns ANDROID_ID even though the phone has a
        // device id.
        assertEquals("a1b2c3", activity.OnCallNative(NativeCmd.CMD_GET_IMEI, ""));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Once the permission is granted, the phone's device id is returned instead.
        assertEquals("356938035643809", activity.OnCallNative(NativeCmd.CMD_GET_IMEI, ""));

        assertEquals(Build.VERSION.RELEASE, activity.OnCallNative(NativeCmd.CMD_GET_OS_VERSION, ""));
        // This changes the process-wide default locale that the language and country commands
        // read.
        Locale.setDefault(new Locale("pt", "BR"));
        assertEquals("pt", activity.OnCallNative(NativeCmd.CMD_GET_LANGUAGE, ""));
        assertEquals("BR", activity.OnCallNative(NativeCmd.CMD_GET_COUNTRY, ""));

        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a", "x86_64"});
        // One x86 entry anywhere in the list is enough for "true", while the CPU command returns
        // the first entry.
        assertEquals("true", activity.OnCallNative(NativeCmd.CMD_ISX86_SUPPORT, ""));
        assertEquals("arm64-v8a", activity.OnCallNative(NativeCmd.CMD_CPU_PRODUCT, ""));
        ShadowBuild.setSupportedAbis(new String[] {"armeabi-v7a"});
        assertEquals("false", activity.OnCallNative(NativeCmd.CMD_ISX86_SUPPORT, ""));
    }

    @Test
    public void whatsAppOpensOrSaysItIsMissing() {
        ClientActivity activity = start();
        activity.OnCallNative(NativeCmd.CMD_SCHEME_WHATSAPP, "join room 7 & win");
        // Spaces become %20 and "&" becomes %26, so the text stays one query value.
        assertEquals("whatsapp://send?text=join%20room%207%20%26%20win",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // With activity checking on, startActivity throws ActivityNotFoundException when nothing
        // resolves the intent, which makes OpenWhatsApp take its toast branch.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.OnCallNative(NativeCmd.CMD_SCHEME_WHATSAPP, "hi");
        // This call is made only to idle the main looper so that the toast is shown before it is
        // counted.
        lastSent();
        // Only the second call shows a toast; the first one found a handler.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Plays the gallery and the crop for OpenPhoto(name); returns the saved file. */
    static File photo(ClientActivity activity, String name) throws Exception {
        activity.OnCallNative(NativeCmd.CMD_OPEN_PHOTO, name);
        // The gallery pick must use request code 1000.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1000, pick.requestCode);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Delivering a successful result with the picked URI makes the activity start the crop.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1001, crop.requestCode);
        // The crop must work on exactly the URI that was picked.
        assertEquals(picked, crop.intent.getData());
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The bitmap goes in the "data" extra, where a cropper that honours return-data puts it.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
        // The log prefix is stripped so that the rest can be parsed as the JSON message.
        JSONObject sent = new JSONObject(lastSent().substring("GameManager.OnNativeResult ".length()));
        assertEquals(NativeCmd.CMD_PHOTO_RESULT, sent.getInt("cmd"));
        // The message's data is the absolute path of the saved file.
        return new File(sent.getString("data"));
    }

    @Test
    public void photoIsPickedCroppedAndSavedAsPng() throws Exception {
        ClientActivity activity = start();
        File saved = photo(activity, "avatar.png");
        // The file is saved in the app's files directory under the given name.
        assertEquals(new File(activity.getFilesDir(), "avatar.png"), saved);
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        // The first four bytes of the file are compared with the expected header.
        assertArrayEquals(png, Arrays.copyOf(Files.readAllBytes(saved.toPath()), 4));
        // An empty name falls back to photo.png.
        assertEquals(new File(activity.getFilesDir(), "photo.png"), photo(activity, ""));
    }
}
