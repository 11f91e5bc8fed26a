package app.bridge;

import studio.fenrebex.moreglyks.MainActivity;

/**
 * Minimal JS bridge: platform, version and a frame-rate cap request only.
 */
public final class NativeBridge {

    public final MainActivity activity;

    public NativeBridge(MainActivity activity) {
        this.activity = activity;
    }

    @android.webkit.JavascriptInterface
    public String platform() {
        return "android-tablet";
    }

    @android.webkit.JavascriptInterface
    public String version() {
        return "0.1.0";
    }

    /**
     * JavaScript calls this on a WebView background thread, not the UI thread.
     */
    @android.webkit.JavascriptInterface
    public void requestFrameRateCap(int fps) {
        // Other values are ignored, and the stored cap stays unchanged.
        if (fps != 30 && fps != 60 && fps != 120) return;
        // Marshal onto the UI thread — `applyRefreshRate` reads the display
        // mode and writes back to the window attributes.
        activity.runOnUiThread(new FrameRateRunnable(this, fps));
    }
}
