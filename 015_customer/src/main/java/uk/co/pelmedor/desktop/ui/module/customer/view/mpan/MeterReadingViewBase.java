/*
 * Abstract FXML-backed view for meter readings of type T. The injected shell is passed to the
 * parent, and each subclass supplies the matching controller through getController.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import jakarta.inject.Inject;

import uk.co.pelmedor.crm.user.management.service.model.MeterReading;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

public abstract class MeterReadingViewBase<T extends MeterReading<?>> extends PelmedorFXMLView {

    @Inject
    public MeterReadingViewBase(CrmShell shell) {
        super(shell);

    }

    public abstract MeterReadingControllerBase<T> getController();

}
