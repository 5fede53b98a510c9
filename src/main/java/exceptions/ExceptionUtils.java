package exceptions;

public final class ExceptionUtils {

    public static void addSuppressed(Throwable cause, Throwable exception) {
        cause.addSuppressed(exception);
    }
}
