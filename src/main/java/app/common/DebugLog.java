/*
 * Takes log messages and drops them, since log has an empty body.
 */
package app.common;

public class DebugLog {
    public static void log(String message) {
    }
}
