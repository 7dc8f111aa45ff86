/*
 * Collects the ShellModule implementations that ServiceLoader finds, once in the constructor, and
 * logs how many it found; the calendar lookups search that list by module id.
 */
package uk.co.pelmedor.desktop.shell.util;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import uk.co.pelmedor.desktop.shell.ShellModule;

/**
 * Finds the modules on the class path (META-INF/services providers of ShellModule) once, when
 * created.
 */
public class ModulesManager {

    private final List<ShellModule> modules = new ArrayList<>();

    public ModulesManager() {
        ServiceLoader.load(ShellModule.class).forEach(modules::add);
        LoggingDomain.CONFIG.info("found {} modules", modules.size());
    }

    public List<ShellModule> getModules() {
        return modules;
    }

    public boolean isCalendarModuleRegistered() {
        return getCalendarModule() != null;
    }

    public ShellModule<?, ?> getCalendarModule() {
        // Returns the first module whose id equals "CalendarModule", or null when none matches;
        // isCalendarModuleRegistered relies on that null.
        return modules.stream().filter(module -> module.getModuleId().equals("CalendarModule")).findFirst().orElse(null);
    }
}
