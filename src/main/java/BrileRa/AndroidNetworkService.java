package BrileRa;

/**
 * Implemented by the caller. The core asks it to bind a socket to a network type, or to protect a
 * socket from the VPN.
 */
public interface AndroidNetworkService {
    /**
     * The core passes socket descriptors and network types as long values.
     */
    public boolean bindNetwork(long fd, long type);
    public boolean protect(long fd);
}
