/*
 * Robolectric tests of ClientActivity's lifecycle messages, start-link parameters, web page
 * commands, the close button of WebViewGameActivity, and toasts. Messages to the game are checked
 * through log entries under UnityPlayer.TAG, which lastSent reads after idling the main looper.
 * The static helpers start, lastSent, page, button and touch build and drive activities, and
 * DeviceTest reuses start and lastSent.
 */
package com.zenbevio.u3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientActivityTest {

    /** Starts the activity and drops the permission request that it starts. */
    static ClientActivity start() {
        // setup() takes the activity through create, start and resume.
        ClientActivity activity = Robolectric.buildActivity(ClientActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    /** The last thing the game was sent, as the Unity stand-in logs it. */
    static String lastSent() {
        // Idling first delivers messages posted to the main thread before the log is read. The
        // method returns null when nothing has been sent.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(UnityPlayer.TAG);
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // This requires at least one entry under the tag; with none, the index is -1 and the call
        // throws.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void startShowsPlayerAndAsksPermissions() {
        int sdk = Build.VERSION.SDK_INT;
        // Forcing API 23 makes the activity take the runtime-permission path. The finally block
        // restores the real value for the checks below and for other tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            assertEquals(1003, shadowOf(start()).getLastRequestedPermission().requestCode);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        ClientActivity activity = start();
        assertSame(activity, ClientActivity.getInstance());
        assertTrue(shadowOf(activity).getContentView() instanceof UnityPlayer);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1003, request.requestCode);
        assertEquals(3, request.requestedPermissions.length);
        // The same results array is passed both times, so the logged outcome follows the
        // permissions the application actually holds, not the array.
        activity.onRequestPermissionsResult(1003, request.requestedPermissions, new int[3]);
        assertEquals("fail", lastLog("Client"));
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(1003, request.requestedPermissions, new int[3]);
        assertEquals("success", lastLog("Client"));

        // The grant persists on the application, so a fresh start requests nothing and logs
        // success again.
        assertNull(shadowOf(start()).getLastRequestedPermission());
        assertEquals("success", lastLog("Client"));
    }

    @Test
    public void pauseAndResumeTellTheGame() {
        ActivityController<ClientActivity> controller = Robolectric.buildActivity(ClientActivity.class).setup();
        controller.pause();
        // The trailing space after the method name stands for an empty argument.
        assertEquals("GameManager.OnPause ", lastSent());
        controller.resume();
        assertEquals("GameManager.OnResume ", lastSent());
    }

    @Test
    public void linkParamsFollowLaunchRelaunchAndClear() {
        ActivityController<ClientActivity> controller = Robolectric.buildActivity(ClientActivity.class).setup();
        // With no link at launch, the command returns null, not "".
        assertNull(controller.get().OnCallNative(NativeCmd.CMD_GET_START_PARAMS, ""));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mdaj://open?room=8")));
        // An intent with no data does not replace the stored link.
        controller.newIntent(new Intent());
        assertEquals("mdaj://open?room=8", controller.get().OnCallNative(NativeCmd.CMD_GET_START_PARAMS, ""));
        controller.get().OnCallNative(NativeCmd.CMD_CLEAN_START_PARAMS, "");
        // After the clean command, the result is "" rather than null.
        assertEquals("", controller.get().OnCallNative(NativeCmd.CMD_GET_START_PARAMS, ""));

        ClientActivity linked = Robolectric.buildActivity(ClientActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mdaj://open?room=7"))).setup().get();
        assertEquals("mdaj://open?room=7", linked.OnCallNative(NativeCmd.CMD_GET_START_PARAMS, ""));
    }

    @Test
    public void webPageOpensOnlyWithUrlAndCommandsClearShowing() {
        ClientActivity activity = start();
        activity.OnCallNative(NativeCmd.CMD_OPEN_WEBVIEW, "{\"title\":\"x\"}");
        activity.OnCallNative(NativeCmd.CMD_OPEN_WEBVIEW, "not json");
        // Neither a missing url nor invalid JSON starts an activity or marks the overlay as
        // showing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(WebViewOverlayManager.getIns().isShowing());

        activity.OnCallNative(NativeCmd.CMD_OPEN_WEBVIEW, "{\"url\":\"https://example.com/\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewGameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.com/", intent.getStringExtra("url"));
        // The overlay counts as showing as soon as the page activity is started.
        assertTrue(WebViewOverlayManager.getIns().isShowing());
        activity.OnCallNative(NativeCmd.CMD_CLOSE_WEBVIEW, "");
        assertFalse(WebViewOverlayManager.getIns().isShowing());
        activity.OnCallNative(NativeCmd.CMD_OPEN_WEBVIEW, "{\"url\":\"https://example.com/\"}");
        // Hiding the page clears the showing flag, just as closing it does.
        activity.OnCallNative(NativeCmd.CMD_HIDE_WEBVIEW, "");
        assertFalse(WebViewOverlayManager.getIns().isShowing());
    }

    static WebViewGameActivity page(String url) {
        return Robolectric.buildActivity(WebViewGameActivity.class, new Intent().putExtra("url", url)).setup().get();
    }

    static View button(WebViewGameActivity page) {
        ViewGroup root = (ViewGroup) shadowOf(page).getContentView();
        return root.getChildAt(1);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event is stamped with the current uptime and has no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void webPageClosesWithItsReason() {
        // An empty url makes the page finish at once.
        assertTrue(page("").isFinishing());

        WebViewGameActivity tapped = page("https://example.com/");
        View button = button(tapped);
        WebView web = (WebView) ((ViewGroup) button.getParent()).getChildAt(0);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        touch(button, MotionEvent.ACTION_DOWN, 100, 100);
        // The finger lifts 4 and 3 pixels from where it went down, and the press still counts as a
        // tap.
        touch(button, MotionEvent.ACTION_UP, 104, 103);
        assertTrue(tapped.isFinishing());
        // The data field is itself a JSON string, which is why its quotes are escaped inside the
        // outer message.
        assertEquals("GameManager.OnNativeResult {\"cmd\":1021,\"data\":\"{\\\"reason\\\":\\\"btn_close\\\"}\"}", lastSent());

        WebViewGameActivity backed = page("https://example.com/");
        // The back key closes the page with reason "back_key" instead of "btn_close".
        backed.onBackPressed();
        assertTrue(backed.isFinishing());
        assertEquals("GameManager.OnNativeResult {\"cmd\":1021,\"data\":\"{\\\"reason\\\":\\\"back_key\\\"}\"}", lastSent());
    }

    @Test
    public void dragSnapsToTheNearestEdge() {
        WebViewGameActivity page = page("https://example.com/");
        View button = button(page);
        touch(button, MotionEvent.ACTION_DOWN, 200, 300);
        touch(button, MotionEvent.ACTION_MOVE, 0, 200);
        touch(button, MotionEvent.ACTION_UP, 0, 200);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) button.getLayoutParams();
        // Started at 320 - 52 - 16 = 252, 470 - 52 - 90 = 328; dropped at 52, 228: left is nearest.
        assertEquals(8, lp.leftMargin);
        // The vertical position stays where the button was dropped: 328 - 100 = 228. Only the
        // horizontal margin snaps to the edge.
        assertEquals(228, lp.topMargin);
        // Dragging moves the button without closing the page.
        assertFalse(page.isFinishing());
    }

    @Test
    public void toastShowsFromAnyThreadButNotEmpty() throws Exception {
        start();
        // Empty text shows no toast.
        ClientActivity.showToast("", Toast.LENGTH_SHORT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        // The toast is requested from a background thread and appears only after the main looper
        // runs.
        Thread thread = new Thread(() -> ClientActivity.showToast("saved", Toast.LENGTH_SHORT));
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }
}
