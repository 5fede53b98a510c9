package logging;

public final class LogConfig {
    /** Logs each OAID read when set. */
    public static boolean debug;
}
