/*
 * Wizard form for creating a device CSC: the first page picks a device type and then an active
 * device of that type, and the second works with PCDs loaded for the customer and the chosen type.
 * A third page is added only when hasFields reports true. Listeners chain the loads: product types
 * load once on construction, each product type change clears the device and reloads the device
 * list, and reaching step index 1 reloads the PCD list. Every service call runs through
 * shell.execute and writes its result into the observable lists that the form fields display.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.common.collect.Lists;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import uk.co.pelmedor.crm.common.entities.SearchClause;
import uk.co.pelmedor.crm.common.entities.SearchClauses;
import uk.co.pelmedor.crm.contract.management.model.PCDSearchRequest;
import uk.co.pelmedor.crm.product.management.client.ProductContractsService;
import uk.co.pelmedor.crm.product.management.client.ProductSearchService;
import uk.co.pelmedor.crm.product.management.client.ProductsService;
import uk.co.pelmedor.crm.product.management.model.Device;
import uk.co.pelmedor.crm.product.management.model.ProductStatus;
import uk.co.pelmedor.crm.product.management.model.ProductType;
import uk.co.pelmedor.crm.product.management.model.search.ProductSearch;
import uk.co.pelmedor.crm.product.management.model.search.ProductSearchParameters;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.model.form.DeviceSelectionField;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.ProductTypeSelectionField;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;

public class CreateDeviceCSCForm extends CSCFormBase {

  /**
   * Field-injected, so these are set only after the constructor returns; they are read only inside
   * listener callbacks that fire later.
   */
  @Inject
  private ProductSearchService productSearchService;

  @Inject
  private ProductContractsService productContractsService;

  @Inject
  public CreateDeviceCSCForm(CrmShell shell, ProductsService productsService) {
    super(shell);

    // Runs after the field initialisers below, so the lists and properties handed to the form
    // fields already exist.
    setForm(createForm());

    // Types come from the category named "Devices"; the result replaces the contents of the list
    // the Device Type field shows.
    shell.execute(
        ServiceInvocation.create("Loading device types ...", () -> productsService.getProductTypesForCategoryByCategoryName("Devices").execute())
            .onSuccess(productTypes -> getProductTypes().setAll(productTypes)));

    // Clearing the device first drops a selection that belonged to the previous type before the
    // new list arrives.
    productTypeProperty().addListener((observable) -> {
      ProductType productType = getProductType();
      setDevice(null);
      if (productType != null) {
        shell.execute(
            ServiceInvocation.create("Loading devices ...", () -> {
                  // Only devices with ACTIVE status are requested for the chosen type id.
                  SearchClause inClause = SearchClauses.IN(ProductSearchParameters.PRODUCT_STATUS,
                      Lists.newArrayList(ProductStatus.ACTIVE));
                  ProductSearch productSearch = new ProductSearch();
                  productSearch.getSearchClauses().add(inClause);
                  return productSearchService.searchDevicesByCriteria(
                      productSearch, productType.getId()).execute();
                })
                .onSuccess(productSearchResponse -> getDevices().setAll(productSearchResponse.getProducts())));
      } else {
        // With no type chosen, the device list is emptied directly and no service call is made.
        devices.clear();
      }
    });

    // Fires on every arrival at step index 1, including stepping back from a later page, so the
    // PCDs are reloaded each time.
    getWizard().currentStepIndexProperty().addListener(observable -> {
      if (getWizard().getCurrentStepIndex() == 1) {
        loadPCDs();
      }
    });

  }

  /**
   * Dereferences the product type, so it needs a type to have been chosen; the first page marks
   * that field as required.
   */
  private void loadPCDs() {
    PCDSearchRequest request = new PCDSearchRequest();
    request.setCustomerId(getCustomerId());
    request.setProductTypeId(getProductType().getId());
    getShell().execute(
            ServiceInvocation.create("Loading available contracts ...",
                () -> productContractsService.getPCDsBySearchRequest(request).execute())
        .onSuccess(getPcdInfoList()::setAll));
  }

  /**
   * Filled asynchronously from the Devices category lookup; the Device Type field lists these.
   */
  private final ObservableList<ProductType> productTypes = FXCollections.observableArrayList();

  public ObservableList<ProductType> getProductTypes() {
    return productTypes;
  }

  private final ObjectProperty<ProductType> productType = new SimpleObjectProperty<>(this, "productType");

  public ProductType getProductType() {
    return productType.get();
  }

  public ObjectProperty<ProductType> productTypeProperty() {
    return productType;
  }

  public void setProductType(ProductType productType) {
    this.productType.set(productType);
  }

  /**
   * Replaced in full by each device search and cleared when no type is selected; the Device field
   * lists these.
   */
  private final ObservableList<Device> devices = FXCollections.observableArrayList();

  public ObservableList<Device> getDevices() {
    return devices;
  }

  private final ObjectProperty<Device> device = new SimpleObjectProperty<>(this, "device");

  public Device getDevice() {
    return device.get();
  }

  public ObjectProperty<Device> deviceProperty() {
    return device;
  }

  public void setDevice(Device device) {
    this.device.set(device);
  }

  /**
   * Page order is fixed: device, then PCD, then the optional third page.
   */
  public Form createForm() {
    List<Page> pages = new ArrayList<>();
    pages.add(createDevicePage());
    pages.add(createPCDPage());
    if (hasFields()) {
      pages.add(createAdditionalAndOptionalFieldPage());
    }
    return Form.create().withId("create.device.csc")
        .withCancellable(true)
        .withPages(pages);
  }

  private Page createDevicePage() {
    return Page.create()
        .withId("device.page")
        .withTitle("Device")
        .withLabelWidth(120)
        .withSections(
            createDeviceSection()
        );
  }

  /**
   * Both fields write into this form's properties, so choices made in the UI drive the listeners
   * registered in the constructor.
   */
  private Section createDeviceSection() {
    return Section.create()
        .withId("device.section")
        .withFields(Lists.newArrayList(
            ProductTypeSelectionField.create()
                .withId("product.type")
                .withLabel("Device Type")
                .withRequired(true)
                .withRequestingFocus(true)
                .withValueProperty(productTypeProperty())
                .withProductTypes(getProductTypes()),
            DeviceSelectionField.create()
                .withId("device")
                .withLabel("Device")
                .withRequired(true)
                .withDevices(devices)
                .withValueProperty(deviceProperty()))
        );
  }


}
