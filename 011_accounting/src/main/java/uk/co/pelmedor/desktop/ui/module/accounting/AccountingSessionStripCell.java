/*
 * Strip cell for accounting sessions that sets its icon from the session's model object whenever
 * the cell's item changes.
 */
package uk.co.pelmedor.desktop.ui.module.accounting;

import jakarta.inject.Inject;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.workflow.management.model.Bucket;
import uk.co.pelmedor.crm.workflow.management.model.Workflow;
import uk.co.pelmedor.desktop.crmshell.Session;
import uk.co.pelmedor.desktop.crmshell.SessionStripCell;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class AccountingSessionStripCell extends SessionStripCell<Session<?, ?>> {

    @Inject public AccountingSessionStripCell(AccountingModule module) {
        super(module);

        itemProperty().addListener(observable -> {
            Session<?, ?> item = getItem();
            if (item instanceof AccountingBaseSession<?,?> session && session != null) {

                Object modelObject = session.getModelObject();
                // A Bucket gets the bucket icon and a Workflow the workflow icon; any other model
                // object, an Account included, leaves the icon as it was.
                if (modelObject instanceof Bucket) {
                    setIcon(new FontIcon(CrmIcon.BUCKET));
                } else if (modelObject instanceof Workflow) {
                    setIcon(new FontIcon(CrmIcon.WORKFLOW));
                }
            }
        });
    }
}
