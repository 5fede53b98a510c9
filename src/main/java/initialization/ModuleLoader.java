package initialization;

import java.util.ArrayList;
import java.util.List;

import log.Logger;

public final class ModuleLoader {
    public final int kind;
    public ModuleConfig moduleConfig;
    public final List<Object> modules = new ArrayList<>();

    public ModuleLoader(int kind) {
        this.kind = kind;
    }

    /** Creates each configured module class; one that can't be loaded is logged and skipped. */
    public void load() {
        for (String name : moduleConfig.moduleClasses) {
            try {
                modules.add(Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (Exception e) {
                Logger.exception("Unity Ads module " + name + " could not be loaded", e);
            }
        }
    }
}
