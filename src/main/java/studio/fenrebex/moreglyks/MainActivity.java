/*
 * Hosts the game in one WebView. onCreate sets the window flags, builds the single "/assets/" path
 * rule, sets up the WebView and loads the game page. The frameRate field is shared with
 * FrameRateRunnable. Resume and configuration changes reapply it together with the immersive
 * flags, and send the page a "glyks:native-lifecycle" event. onDestroy sets webView to null, so
 * any later callback checks for null first and skips the WebView work.
 */
package studio.fenrebex.moreglyks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import compat.CutoutHelper;

import app.bridge.ActivityBackCallback;
import app.bridge.AssetWebViewClient;
import app.bridge.NativeBridge;
import app.bridge.SystemUiListener;

import webassets.PathHandler;
import webassets.PathRule;
import webassets.WebAssetLoader;

import java.util.ArrayList;

/**
 * Single-Activity WebView host.
 *
 * - The game bundle is served from the app's assets through an asset loader
 *   over the HTTPS appassets.androidplatform.net origin (not file://).
 * - File and content access are disabled and the JS bridge is minimal
 *   (see NativeBridge).
 * - Back is routed to the page as a cancelable event.
 */
public final class MainActivity extends Activity {
    public WebView webView;
    /**
     * This is the refresh rate requested by default. applyRefreshRate picks the highest mode at or
     * below it, so a display with only 60 Hz gets 60.
     */
    public int frameRate = 120;

    /**
     * The WebView background color, which shows wherever the page does not paint.
     */
    private static final int OLED_BACKGROUND_COLOR = 0xFF090B10;
    /**
     * The page sees NativeBridge as a global under this name. onDestroy removes it under the same
     * name, so the two must stay in step.
     */
    private static final String JS_INTERFACE_NAME = "MoreGlyksAndroid";

    /**
     * Hides both system bars and lays content out under them. IMMERSIVE_STICKY lets a swipe show
     * the bars for a moment without clearing the flags.
     */
    private static final int SYSTEM_UI_FLAGS =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_FULLSCREEN;

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // getAttributes only returns a copy to edit, and setAttributes is what applies the changes
        // CutoutHelper makes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams windowAttrs = getWindow().getAttributes();
            CutoutHelper.configure(windowAttrs);
            getWindow().setAttributes(windowAttrs);
        }
        hideSystemUi();
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiListener(this));

        // Each prefix and handler pair becomes one PathRule, in order; there is one pair, so only
        // "/assets/" is served.
        ArrayList<Pair<String, PathHandler>> handlerPairs = new ArrayList<>();
        PathHandler assetsHandler = new PathHandler(this);
        handlerPairs.add(new Pair<>("/assets/", assetsHandler));
        ArrayList<PathRule> rules = new ArrayList<>();
        for (Pair<String, PathHandler> pair : handlerPairs) {
            String path = pair.first;
            PathHandler handler = pair.second;
            rules.add(new PathRule(path, handler));
        }
        WebAssetLoader assetLoader = new WebAssetLoader(rules);

        webView = new WebView(this);
        webView.setBackgroundColor(OLED_BACKGROUND_COLOR);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The bridge is added before loadUrl, so the first page load can already use it.
        webView.addJavascriptInterface(new NativeBridge(this), JS_INTERFACE_NAME);

        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        // DOM storage on; databases, content and file access off.
        s.setDomStorageEnabled(true);
        s.setDatabaseEnabled(false);
        s.setAllowContentAccess(false);
        s.setAllowFileAccess(false);
        s.setAllowFileAccessFromFileURLs(false);
        s.setAllowUniversalAccessFromFileURLs(false);
        // Never load mixed content.
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Lets game audio and video start without a tap first.
        s.setMediaPlaybackRequiresUserGesture(false);
        s.setSupportZoom(false);
        s.setBuiltInZoomControls(false);
        s.setDisplayZoomControls(false);
        // The suffix keeps the default user agent and adds a marker the page or server can detect.
        s.setUserAgentString(s.getUserAgentString() + " MoreGlyksTablet/0.1.0");
        s.setSafeBrowsingEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());
        // The client is set before loadUrl, so even the first request goes through asset
        // interception.
        webView.setWebViewClient(new AssetWebViewClient(assetLoader));

        setContentView(webView);
        webView.loadUrl("https://appassets.androidplatform.net/assets/game/index.html");
        // Applies the default frameRate once the window has content.
        applyRefreshRate(frameRate);
    }

    @Override public final void onResume() {
        super.onResume();
        // webView is null after onDestroy, so this guard skips it.
        if (webView != null) webView.onResume();
        hideSystemUi();
        applyRefreshRate(frameRate);
        dispatchLifecycleEvent("resume");
    }

    @Override public final void onPause() {
        // The page is told before the WebView is paused, the reverse of onResume, which resumes
        // the WebView first and then sends the event.
        dispatchLifecycleEvent("pause");
        if (webView != null) webView.onPause();
        super.onPause();
    }

    @Override public final void onDestroy() {
        // The interface is removed and the WebView destroyed before the field is cleared. Later
        // lifecycle or back calls then see null and do nothing.
        if (webView != null) { webView.removeJavascriptInterface(JS_INTERFACE_NAME); webView.destroy(); webView = null; }
        super.onDestroy();
    }

    /**
     * Native back asks the page through a cancelable event. If the page does
     * not prevent it, or no page exists, the task is moved to the background
     * rather than finished.
     */
    @Override public final void onBackPressed() {
        if (webView == null) {
            moveTaskToBack(true);
            return;
        }
        // The script returns e.defaultPrevented. evaluateJavascript hands it to
        // ActivityBackCallback as the JSON text "true" or "false".
        webView.evaluateJavascript(
            "(()=>{const e=new Event('glyks:native-back',{cancelable:true});"
            + "window.dispatchEvent(e);return e.defaultPrevented})()",
            new ActivityBackCallback(this));
    }

    @Override public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        hideSystemUi();
        applyRefreshRate(frameRate);
        dispatchLifecycleEvent("configuration");
    }

    @Override public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are reapplied only when focus comes back.
        if (hasFocus) hideSystemUi();
    }

    public final void dispatchLifecycleEvent(String state) {
        if (webView == null) return;
        // state is pasted into a single-quoted JS string. Callers pass only the literals "resume",
        // "pause" and "configuration". The result callback is null, so the return value is
        // ignored.
        webView.evaluateJavascript(
            "window.dispatchEvent(new CustomEvent('glyks:native-lifecycle',{detail:{state:'" + state + "'}}))", null);
    }

    public final void hideSystemUi() {
            getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAGS);

    }

    @SuppressWarnings("deprecation")
    public final void applyRefreshRate(int requested) {
        Display display;
        // getDisplay on the Activity exists from API 30; older versions use the window manager's
        // default display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            display = getDisplay();
        } else {
            display = getWindowManager().getDefaultDisplay();
        }
        if (display == null) return;
        Display.Mode current = display.getMode();
        Display.Mode best = null;
        // Highest refresh rate at the current resolution that does not exceed the request.
        for (Display.Mode candidate : display.getSupportedModes()) {
            // Only modes at the current physical resolution are considered, so the resolution
            // never changes.
            if (candidate.getPhysicalWidth() != current.getPhysicalWidth()) continue;
            if (candidate.getPhysicalHeight() != current.getPhysicalHeight()) continue;
            // The 0.5 margin allows fractional rates. A request of 60 accepts 59.94 and 60.0 and
            // rejects 90. With modes of 60 and 90 and a request of 120, the 90 mode is chosen.
            if (!(candidate.getRefreshRate() <= requested + 0.5f)) continue;
            if (best == null || candidate.getRefreshRate() > best.getRefreshRate()) best = candidate;
        }
        if (best == null) return; // Never request an unsupported mode.
        android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Only the chosen mode's id is written back. preferredDisplayModeId is a preference the
        // system may apply.
        attrs.preferredDisplayModeId = best.getModeId();
        getWindow().setAttributes(attrs);
    }
}
