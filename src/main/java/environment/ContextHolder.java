package environment;

import android.content.Context;

/**
 * The application context and game id that the ads SDK was initialized with.
 */
public final class ContextHolder {
    public static String gameId;
    public static Context context;
}
