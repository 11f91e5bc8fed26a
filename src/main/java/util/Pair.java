package util;

public final class Pair {

    public final Object first;
    public final Object second;

    /**
     * Pairs an asset handler with the path that it serves.
     */
    public Pair(Object second) {
        this.first = "/assets/";
        this.second = second;
    }
}
