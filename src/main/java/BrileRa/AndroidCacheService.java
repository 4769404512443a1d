package BrileRa;

/**
 * Implemented by the caller. The core reads and writes its registration cache through it.
 */
public interface AndroidCacheService {
    /**
     * The whole cache travels as one string in each direction.
     */
    public String getCache();
    public boolean setCache(String s);
}
