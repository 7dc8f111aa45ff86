/*
 * Holds one device being edited and builds its details page. of obtains the session from the shell
 * and sets its device and id. reloadData replaces the model with a freshly fetched device, and
 * save sends the model to the update call. createUI assembles the details page from a side bar, an
 * overview view and a detail view, all bound to the selected session rather than to this one.
 */
package uk.co.pelmedor.desktop.ui.module.product.device;

import com.dlsc.gemsfx.ResponsivePane;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.scene.Node;

import uk.co.pelmedor.crm.product.management.model.Device;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.SessionPage;
import uk.co.pelmedor.desktop.ui.module.product.ProductSession;

public class DeviceSession extends ProductSession<Device, DeviceSession> {

  @Inject
  private Provider<DeviceSideBar> deviceSideBarProvider;

  @Inject
  private Provider<DeviceOverviewView> deviceOverviewViewProvider;

  @Inject
  private Provider<DeviceDetailView> deviceDetailViewProvider;

  @Inject
  private Provider<DetailBorderPane> detailBorderPaneProvider;

  /**
   * As a singleton, the provider hands every device session the same pane, so the details page is
   * shared.
   */
  @Singleton
  private static class DetailBorderPane extends ResponsivePane {
  }

  /**
   * The device must not be null, since its id is read directly.
   */
  public static DeviceSession of(CrmShell shell, Device device) {
    DeviceSession session = shell.getInstance(DeviceSession.class);
    session.setModelObject(device);
    session.setId(device.getId());
    return session;
  }

  protected void reloadData() {
    // The fetched device, looked up by the current model's id, replaces the model object.
    shell.execute(
            ServiceInvocation.create("Loading devices ...", () -> productsService.getDevice(getModelObject().getId()).execute())
                    .onSuccess(updatedDevice -> setModelObject(updatedDevice))
    );
  }

  public void save(Consumer<Device> onSuccess) {
    save(() -> productsService.updateDevice(getModelObject()).execute(), onSuccess);
  }

  public String getTitle() {
    return getDevice().getName();
  }

  public Device getDevice() {
    return getModelObject();
  }

  @Override
  protected synchronized Node createUI(SessionPage page, ObjectProperty<DeviceSession> selectedSession) {
    // The page is built once. The null content check skips wiring when the shared pane is already
    // filled, and synchronized stops two calls from both passing that check.
    if (page == getDetailsPage()) {

      DetailBorderPane borderPane = detailBorderPaneProvider.get();

      if (borderPane.getContent() == null) {

        DeviceSideBar sideBar = deviceSideBarProvider.get();
        DeviceOverviewView overviewView = deviceOverviewViewProvider.get();
        DeviceDetailView detailView = deviceDetailViewProvider.get();

        // The side bar's edit actions reuse the overview controller's handlers.
        sideBar.setOnEditBillingDetails(() -> overviewView.getController().onEditBillingDetails());
        sideBar.setOnEditDescription(() -> overviewView.getController().onEditProductDescription());

        // All three parts follow selectedSession, so the one shared page shows whichever device
        // session is selected.
        sideBar.sessionProperty().bind(selectedSession);
        overviewView.getController().sessionProperty().bind(selectedSession);
        detailView.getController().sessionProperty().bind(selectedSession);

        borderPane.setSmallSidebar(sideBar);
        borderPane.setLargeSidebar(overviewView.getView());
        borderPane.setContent(detailView.getView());
      }

      return borderPane;
    } else {
      // Pages other than the details page are built by the parent session.
      return super.createUI(page, selectedSession);
    }
  }
}
