/*
 * Drives the device overview panel: header name and id, status button, description and billing
 * details. loadData copies these from the device. The edit handlers change the session's model
 * through a text dialog or the module's billing editor, then refresh the display and mark the
 * session dirty. The status button is bound both ways to a local property whose listener writes
 * status changes into the model.
 */
package uk.co.pelmedor.desktop.ui.module.product.device;

import com.dlsc.gemsfx.DialogPane;

import jakarta.inject.Singleton;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;

import uk.co.pelmedor.crm.product.management.model.Device;
import uk.co.pelmedor.crm.product.management.model.ProductStatus;
import uk.co.pelmedor.desktop.crmshell.view.EntityOverviewHeader;
import uk.co.pelmedor.desktop.shell.controls.CrmLabel;
import uk.co.pelmedor.desktop.ui.module.product.views.BillingDetailView;
import uk.co.pelmedor.desktop.ui.module.product.views.ProductStatusButton;

@Singleton
public class DeviceOverviewController extends AbstractDeviceSessionController {

  @FXML
  private EntityOverviewHeader entityOverviewHeader;

  @FXML
  private BillingDetailView billingDetailView;

  @FXML
  private CrmLabel deviceDescription;

  @FXML
  private ProductStatusButton statusButton;

  /**
   * Links the status button to the model: loadData sets it from the device, and the button edits
   * it.
   */
  private final ObjectProperty<ProductStatus> deviceStatus = new SimpleObjectProperty<>(this, "deviceStatus");

  public void initialize(URL location, ResourceBundle resources) {

    // A change counts as an edit only when isReady() is true; loadData also sets this property,
    // and the check decides whether that assignment marks the session dirty.
    deviceStatus.addListener(it -> {
      if (isReady()) {
        getSession().markDirty("device status changed");
        getSession().getModelObject().setProductStatus(deviceStatus.get());
      }
    });

    entityOverviewHeader.setOnEdit(this::onEditProductName);
    billingDetailView.setOnDetailRequest(evt -> onEditBillingDetails());

    // Bidirectional, so the value set by loadData shows on the button, and a choice made on the
    // button reaches the listener above.
    statusButton.statusProperty().bindBidirectional(deviceStatus);
  }

  @Override
  protected void loadData(Device device) {

    if (device != null) {
      entityOverviewHeader.setEntityName(device.getName());
      entityOverviewHeader.setEntityId(device.getProductId());
      deviceStatus.set(device.getProductStatus());
      deviceDescription.setText(device.getDescription());
      billingDetailView.setProduct(device);
    }

  }

  @FXML
  public void onEditProductDescription() {
    DeviceSession session = getSession();
    Device device = session.getModelObject();
    DialogPane.Dialog<String> dialog = shell.showTextInput("Edit Description", device.getDescription(), true);
    dialog.setOnClose(buttonType -> {
      // Only OK applies the edit. The text is trimmed before it is stored, and loadData redraws
      // the panel with the new description.
      if (buttonType.equals(ButtonType.OK)) {
        device.setDescription(dialog.getValue().trim());
        loadData(device);
        session.markDirty("description of device was edited");
      }
    });
  }

  @FXML
  private void onEditProductName() {
    DeviceSession session = getSession();
    Device device = session.getModelObject();
    DialogPane.Dialog<String> dialog = shell.showTextInput("Edit Name", device.getName(), true);
    dialog.setOnClose(buttonType -> {
      if (buttonType.equals(ButtonType.OK)) {
        device.setName(dialog.getValue().trim());
        loadData(device);
        session.markDirty("name of device was edited");
      }
    });
  }

  @FXML
  public void onEditBillingDetails() {
    DeviceSession session = getSession();
    // Passes the session's device to the module's billing editor; the callback refreshes the
    // billing view and marks the session dirty.
    module.editBillingDetails(session.getModelObject(), () -> {
      billingDetailView.refresh();
      session.markDirty("billing details of device were edited");
    });
  }
}
