/*
 * Immutable pairing of a path prefix with the handler whose assets it serves; the host is fixed
 * and plain-HTTP access is always off.
 */
package webassets;

/**
 * Maps https://appassets.androidplatform.net followed by the path prefix to the handler's assets.
 */
public final class PathRule {

    public final String authority = "appassets.androidplatform.net";
    public final String pathPrefix;
    public final boolean httpEnabled = false;
    public final PathHandler handler;

    public PathRule(String pathPrefix, PathHandler handler) {
        this.pathPrefix = pathPrefix;
        this.handler = handler;
    }
}
