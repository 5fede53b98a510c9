package initialization;

/**
 * The ads SDK's one init thread: it loads the modules and ends.
 */
public final class InitializeThread extends Thread {
    public static InitializeThread instance;
    public ModuleLoader moduleLoader;

    @Override
    public void run() {
        moduleLoader.load();
    }
}
