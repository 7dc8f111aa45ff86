/*
 * Drives the electricity tariff overview: it fills the header, description, status button and
 * billing view from the session's tariff, and writes user edits back to that tariff. Each edit
 * marks the session dirty with a reason. Name and description are edited in text dialogs and
 * billing details through the module. Status changes pass through a local property that is bound
 * both ways to the status button. Its listener only writes to the model when isReady allows it, so
 * values set during loading can be kept apart from user edits.
 */
package uk.co.pelmedor.desktop.ui.module.product.tariff.electricity;

import com.dlsc.gemsfx.DialogPane;

import jakarta.inject.Singleton;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;

import uk.co.pelmedor.crm.product.management.model.ElectricityTariff;
import uk.co.pelmedor.crm.product.management.model.ProductStatus;
import uk.co.pelmedor.desktop.crmshell.view.EntityOverviewHeader;
import uk.co.pelmedor.desktop.shell.controls.CrmLabel;
import uk.co.pelmedor.desktop.ui.module.product.views.BillingDetailView;
import uk.co.pelmedor.desktop.ui.module.product.views.ProductStatusButton;

@Singleton
public class ElectricityTariffOverviewController extends AbstractElectricityTariffSessionController {

  @FXML
  private EntityOverviewHeader entityOverviewHeader;
  @FXML
  private BillingDetailView billingDetailView;
  @FXML
  private CrmLabel tariffDescription;
  @FXML
  private ProductStatusButton statusButton;

  /**
   * Sits between the status button and the model: loadData sets it from the tariff, and user
   * changes arrive through the two-way binding.
   */
  private final ObjectProperty<ProductStatus> tariffStatus =
      new SimpleObjectProperty<>(this, "tariffStatus");

  public void initialize(URL location, ResourceBundle resources) {
    // Fires for loadData's set as well as for button changes, so isReady decides whether a change
    // counts as an edit that marks the session dirty.
    tariffStatus.addListener(it -> {
      if (isReady()) {
        getSession().markDirty("electricity tariff status was edited");
        getSession().getModelObject().setProductStatus(tariffStatus.get());
      }
    });

    billingDetailView.setOnDetailRequest(event -> onEditBillingDetails());
    entityOverviewHeader.setOnEdit(this::onEditProductName);

    // Two-way binding, so setting tariffStatus in loadData updates the button and picking on the
    // button updates tariffStatus.
    statusButton.statusProperty().bindBidirectional(tariffStatus);
  }

  @Override
  protected void loadData(ElectricityTariff tariff) {
    // A null tariff leaves every field showing its previous values.
    if (tariff != null) {
      entityOverviewHeader.setEntityName(tariff.getName());
      entityOverviewHeader.setEntityId(tariff.getProductId());
      // Re-running loadData with an unchanged status fires no listener, because an object property
      // only notifies when its value changes.
      tariffStatus.set(tariff.getProductStatus());
      tariffDescription.setText(tariff.getDescription());
      billingDetailView.setProduct(tariff);
    }
  }

  @FXML
  public void onEditProductDescription() {
    ElectricityTariffSession session = getSession();
    ElectricityTariff tariff = session.getModelObject();

    DialogPane.Dialog<String> dialog = shell.showTextInput("Edit Description", tariff.getDescription(), true);
    dialog.setOnClose(buttonType -> {
      if (buttonType.equals(ButtonType.OK)) {
        // The dialog value is trimmed, so "  Basic  " is stored as "Basic".
        tariff.setDescription(dialog.getValue().trim());
        // Reloading sets the header and description again from the edited tariff.
        loadData(tariff);
        session.markDirty("electricity tariff description was edited");
      }
    });
  }

  @FXML
  public void onEditProductName() {
    ElectricityTariffSession session = getSession();
    ElectricityTariff tariff = session.getModelObject();

    DialogPane.Dialog<String> dialog = shell.showTextInput("Edit Name", tariff.getName(), true);
    dialog.setOnClose(buttonType -> {
      if (buttonType.equals(ButtonType.OK)) {
        tariff.setName(dialog.getValue().trim());
        loadData(tariff);
        session.markDirty("electricity tariff name was edited");
      }
    });
  }

  public void onEditBillingDetails() {
    ElectricityTariffSession session = getSession();

    // The callback runs after the module's billing edit; it refreshes the view and only then marks
    // the session dirty.
    module.editBillingDetails(session.getModelObject(), () -> {
      billingDetailView.refresh();
      session.markDirty("electricity tariff billing details were edited");
    });
  }
}
