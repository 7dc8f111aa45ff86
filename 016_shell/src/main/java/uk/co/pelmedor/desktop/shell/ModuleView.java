/*
 * Base view for a shell module, which keeps the module it was built for and gives it that module's
 * stylesheets and screen value. Subclasses pass the module to the constructor and may override
 * refresh; the XML configuration comes from field injection.
 */
package uk.co.pelmedor.desktop.shell;

import jakarta.inject.Inject;

import java.util.List;
import java.util.Objects;

import javafx.scene.layout.BorderPane;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.XMLConfiguration;

import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

public abstract class ModuleView<T extends ShellModule<?, ?>> extends BorderPane {

    private final T module;

    /**
     * Field injection runs only after the constructor, so this is still null while the constructor
     * and any subclass constructor run.
     */
    @Inject private XMLConfiguration configuration;

    /**
     * A null module fails here before any stylesheet work; setAll replaces any stylesheets the
     * pane already had with the module's list.
     */
    protected ModuleView(T module) {
        this.module = Objects.requireNonNull(module);

        List<String> moduleStylesheets = module.getModuleStylesheets();
        moduleStylesheets.forEach(sheet -> LoggingDomain.CONFIG.info("adding stylesheet: " + sheet));
        getStylesheets().setAll(moduleStylesheets);
    }

    /**
     * Does nothing here; subclasses override it when they have state to update.
     */
    public void refresh() {

    }

    public final T getModule() {
        return this.module;
    }

    public final Configuration getConfiguration() {
        return configuration;
    }

    public final String getDisplay() {
        return getModule().getScreen();
    }
}
