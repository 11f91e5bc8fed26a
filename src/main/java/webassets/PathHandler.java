/*
 * Wraps a Context in a WebAssetLoader, so that loader's rules field holds the Context.
 */
package webassets;

import android.content.Context;

public final class PathHandler {

    /**
     * Holds the Context whose assets are served, in its rules field.
     */
    public final WebAssetLoader assetHelper;

    public PathHandler(Context context) {
        this.assetHelper = new WebAssetLoader(context);
    }
}
