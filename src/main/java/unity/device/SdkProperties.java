package unity.device;

import java.io.File;

import environment.ContextHolder;

public final class SdkProperties {
    public static boolean initialized;
    public static boolean debugMode;

    /** The app's cache directory, made when missing, or null when none can be had. */
    public static File getCacheDirectory() {
        if (ContextHolder.context == null) {
            return null;
        }
        File directory = ContextHolder.context.getCacheDir();
        if (directory == null || !(directory.isDirectory() || directory.mkdirs())) {
            return null;
        }
        return directory;
    }
}
