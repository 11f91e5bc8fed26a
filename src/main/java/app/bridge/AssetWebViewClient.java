/*
 * Serves WebView requests from the app's packaged assets. shouldInterceptRequest walks the
 * loader's rules in list order and takes the first one whose scheme, authority and path prefix
 * match. It strips that prefix, opens the rest as an asset stream, unzips ".svgz" files and
 * guesses the MIME type from the path. Unmatched requests return null and go to the WebView's
 * normal loading. shouldOverrideUrlLoading keeps only HTTPS appassets.androidplatform.net pages
 * inside the WebView.
 */
package app.bridge;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import webassets.PathHandler;
import webassets.PathRule;
import webassets.WebAssetLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

public final class AssetWebViewClient extends WebViewClient {

    public final WebAssetLoader loader;

    public AssetWebViewClient(WebAssetLoader loader) {
        this.loader = loader;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        Iterator iterator = ((List) loader.rules).iterator();
        WebResourceResponse response;
        String pathPrefix;
        PathHandler handler;
        // Find the first rule whose scheme, authority and path prefix match the request.
        do {
            if (!iterator.hasNext()) {
                // No rule matched, so null lets the WebView load the URL itself.
                return null;
            }
            PathRule rule = (PathRule) iterator.next();
            boolean isHttp = url.getScheme().equals("http");
            pathPrefix = rule.pathPrefix;
            // Plain http passes only when the rule has httpEnabled set. Any scheme other than http
            // or https is rejected.
            if (isHttp && !rule.httpEnabled || !url.getScheme().equals("http") && !url.getScheme().equals("https")
                    || !url.getAuthority().equals(rule.authority) || !url.getPath().startsWith(pathPrefix)) {
                handler = null;
            } else {
                handler = rule.handler;
            }
        } while (handler == null);
        // The path starts with the prefix, so the first match is at its start:
        // "/assets/game/index.html" becomes "game/index.html".
        String path = url.getPath().replaceFirst(pathPrefix, "");
        try {
            WebAssetLoader assetHelper = handler.assetHelper;
            String assetPath;
            // The length check keeps a lone "/" as it is; "/game/a.js" becomes "game/a.js".
            if (path.length() > 1 && path.charAt(0) == '/') {
                assetPath = path.substring(1);
            } else {
                assetPath = path;
            }
            InputStream stream = ((Context) assetHelper.rules).getAssets().open(assetPath, AssetManager.ACCESS_STREAMING);
            // The ".svgz" test uses assetPath, while the MIME guess uses the unchanged path.
            InputStream body = assetPath.endsWith(".svgz") ? new GZIPInputStream(stream) : stream;
            String mimeType = WebAssetLoader.guessMimeType(path);
            response = new WebResourceResponse(mimeType, null, body);
        } catch (IOException e) {
            Log.e("WebViewAssetLoader", "Error opening asset path: " + path, e);
            // An empty response is returned rather than null, so a missing asset is not passed on
            // to normal loading.
            response = new WebResourceResponse(null, null, null);
        }
        return response;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        // Returning true cancels the navigation, so links to any other scheme or host do not load
        // in the WebView.
        return !"https".equals(uri.getScheme()) || !"appassets.androidplatform.net".equals(uri.getHost());
    }
}
