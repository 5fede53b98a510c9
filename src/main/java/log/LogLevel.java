/*
 * Levels from most to least severe. Logger checks each level against its own switch.
 */
package log;

public enum LogLevel {
    ERROR,
    WARNING,
    INFO,
    DEBUG
}
