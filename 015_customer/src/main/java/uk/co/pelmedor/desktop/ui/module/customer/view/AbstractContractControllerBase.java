/*
 * Gives customer session controllers one observable service contract, a property named "contract"
 * owned by this object, that starts null and changes through setContract or the property itself,
 * so views can bind to or react to it.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view;

import jakarta.inject.Singleton;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import uk.co.pelmedor.crm.contract.management.model.ServiceContract;

@Singleton
public abstract class AbstractContractControllerBase extends AbstractCustomerSessionController {

  private final ObjectProperty<ServiceContract> contract = new SimpleObjectProperty<>(this, "contract");

  public ServiceContract getContract() {
    return contract.get();
  }

  public ObjectProperty<ServiceContract> contractProperty() {
    return contract;
  }

  public void setContract(ServiceContract contract) {
    this.contract.set(contract);
  }
}
