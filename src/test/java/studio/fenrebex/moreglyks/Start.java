/*
 * Launches MainActivity under Robolectric and prints the URL it loaded, then the MIME type and
 * text its WebViewClient serves for that URL.
 */
package studio.fenrebex.moreglyks;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.Map;

/**
 * The start: builds MainActivity as Android does, then does the WebView's part for the page that
 * it loaded. Selected by the README's start command, not run with the tests.
 */
@RunWith(RobolectricTestRunner.class)
public final class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The shadow records the URL of the last load call, which the activity made during setup.
        String url = shadowOf(activity.webView).getLastLoadedUrl();
        WebResourceResponse page = activity.webView.getWebViewClient()
                .shouldInterceptRequest(activity.webView, request(url));
        System.out.println(url);
        System.out.println(page.getMimeType());
        // readAllBytes needs Java 9 or later, and the bytes are decoded as UTF-8 whatever encoding
        // the response declares.
        System.out.println(new String(page.getData().readAllBytes(), "UTF-8"));
    }

    /**
     * A main-frame GET request for the URL, as WebView hands it to its client.
     */
    static WebResourceRequest request(String url) {
        // Headers are empty and the request is never a redirect or a user gesture, so a client
        // branching on these always sees the plain case.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
