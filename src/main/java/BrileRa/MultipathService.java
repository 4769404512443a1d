package BrileRa;

/**
 * Implemented by the caller. The core reports its connection status through it.
 */
public interface MultipathService {
    /**
     * Takes a status code and a message, and answers with a boolean.
     */
    public boolean status(long code, String msg);
}
