package initialization;

public final class ModuleConfig {
    /** Names of the module configuration classes to create at start. */
    public String[] moduleClasses;
}
