/*
 * Drives the device detail page, which shows a device's discounts, title, sales dates, contracts,
 * additional fields and audit log, and writes user edits back to the selected session's model.
 * loadData fills every control from the device. It also rebuilds the two sales date items with
 * listeners that refuse a start after the end, and otherwise copy the value into the model and
 * mark the session dirty. Adding or removing a discount calls the discounters service and replaces
 * the container's items with the list the service returns. updateSession binds the audit log view
 * to the session's entries, which loadAuditTrail fills from the audit trail service.
 */
package uk.co.pelmedor.desktop.ui.module.product.device;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.time.ZonedDateTime;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.util.Callback;

import uk.co.pelmedor.crm.audit.trail.services.client.AuditTrailServices;
import uk.co.pelmedor.crm.discount.management.model.DiscounterApplicability;
import uk.co.pelmedor.crm.discount.management.model.DiscounterTarget;
import uk.co.pelmedor.crm.product.management.client.ProductDiscountersService;
import uk.co.pelmedor.crm.product.management.model.Device;
import uk.co.pelmedor.desktop.crmshell.AdditionalFieldsView;
import uk.co.pelmedor.desktop.crmshell.AuditLogView;
import uk.co.pelmedor.desktop.crmshell.PropertyView;
import uk.co.pelmedor.desktop.crmshell.view.DiscountsContainer;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.shell.util.MarkdownUtil;
import uk.co.pelmedor.desktop.ui.module.product.contract.ProductContractDefinitionController;
import uk.co.pelmedor.desktop.ui.module.product.util.ProductUtil;
import uk.co.pelmedor.desktop.ui.module.product.views.ProductTitlePane;

@Singleton
public class DeviceDetailController extends AbstractDeviceSessionController {

  @FXML
  private AuditLogView auditLogView;

  @FXML
  private SectionPane auditTrailSectionPane;

  @FXML
  private AdditionalFieldsView additionalFieldsView;

  @FXML
  private PropertyView propertyView;

  @FXML
  private ProductTitlePane titlePane;

  @FXML
  private Label fieldProductNameLabel;

  @FXML
  private Label fieldSalesStartLabel;

  @FXML
  private Label fieldSalesEndLabel;

  @FXML
  private Label fieldCustomersUsingProduct;

  @FXML
  private DiscountsContainer discountsContainer;

  @FXML
  private ProductContractDefinitionController contractsViewController;

  @Inject
  private ProductUtil productUtil;

  @Inject
  private AuditTrailServices auditTrailServices;

  @Inject
  private ProductDiscountersService productDiscountersService;

  public void initialize(URL location, ResourceBundle resources) {
    // Expanded state follows content: an empty audit log collapses the section and any entry
    // expands it.
    auditTrailSectionPane.expandedProperty().bind(auditLogView.itemsProperty().emptyProperty().not());
    // The container gets the shell, the product type label, the service and the target it needs to
    // offer discounts. Its add and remove requests come back to the two handlers below.
    discountsContainer.setShell(shell);
    discountsContainer.setProductType("Device");
    discountsContainer.setProductDiscountersService(productDiscountersService);
    discountsContainer.setDiscounterTarget(DiscounterTarget.PRODUCT);
    discountsContainer.setOnAddApplicability(this::addDiscounter);
    discountsContainer.setOnRemoveApplicability(this::removeDiscounter);
  }

  private void addDiscounter(DiscounterApplicability discounterApplicability) {
    // The call runs through the shell as a labelled service invocation. On success, the returned
    // list replaces all items, so the container mirrors whatever list the service sends back.
    shell.execute(ServiceInvocation.create("Adding discount ...", () -> productDiscountersService.addDiscounterToDevice(discounterApplicability, getSession().getModelObject().getId())
            .execute())
            .onSuccess(discounterApplicabilities -> discountsContainer.getItems().setAll(discounterApplicabilities)));
  }

  private void removeDiscounter(DiscounterApplicability discounterApplicability) {
    // Asks for confirmation first; the description is wrapped in ** so the markdown message shows
    // it in bold.
    shell.showConfirmation("Remove Discount", "Are you sure you want to remove the discount **" + discounterApplicability.getDescriptor().getDescription() + "**?").onClose(buttonType -> {
      // Either YES or OK confirms; any other button leaves the discount in place.
      if (buttonType.equals(ButtonType.YES) || buttonType.equals(ButtonType.OK)) {
        shell.execute(ServiceInvocation.create("Removing discount ...", () -> productDiscountersService.removeDiscounterFromDevice(getSession().getModelObject().getId(), discounterApplicability.getId())
                .execute())
                .onSuccess(discounterApplicabilities -> discountsContainer.getItems().setAll(discounterApplicabilities)));
      }
    });
  }

  /**
   * A null device leaves every control showing whatever it showed before.
   */
  @Override
  protected void loadData(Device device) {

    if (device != null) {

      // A device without discounter applicabilities empties the container, so discounts from the
      // previously shown device do not stay on screen.
      if(device.getDiscounterApplicabilities() != null) {
        discountsContainer.getItems().setAll(device.getDiscounterApplicabilities());
      } else {
        discountsContainer.getItems().clear();
      }

      titlePane.setProduct(device);
      titlePane.setTitle(productUtil.getProductTypeName(device));
      titlePane.setSubTitle("Device");

      // Fresh items are created on every load, so each load attaches its listeners only to the
      // items it puts into the property view.
      PropertyView.Item<ZonedDateTime> salesStartItem = new PropertyView.DateBasedOnZonedDateTimeItem("SALES START:", device.getSalesStartDate());
      PropertyView.Item<ZonedDateTime> salesEndItem = new PropertyView.DateBasedOnZonedDateTimeItem("SALES END:", device.getSalesEndDate());

      // Both items render their dates with the same medium date formatter.
      Callback<ZonedDateTime, String> zonedDateTimeToStringCallback = dateTime -> DateTimeFormatters.Date.MEDIUM_FORMATTER.format(dateTime);

      salesStartItem.setStringProvider(zonedDateTimeToStringCallback);
      salesEndItem.setStringProvider(zonedDateTimeToStringCallback);

      // Take a start one day after the end: the error is shown and the item goes back to the
      // model's stored start. Any other value, including null, is written to the model and marks
      // the session dirty.
      salesStartItem.valueProperty().addListener(it -> {
        // The dates are compared only when both are set.
        if (salesStartItem.getValue() != null && salesEndItem.getValue() != null
                && salesStartItem.getValue().isAfter(salesEndItem.getValue())) {
          shell.showError("Error", "Sales " + MarkdownUtil.code("start") + " date can not be after " + MarkdownUtil.code("end") + " date.");
          // Setting the value back fires this listener again, this time with the stored start
          // date.
          salesStartItem.setValue(getSession().getModelObject().getSalesStartDate());
        } else {
          getSession().getModelObject().setSalesStartDate(salesStartItem.getValue());
          getSession().markDirty("sales start date changed");
        }
      });

      // Mirrors the start listener. An end one day before the start is refused and reset to the
      // model's end date; any other value, including null, is stored and marks the session dirty.
      salesEndItem.valueProperty().addListener(it -> {
        if (salesEndItem.getValue() != null && salesStartItem.getValue() != null
                && salesEndItem.getValue().isBefore(salesStartItem.getValue())) {
          shell.showError("Error", "Sales " + MarkdownUtil.code("end") + " date can not be before " + MarkdownUtil.code("start") + " date.");
          salesEndItem.setValue(getSession().getModelObject().getSalesEndDate());
        } else {
          getSession().getModelObject().setSalesEndDate(salesEndItem.getValue());
          getSession().markDirty("sales end date changed");
        }
      });

      // Replacing all items removes the sales date items of the previously loaded device.
      propertyView.getItems().setAll(salesStartItem, salesEndItem);

      contractsViewController.setProduct(device);

      additionalFieldsView.load(device.getAdditionalProperties());

      // Audit entries are fetched last, and again on every load.
      loadAuditTrail();
    }
  }

  /**
   * The old binding is released before the new session's entries property is bound; with no new
   * session the view is left unbound.
   */
  @Override
  protected void updateSession(DeviceSession oldSession, DeviceSession newSession) {
    if (oldSession != null) {
      auditLogView.itemsProperty().unbind();
    }
    if (newSession != null) {
      auditLogView.itemsProperty().bind(newSession.auditEntriesProperty());
    }
  }

  /**
   * Fetches the device's product history and turns each status update into an audit log entry
   * carrying its time, user and action.
   */
  protected void loadAuditTrail() {

    // The session is captured before the service call, so the success callback writes into this
    // session even if getSession() returns another one by then.
    DeviceSession session = getSession();

    shell.execute(
            ServiceInvocation.create("Loading device audit log ...", () -> auditTrailServices
                    .getDeviceProductHistory(session.getModelObject().getId())
                    .execute())
                    .onSuccess(entityStatusUpdates -> {
                      // setAll replaces the whole list. While this session is selected the view is
                      // bound to it, so the entries appear and the audit section expands.
                      session.getAuditEntries().setAll(entityStatusUpdates.stream().map(update -> {
                        AuditLogView.AuditEntry entry = new AuditLogView.AuditEntry(update);
                        entry.setTime(update.getTime());
                        entry.setUser(update.getUser());
                        entry.setAction(update.getAction());
                        return entry;
                      }).collect(Collectors.toList()));
                    })
    );
  }
}
