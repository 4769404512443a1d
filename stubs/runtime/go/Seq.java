package go;

/**
 * Stand-in for the gomobile Java runtime that the native core's library brings on a device. It
 * loads no library: the BrileRa classes only need these members to be there, and the stand-in of
 * the core itself (robolectric shadows in the tests) keeps the Go objects as plain Java state.
 */
public abstract class Seq {
    private Seq() {}

    /** Forces class initialisation; nothing to load here. */
    public static void touch() {}

    /** Keeps a proxy reachable for a Go reference; the stand-in has no Go side to tell. */
    public static void trackGoRef(int refnum, Object obj) {}

    /**
     * Native in gomobile; an empty body here.
     */
    public static void incGoRef(int refnum, Object obj) {}

    /** A Java object that stands for a Go value, by its reference number. */
    public interface Proxy {
        int incRefnum();
    }
}
