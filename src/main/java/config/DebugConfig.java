/*
 * Holds one process-wide debug flag, false until setDebug is called.
 */
package config;

/**
 * Whether this build is debuggable; DailyEngApplication sets it at start.
 */
public final class DebugConfig {
    private static boolean debug;

    private DebugConfig() {
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
