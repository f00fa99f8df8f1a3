/*
 * Shows a web page in a full-screen activity, loading the URL passed as the "url" intent extra
 * into a WebView, with a round back button floating above it. Closing by the button or by the back
 * key (once the page history is used up) sends the reason through NativeCmd.SendMessageResult and
 * then finishes. The button's touch listener turns its bottom-end anchoring into top-left margins
 * on first touch. It then moves the button with the finger, keeps it inside the screen, and slides
 * it to the nearest edge on release.
 */
package com.zenbevio.u3d;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class WebViewGameActivity extends Activity {

    private WebView webView;
    private TextView backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or empty extra finishes before any view is built, so webView stays null, which
        // onBackPressed and onDestroy both allow for.
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        final FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);

        // ---- WebView ----
        webView = new WebView(this);
        FrameLayout.LayoutParams webLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        webView.setLayoutParams(webLp);
        setupWebView(webView);
        webView.loadUrl(url);

        // ---- Back button ----
        backBtn = createBackButton();
        // Buttons are 52dp squares; with the 26dp corner radius set in createBackButton, the
        // background is drawn as a circle.
        int size = dp(52);
        FrameLayout.LayoutParams btnLp = new FrameLayout.LayoutParams(size, size);
        btnLp.gravity = Gravity.BOTTOM | Gravity.END;
        btnLp.rightMargin = dp(16);
        btnLp.bottomMargin = dp(90);
        backBtn.setLayoutParams(btnLp);

        // The touch listener consumes every event, so this handler runs only through the
        // performClick call it makes on a tap that was not a drag.
        backBtn.setOnClickListener(v -> close("btn_close"));
        attachDragAndSnap(backBtn);

        root.addView(webView);
        root.addView(backBtn);

        setContentView(root);
        applyImmersive(root);
    }

    // ===== Close & Callback =====
    private void close(String reason) {
        // Any failure while building or sending the message is swallowed so that finish() still
        // runs.
        try {
            JSONObject data = new JSONObject();
            data.put("reason", reason);
            NativeCmd.SendMessageResult(NativeCmd.CMD_CLOSE_WEBVIEW_RESULT, data.toString());
        } catch (Throwable ignored) {}
        finish();
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            close("back_key");
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Nulling the field after destroy stops onBackPressed from touching a released
            // WebView.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    // ===== WebView setup =====
    private void setupWebView(WebView wv) {
        WebSettings s = wv.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setMediaPlaybackRequiresUserGesture(false);

        // Cookie
        CookieManager.getInstance().setAcceptCookie(true);
        // These CookieManager and mixed-content calls exist only from API 21, hence the version
        // guards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(wv, true);
        }

        // https 页面不加载 http 资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // an external browser.
        wv.setWebViewClient(new WebViewClient());
        wv.setWebChromeClient(new WebChromeClient());
    }

    // ===== UI =====
    private TextView createBackButton() {
        TextView btn = new TextView(this);
        btn.setText("←");
        btn.setTextColor(0xFFFFFFFF);
        btn.setTextSize(22);
        btn.setGravity(Gravity.CENTER);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xAA000000);
        bg.setCornerRadius(dp(26));
        btn.setBackground(bg);

        btn.setElevation(dp(8));
        return btn;
    }

    // ===== drag + snap =====
    private void attachDragAndSnap(View v) {
        // These fields persist between events, so each gesture is measured from the values stored
        // at its ACTION_DOWN.
        v.setOnTouchListener(new View.OnTouchListener() {
            float dRawX, dRawY;
            int startLeft, startTop;
            boolean dragging;

            @Override
            public boolean onTouch(View view, MotionEvent e) {
                FrameLayout.LayoutParams lp =
                        (FrameLayout.LayoutParams) view.getLayoutParams();

                int act = e.getActionMasked();
                switch (act) {
                    case MotionEvent.ACTION_DOWN:
                        dragging = false;
                        dRawX = e.getRawX();
                        dRawY = e.getRawY();

                        // gravity → margin
                        if ((lp.gravity & Gravity.END) == Gravity.END) {
                            Point sp = getScreenSize();
                            lp.leftMargin = sp.x - view.getWidth() - lp.rightMargin;
                        }
                        if ((lp.gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
                            Point sp = getScreenSize();
                            lp.topMargin = sp.y - view.getHeight() - lp.bottomMargin;
                        }
                        // After the first touch the gravity stays TOP|START, so later gestures
                        // skip both conversions and reuse the stored margins.
                        lp.gravity = Gravity.TOP | Gravity.START;

                        startLeft = lp.leftMargin;
                        startTop = lp.topMargin;
                        view.setLayoutParams(lp);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        float dx = e.getRawX() - dRawX;
                        float dy = e.getRawY() - dRawY;

                        // Movement past 8 raw pixels on either axis marks a drag. Smaller moves
                        // still shift the button, but release then counts as a tap.
                        if (Math.abs(dx) > 8 || Math.abs(dy) > 8) {
                            dragging = true;
                        }

                        // Position is start plus total offset since ACTION_DOWN rather than a
                        // per-event step, so truncation does not build up.
                        lp.leftMargin = startLeft + (int) dx;
                        lp.topMargin = startTop + (int) dy;

                        clampToSafeArea(view, lp);
                        view.setLayoutParams(lp);
                        return true;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // A cancel without a drag leaves the button where it is and fires no
                        // click.
                        if (dragging) {
                            snapToNearestEdge(view, lp);
                        } else if (act == MotionEvent.ACTION_UP) {
                            view.performClick();
                        }
                        return true;
                }
                return false;
            }
        });
    }

    private void clampToSafeArea(View v, FrameLayout.LayoutParams lp) {
        Point sp = getScreenSize();
        int w = v.getWidth();
        int h = v.getHeight();
        int nav = getNavigationInsetBottom();

        // Limits left to 0..(screen width − w) and top to 0..(screen height − h − bottom inset).
        // Because max is applied last, a view larger than the space is pinned to 0.
        lp.leftMargin = Math.max(0, Math.min(lp.leftMargin, sp.x - w));
        lp.topMargin = Math.max(0, Math.min(lp.topMargin, sp.y - h - nav));
    }

    private void snapToNearestEdge(View v, FrameLayout.LayoutParams lp) {
        Point sp = getScreenSize();
        int w = v.getWidth();
        int h = v.getHeight();
        int margin = dp(8);

        int left = lp.leftMargin;
        int top = lp.topMargin;
        int right = sp.x - (left + w);
        int bottom = sp.y - (top + h);

        // Ties between distances are settled in the order left, right, top, bottom, and only the
        // chosen axis moves. For example, screen 1080×2340, size 156, left 100, top 1000 gives
        // right 824 and bottom 1184. Left wins, so targetLeft becomes dp(8) and top stays 1000.
        int min = Math.min(Math.min(left, right), Math.min(top, bottom));

        int targetLeft = left;
        int targetTop = top;

        if (min == left) targetLeft = margin;
        else if (min == right) targetLeft = sp.x - w - margin;
        else if (min == top) targetTop = margin;
        else targetTop = sp.y - h - margin;

        // This must run before the margins change. It offsets the view by old minus new so nothing
        // jumps when the new layout applies, then animates that offset to zero.
        animateMargin(v, lp.leftMargin, lp.topMargin, targetLeft, targetTop);
        lp.leftMargin = targetLeft;
        lp.topMargin = targetTop;
        v.setLayoutParams(lp);
    }

    private void animateMargin(View v, int sl, int st, int el, int et) {
        // For example, moving from left 100 to 24 sets translationX to 76, which animates down to
        // 0 over 160 ms.
        v.setTranslationX(sl - el);
        v.setTranslationY(st - et);
        v.animate().translationX(0).translationY(0).setDuration(160).start();
    }

    // ===== utils =====
    private Point getScreenSize() {
        Point p = new Point();
        getWindowManager().getDefaultDisplay().getSize(p);
        return p;
    }

    private int getNavigationInsetBottom() {
        // Returns 0 below API 23, or when insets are not yet available because the decor view is
        // not attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets ins = getWindow().getDecorView().getRootWindowInsets();
            if (ins != null) return ins.getSystemWindowInsetBottom();
        }
        return 0;
    }

    private void applyImmersive(View rootView) {
        // Hides the status and navigation bars once in onCreate. The sticky flag lets a swipe show
        // them briefly before they hide again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rootView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }

    private int dp(int dp) {
        // Scales by the display density and truncates toward zero; at density 3.0, dp(52) gives
        // 156.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()
        );
    }
}
