/*
 * Declares one callback that takes a string, returns nothing and may throw any Exception.
 */
package BrileRa;

public interface LogService {
    public void writeLog(String s) throws Exception ;
}
