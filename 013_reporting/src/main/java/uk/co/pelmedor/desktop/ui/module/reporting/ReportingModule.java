/*
 * Plugs the Reporting module into the shell by supplying its icon, its one stylesheet and a view
 * built by the shell's injector. The module counts as implemented only in a development
 * environment. It also holds a display mode property that starts at DEFAULT and refuses null.
 */
package uk.co.pelmedor.desktop.ui.module.reporting;

import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.kordamp.ikonli.Ikon;

import uk.co.pelmedor.desktop.crmshell.CrmModuleWithSessionSupport;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.Session;
import uk.co.pelmedor.desktop.crmshell.util.EnvUtil;
import uk.co.pelmedor.desktop.ui.module.reporting.view.ReportingModuleView;
import uk.co.pelmedor.icons.crm.CrmIcon;

@Singleton
public class ReportingModule extends CrmModuleWithSessionSupport<Session<?, ?>, ReportingModule> {

    public ReportingModule() {
        super("Reporting");
    }

    @Override
    public Ikon getIkon() {
        return CrmIcon.MODULE_REPORTS;
    }

    @Override
    public List<String> getModuleStylesheets() {
        List<String> stylesheets = new ArrayList<>();
        // requireNonNull makes a missing reporting.css fail here with a NullPointerException
        // instead of passing a null URL on to toExternalForm.
        stylesheets.add(
                Objects.requireNonNull(ReportingModule.class.getResource("reporting.css"))
                        .toExternalForm());
        return stylesheets;
    }

    @Override
    public boolean isImplemented() {
        // The result follows EnvUtil.isDev(), so outside a development environment the module
        // reports itself as not implemented.
        return EnvUtil.isDev();
    }

    @Override
    public ReportingModuleView createView() {
        // The shell is cast to CrmShell to reach getInstance; a shell of any other type would
        // throw ClassCastException here.
        return ((CrmShell) getShell()).getInstance(ReportingModuleView.class);
    }

    // ------------------------------------------------------------------------------------------------------
    // Properties
    // ------------------------------------------------------------------------------------------------------

    private final ObjectProperty<DisplayMode> displayMode =
            new SimpleObjectProperty<>(this, "displayMode", DisplayMode.DEFAULT) {
                @Override
                public void set(DisplayMode newValue) {
                    // Rejecting null keeps getDisplayMode from ever returning null; the value
                    // starts at DEFAULT.
                    super.set(Objects.requireNonNull(newValue));
                }
            };

    public final ObjectProperty<DisplayMode> displayModeProperty() {
        return displayMode;
    }

    public final DisplayMode getDisplayMode() {
        return displayModeProperty().get();
    }

    public final void setDisplayMode(DisplayMode displayMode) {
        displayModeProperty().set(displayMode);
    }

    /**
     * DisplayMode has a single constant, DEFAULT.
     */
    public enum DisplayMode {
        DEFAULT
    }
}
