package BrileRa;

/**
 * Implemented by the caller. The core hands it each statistics sample as JSON bytes.
 */
public interface StatService {
    /**
     * Each call carries one whole sample as JSON bytes.
     */
    public void report(byte[] b);
}
