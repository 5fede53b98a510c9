package config;

public final class Config {
    public static Object value;
}
