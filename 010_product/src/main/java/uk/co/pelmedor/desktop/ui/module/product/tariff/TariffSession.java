/*
 * Adds to the product session two JavaFX properties for a tariff's rates: a loading status that
 * starts as SUCCESS, and the rates grouped by profile class. Views and controllers can bind to
 * these properties or listen to them, so they update when either value is set.
 */
package uk.co.pelmedor.desktop.ui.module.product.tariff;

import java.util.List;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import uk.co.pelmedor.crm.product.management.model.ProfileClass;
import uk.co.pelmedor.crm.product.management.model.Rate;
import uk.co.pelmedor.crm.product.management.model.Tariff;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.ui.module.product.ProductSession;

public abstract class TariffSession<
    T extends Tariff,
    S extends ProductSession<T, S>> extends ProductSession<T, S> {

  protected TariffSession() {
  }

  /**
   * Starts as SUCCESS, so nothing shows as loading until a caller sets a different status.
   */
  private final ObjectProperty<LoadingPane.LoadingStatus> ratesLoadingStatus =
      new SimpleObjectProperty<>(this, "ratesLoadingStatus", LoadingPane.LoadingStatus.SUCCESS);

  public LoadingPane.LoadingStatus getRatesLoadingStatus() {
    return ratesLoadingStatus.get();
  }

  public ObjectProperty<LoadingPane.LoadingStatus> ratesLoadingStatusProperty() {
    return ratesLoadingStatus;
  }

  public void setRatesLoadingStatus(LoadingPane.LoadingStatus ratesLoadingStatus) {
    this.ratesLoadingStatus.set(ratesLoadingStatus);
  }

  /**
   * Starts null until setRates is called; each profile class maps to its own list of rates.
   */
  private final ObjectProperty<Map<ProfileClass, List<Rate>>> rates =
      new SimpleObjectProperty<>(this, "ratePlan");

  public Map<ProfileClass, List<Rate>> getRates() {
    return rates.get();
  }

  public ObjectProperty<Map<ProfileClass, List<Rate>>> ratesProperty() {
    return rates;
  }

  public void setRates(Map<ProfileClass, List<Rate>> rates) {
    this.rates.set(rates);
  }
}
