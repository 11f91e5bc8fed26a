package webassets;

/**
 * Maps https://appassets.androidplatform.net/assets/... to the handler's assets.
 */
public final class PathRule {

    public final String authority = "appassets.androidplatform.net";
    public final String pathPrefix = "/assets/";
    public final boolean httpEnabled = false;
    public final PathHandler handler;

    public PathRule(PathHandler handler) {
        this.handler = handler;
    }
}
