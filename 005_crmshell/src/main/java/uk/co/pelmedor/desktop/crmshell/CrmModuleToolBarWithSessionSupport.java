/*
 * Adds a strip of the module's open sessions to the module toolbar. The strip's selection is
 * two-way bound to the module's selected session, its items follow the module's session list, and
 * the shell drives its scroll animation.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.gemsfx.StripView;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import javafx.beans.binding.Bindings;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class CrmModuleToolBarWithSessionSupport<T extends CrmModuleWithSessionSupport, S> extends CrmModuleToolBar<T> {

    private StripView<S> selectionStrip;

    @Inject
    public CrmModuleToolBarWithSessionSupport(CrmShell shell, T module, Provider<? extends StripView.StripCell<S>> cellProvider) {
        super(shell, module);

        getStyleClass().add("crm-module-toolbar-with-session-support");

        // With a null provider no strip is built and getSelectionStrip returns null.
        if (cellProvider != null) {
            selectionStrip = new StripView<>();
            selectionStrip.setCellFactory(lv -> cellProvider.get());
            selectionStrip.selectedItemProperty().bindBidirectional(module.selectedSessionProperty());
            selectionStrip.getStyleClass().add("selection-strip");
            selectionStrip.animateScrollingProperty().bind(getShell().animateSelectionStripsProperty());

            // One-way content binding: the strip's items mirror the module's sessions, so changes
            // must be made on the module's list.
            Bindings.bindContent(selectionStrip.getItems(), module.getSessions());

            HBox.setHgrow(selectionStrip, Priority.ALWAYS);

            getCenterItems().add(selectionStrip);
        }
    }

    public StripView<S> getSelectionStrip() {
        return selectionStrip;
    }

}
