/*
 * Robolectric tests that launch MainActivity and check its window setup, WebView configuration,
 * request interception and routing, frame-rate bridge, back handling, lifecycle forwarding and
 * immersive mode. Each test gets a fresh activity from launch. Each test reads the WebView through
 * its Robolectric shadow, which records the last loaded URL, the last evaluated script and its
 * callback, and the registered interfaces. Requests come from Start.request, so the client always
 * sees the same main-frame GET shape.
 */
package studio.fenrebex.moreglyks;

import android.content.res.Configuration;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.bridge.NativeBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public final class MainActivityTest {

    private static final String PAGE = "https://appassets.androidplatform.net/assets/game/index.html";
    /**
     * Assertions mask with these three bits, so other visibility flags the activity sets do not
     * affect them.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private ShadowWebView shadowWebView;

    @Before
    public void launch() {
        // setup() drives create, start, resume and visible, so every test begins with the page
        // loaded and the window configured.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.webView;
        shadowWebView = shadowOf(webView);
    }

    @Test
    public void launchShowsTheFullScreenGame() {
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        assertTrue((attrs.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                attrs.layoutInDisplayCutoutMode);
        assertEquals(PAGE, shadowWebView.getLastLoadedUrl());
        assertSame(webView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(0xFF090B10, shadowWebView.getBackgroundColor());
        assertEquals(View.OVER_SCROLL_NEVER, webView.getOverScrollMode());
        assertTrue(shadowWebView.getJavascriptInterface("MoreGlyksAndroid") instanceof NativeBridge);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertFalse(webView.getSettings().getAllowFileAccess());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" MoreGlyksTablet/0.1.0"));
        assertNotNull(shadowWebView.getWebChromeClient());
    }

    @Test
    public void servesTheBundleFromAssetsOnly() throws Exception {
        WebViewClient client = webView.getWebViewClient();
        WebResourceResponse page = client.shouldInterceptRequest(webView, Start.request(PAGE));
        assertEquals("text/html", page.getMimeType());
        assertTrue(new String(page.getData().readAllBytes(), "UTF-8").contains("MoreGlyks"));
        // An unknown file under the asset prefix still yields a response, only with no data,
        // whereas the cases below return null.
        assertNull(client.shouldInterceptRequest(webView,
                Start.request("https://appassets.androidplatform.net/assets/game/missing.js")).getData());
        // Plain http, another scheme, another host and another path prefix are all left
        // unintercepted.
        assertNull(client.shouldInterceptRequest(webView, Start.request(PAGE.replace("https", "http"))));
        assertNull(client.shouldInterceptRequest(webView, Start.request(PAGE.replace("https", "ftp"))));
        assertNull(client.shouldInterceptRequest(webView, Start.request("https://example.com/assets/game/index.html")));
        assertNull(client.shouldInterceptRequest(webView,
                Start.request("https://appassets.androidplatform.net/res/game/index.html")));
    }

    @Test
    public void navigationStaysOnTheAssetHost() {
        WebViewClient client = webView.getWebViewClient();
        // false lets the WebView load the asset page itself; true means the client consumed the
        // navigation, blocking insecure or foreign URLs.
        assertFalse(client.shouldOverrideUrlLoading(webView, Start.request(PAGE)));
        assertTrue(client.shouldOverrideUrlLoading(webView, Start.request(PAGE.replace("https", "http"))));
        assertTrue(client.shouldOverrideUrlLoading(webView, Start.request("https://example.com/")));
    }

    @Test
    public void bridgeCapsTheFrameRate() {
        NativeBridge bridge = (NativeBridge) shadowWebView.getJavascriptInterface("MoreGlyksAndroid");
        assertEquals("android-tablet", bridge.platform());
        assertEquals("0.1.0", bridge.version());
        Display.Mode current = activity.getDisplay().getMode();
        int w = current.getPhysicalWidth(), h = current.getPhysicalHeight();
        // Modes: the current one at 30 Hz, 11 at 59.94 Hz and 12 at 90 Hz, all at the current
        // size, and 13 at exactly 60 Hz but half size.
        ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY,
                mode(current.getModeId(), w, h, 30), mode(11, w, h, 59.94f), mode(12, w, h, 90),
                mode(13, w / 2, h / 2, 60));
        // A cap of 60 must pick mode 11: 90 exceeds the cap, 30 is lower than 59.94, and mode 13
        // is passed over because its size differs.
        bridge.requestFrameRateCap(60);
        assertEquals(11, activity.getWindow().getAttributes().preferredDisplayModeId);
        // A request of 45 must leave the stored cap at 60.
        bridge.requestFrameRateCap(45);
        assertEquals(60, activity.frameRate);
        // Resume re-applies the stored cap.
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        // Zeroing the preferred mode means only the resume path can bring mode 11 back.
        attrs.preferredDisplayModeId = 0;
        activity.getWindow().setAttributes(attrs);
        controller.pause().resume();
        assertEquals(11, activity.getWindow().getAttributes().preferredDisplayModeId);
    }

    private static Display.Mode mode(int id, int width, int height, float rate) {
        return ShadowDisplayManager.ModeBuilder.modeBuilder(id)
                .setWidth(width).setHeight(height).setRefreshRate(rate).build();
    }

    @Test
    public void backAsksThePageFirst() {
        activity.onBackPressed();
        // The page receives a cancelable native-back event, and the string the script returns
        // decides whether the activity leaves.
        assertTrue(shadowWebView.getLastEvaluatedJavascript().contains("'glyks:native-back',{cancelable:true}"));
        // A result of "true" keeps the task in front, while "false" moves it to the back.
        shadowWebView.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        shadowWebView.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void lifecycleReachesThePageUntilDestroy() {
        controller.pause();
        // Each lifecycle step reaches the page as a native-lifecycle event naming the state, and
        // pause also pauses the WebView itself.
        assertTrue(shadowWebView.getLastEvaluatedJavascript().contains("glyks:native-lifecycle',{detail:{state:'pause'}"));
        assertTrue(shadowWebView.wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowWebView.getLastEvaluatedJavascript().contains("state:'resume'"));
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        assertTrue(shadowWebView.getLastEvaluatedJavascript().contains("state:'configuration'"));
        // After destroy the bridge is removed, the WebView destroyed and the field cleared, so
        // back skips the page and moves the task straight to the back.
        controller.pause().stop().destroy();
        assertNull(shadowWebView.getJavascriptInterface("MoreGlyksAndroid"));
        assertTrue(shadowWebView.wasDestroyCalled());
        assertNull(activity.webView);
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void barsAreHiddenAgain() {
        View decor = activity.getWindow().getDecorView();
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
        // Clearing the flags and dispatching the change, as when the bars are revealed, must make
        // the activity hide them again; regaining focus must do the same.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
        decor.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
    }
}
