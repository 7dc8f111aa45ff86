/*
 * Shows an address as a text label beside a clickable map image with rounded corners, and
 * refreshes both whenever the address property changes. Clicking the map asks the shell to open
 * the address in a browser. Clicking the view while it is editable opens the shell's address
 * dialog, and the edited address is stored only when the dialog closes with OK.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import com.dlsc.gemsfx.DialogPane;

import jakarta.inject.Inject;

import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Cursor;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Rectangle;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.desktop.crmshell.CrmShell;

public class AddressWithMapView extends HBox {

	private final ImageView mapView;

	private final CrmShell shell;
	private final Label label;

	@Inject
	public AddressWithMapView(CrmShell shell) {
		this.shell = shell;

		getStyleClass().add("address-with-map-view");

		label = new Label();
		label.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		HBox.setHgrow(label, Priority.ALWAYS);

		mapView = new ImageView();
		mapView.setFitWidth(200);
		mapView.setPreserveRatio(true);
		mapView.setCursor(Cursor.HAND);
		mapView.setOnMouseClicked(actionEvent -> shell.showMapInBrowser(getAddress()));

		StackPane wrapper = new StackPane(mapView);

		// The clip's size is bound to the wrapper, so the 8-pixel rounded corners follow the
		// wrapper when it resizes.
		Rectangle clip = new Rectangle();
		clip.setArcHeight(8);
		clip.setArcWidth(8);
		clip.widthProperty().bind(wrapper.widthProperty());
		clip.heightProperty().bind(wrapper.heightProperty());
		wrapper.setClip(clip);

		// The address field is declared further down, but field initializers run before this
		// constructor body, so the property already exists here.
		address.addListener((Observable it) -> updateView());

		getChildren().setAll(label, wrapper);

		addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
			if(isEditable()) {
				DialogPane.Dialog<SummarizedAddress> dialog = shell.showAddressDialog("Customer Address", getAddress(), true);
				dialog.setOnClose(buttonType -> {
					// Any other button, such as cancel, leaves the current address unchanged.
					if(buttonType.equals(ButtonType.OK)) {
						setAddress(dialog.getValue());
					}
				});
			}
		});

		addressProperty().addListener((Observable it) -> updateView());

		updateView();
	}

	private final BooleanProperty editable = new SimpleBooleanProperty(this, "editable");

	public boolean isEditable() {
		return editable.get();
	}

	public BooleanProperty editableProperty() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable.set(editable);
	}

	private final ObjectProperty<SummarizedAddress> address = new SimpleObjectProperty<>(this, "address");

	public SummarizedAddress getAddress() {
		return address.get();
	}

	public ObjectProperty<SummarizedAddress> addressProperty() {
		return address;
	}

	public void setAddress(SummarizedAddress address) {
		this.address.set(address);
	}

	public void updateView() {
		SummarizedAddress address = getAddress();

		// Rebinding replaces the previous binding, so the image follows the map loaded for the
		// latest address. A null address gives an empty label.
		mapView.imageProperty().bind(shell.loadMapImage(address));
		label.setText(address != null ? address.getFlatAddress() : "");
	}
}
