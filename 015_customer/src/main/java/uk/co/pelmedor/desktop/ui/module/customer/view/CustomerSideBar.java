/*
 * Small side bar for a customer session that shows the customer's status and an id label, plus a
 * location button that fetches the customer's address through the user service and opens it in a
 * map dialog.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import javafx.scene.control.Label;

import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.crm.user.management.service.model.CustomerStatus;
import uk.co.pelmedor.desktop.crmshell.SmallSideBar;
import uk.co.pelmedor.icons.crm.CrmIcon;

@Singleton
public class CustomerSideBar extends SmallSideBar<CustomerSession, CustomerLite, CustomerStatus> {

    /**
     * Field injection happens after the constructor runs, so the click handler reads userServices
     * when clicked rather than at construction.
     */
    @Inject
    private UserServices userServices;

    public CustomerSideBar() {
        Label mapButton = createIconButton(CrmIcon.LOCATION);
        mapButton.setOnMouseClicked(evt -> {
            // The customer is taken from the session at click time, so the address matches the
            // customer shown then.
            CustomerLite customer = getSession().getModelObject();
            shell.execute(ServiceInvocation.create("Loading address ...", () -> userServices.getAddress(customer.getAddressId()).execute())
                    .onSuccess(address -> {
                        shell.showMapDialog(address);
                    })
            );
        });
        getChildren().add(mapButton);
    }

    @Override
    protected void loadData(CustomerLite model) {
        setStatus(model.getStatus());
        // An id of 42 gives the name "#42".
        setName("#" + model.getId());
    }
}
