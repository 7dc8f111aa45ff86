/*
 * Defines the shell module for data ingestion. It sets the FlexGanttFX license once and builds its
 * view from the shell's injector. Once attached to a shell, it registers a handler that opens the
 * module for an MPAN and passes that MPAN to the view's list.
 */
package uk.co.pelmedor.desktop.ui.module.dataingestion;

import com.flexganttfx.core.FlexGanttFX;

import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.kordamp.ikonli.Ikon;

import uk.co.pelmedor.desktop.crmshell.CrmModule;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.model.MPAN;
import uk.co.pelmedor.icons.crm.CrmIcon;

@Singleton
public class DataIngestionModule extends CrmModule<DataIngestionModule> {
    public DataIngestionModule() {
        super("Data Ingestion Module", "Data");

        // Sets the key only when none is set yet, so a key set earlier in the process is kept.
        if (!FlexGanttFX.isLicenseKeySet()) {
            FlexGanttFX.setLicenseKey("FLEXGANTTFX_LICENSE_KEY_PLACEHOLDER");
        }

        // Runs whenever the shell property is invalidated; a null shell registers nothing.
        shellProperty().addListener(it -> {
            CrmShell shell = getShell();
            if (shell != null) {
                // The handler opens this module, closes the drawer, appends the MPAN to the view's
                // list, and selects the module last.
                shell.registerOpenHandler(MPAN.class, mpan -> {
                    shell.openModule(this);
                    getShell().closeDrawer();

                    var dataIngestionView = getShell().getInstance(DataIngestionModuleView.class);
                    dataIngestionView.showMpan(mpan);

                    shell.setSelectedModule(this);
                });
            }
        });
    }

    @Override
    public Ikon getIkon() {
        return CrmIcon.PRICING_STRATEGY_BASELINE;
    }

    @Override
    public List<String> getModuleStylesheets() {
        List<String> stylesheets = new ArrayList<>();
        stylesheets.add(Objects.requireNonNull(DataIngestionModule.class.getResource("data-ingestion.css")).toExternalForm());
        return stylesheets;
    }

    @Override
    public boolean isImplemented() {
        return true;
    }

    @Override
    public DataIngestionModuleView createView() {
        return getShell().getInstance(DataIngestionModuleView.class);
    }

    @Override
    public void saveState() {
        super.saveState();
    }

    @Override
    public void loadState() {
        super.loadState();
    }
}
