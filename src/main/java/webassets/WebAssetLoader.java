/*
 * Holds an untyped rules object and guesses a MIME type from a file name, returning text/plain
 * whenever URLConnection recognizes none.
 */
package webassets;

import java.net.URLConnection;

public final class WebAssetLoader {

    /**
     * The list of PathRule in the loader that MainActivity builds; the Context in a PathHandler's
     * asset helper.
     */
    public final Object rules;

    public WebAssetLoader(Object rules) {
        this.rules = rules;
    }

    public static String guessMimeType(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType == null ? "text/plain" : mimeType;
    }
}
