/*
 * Fills the header of a broker instance screen: the id and contract reference in an entity header,
 * a status button, and a clickable website picture chosen by broker code. The status button is
 * bound both ways to a local property, whose listener writes changes back to the session's model
 * and marks the session dirty. The header's edit action renames the instance through a text
 * dialog. loadData refreshes all of these from the model, and it is called again after a rename.
 */
package uk.co.pelmedor.desktop.ui.module.broker.instances;

import com.dlsc.gemsfx.DialogPane;
import com.jpro.webapi.WebAPI;

import jakarta.inject.Singleton;

import java.awt.Desktop;
import java.net.URI;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;

import uk.co.pelmedor.crm.broker.management.model.Broker;
import uk.co.pelmedor.crm.broker.management.model.BrokerInstance;
import uk.co.pelmedor.crm.broker.management.model.BrokerInstanceStatus;
import uk.co.pelmedor.desktop.crmshell.SessionController;
import uk.co.pelmedor.desktop.crmshell.view.EntityOverviewHeader;
import uk.co.pelmedor.desktop.ui.module.broker.BrokerInstanceSession;

@Singleton
public class BrokerInstanceOverviewController extends SessionController<BrokerInstance, BrokerInstanceSession> {

	@FXML
	private StackPane websiteImageBorderWrapper;

	@FXML
	private ImageView websiteImageView;

	@FXML
	private EntityOverviewHeader entityOverviewHeader;

	@FXML
	private BrokerInstanceStatusButton statusButton;

	/**
	 * Sits between the button and the model, so loadData can set the status and one listener can
	 * catch user changes.
	 */
	private final ObjectProperty<BrokerInstanceStatus> brokerInstanceStatus = new SimpleObjectProperty<>(this, "brokerInstanceStatus");

	public void initialize(URL location, ResourceBundle resources) {

		statusButton.statusProperty().bindBidirectional(brokerInstanceStatus);

		entityOverviewHeader.setOnEdit(() -> onEditBrokerInstanceName());

		brokerInstanceStatus.addListener(it -> {
			// Writes back only when isReady() is true; otherwise a status change updates the
			// button alone and leaves the model and the dirty flag untouched.
			if (isReady()) {
				getSession().getModelObject().setInstanceStatus(brokerInstanceStatus.get());
				getSession().markDirty("broker instance status changed");
			}
		});

	}

	@FXML
	private void onEditBrokerInstanceName() {
		// Session and model are captured before the dialog opens, so the result lands on the
		// instance that was being edited.
		final BrokerInstanceSession session = getSession();
		final BrokerInstance brokerInstance = session.getModelObject();

		DialogPane.Dialog<String> dialog = shell.showTextInput("Edit Name", brokerInstance.getContractReference(), true);

		dialog.setOnClose(buttonType -> {
			if (buttonType.equals(ButtonType.OK)) {
				// The entered name is trimmed, e.g. "  Ref A " becomes "Ref A", and the header is
				// reloaded before the session is marked dirty.
				brokerInstance.setContractReference(dialog.getValue().trim());
				loadData(brokerInstance);
				session.markDirty("broker instance name was edited");
			}
		});

	}

	@Override
	protected void loadData(BrokerInstance instance) {
		// A null instance leaves the header as it was.
		if (instance != null) {
			entityOverviewHeader.setEntityId(instance.getId());
			entityOverviewHeader.setEntityName(instance.getContractReference());
			brokerInstanceStatus.set(instance.getInstanceStatus());

			Broker broker = instance.getBroker();

			// Each known broker code picks an image resource stored next to this class and a site
			// to open on click; unknown codes clear the image and install a no-op handler, so a
			// previous broker's link does not stay active.
			switch (broker.getBrokerCode()) {
			case "GCP":
				websiteImageView.setImage(new Image(getClass().getResource("website-gocompare.png").toExternalForm()));
				installMouseHandler("https://www.broker-one.example");
				break;

			case "HBX":
				websiteImageView.setImage(new Image(getClass().getResource("website-homebox.png").toExternalForm()));
				installMouseHandler("https://www.broker-two.example");
				break;

			case "ELX":
				websiteImageView.setImage(new Image(getClass().getResource("website-energylinx.png").toExternalForm()));
				installMouseHandler("https://www.broker-three.example");
				break;

			case "INTERNAL":
				websiteImageView.setImage(new Image(getClass().getResource("website-pelmedor.png").toExternalForm()));
				installMouseHandler("https://www.vendor-home.example");
				break;

			default:
				websiteImageView.setImage(null);
				websiteImageView.setOnMouseClicked(evt -> {
					// Ignore
				});
				break;
			}

		}
	}

	private void installMouseHandler(String url) {
		websiteImageView.setOnMouseClicked(evt -> {
			// Inside a browser session it opens a new tab through the web API; on a desktop it
			// uses the system browser; otherwise it only informs the user. Browser errors are
			// shown to the user rather than thrown.
			if (WebAPI.isBrowser()) {
				WebAPI.getWebAPI(websiteImageView.getScene()).openURLAsTab(url);
			} else if (Desktop.isDesktopSupported()) {
				try {
					Desktop.getDesktop().browse(new URI(url));
				} catch (Exception e) {
					shell.showError("Browser", "Something went wrong when trying to open the browser on your system!", e);
				}
			} else {
				shell.showInformation("Browser", "Opening the browser is not supported on your system!");
			}
		});
	}

}
