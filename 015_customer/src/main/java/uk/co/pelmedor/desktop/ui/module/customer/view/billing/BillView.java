/*
 * Shows one bill as a PDF with a status line above it, and offers actions on it through a controls
 * bar that callers place elsewhere. load stores the bill and loads its PDF file, and clear resets
 * both. A listener on the private bill property rebuilds the status text and the ad-hoc payment
 * action whenever the bill changes. Downloading fetches the PDF again from BillingServices through
 * the shell and writes it to a file the user picks. The ad-hoc action hands the current bill to
 * the consumer set through setOnAddHocPayment.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.billing;

import com.dlsc.pdfviewfx.PDFView;
import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.common.collect.Lists;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.billingengine.model.Bill;
import uk.co.pelmedor.crm.billingengine.model.BillStatus;
import uk.co.pelmedor.crm.billingengine.model.BillType;
import uk.co.pelmedor.crm.user.management.service.client.BillingServices;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.StatusLabel2;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

@Singleton
public class BillView extends VBox {
	private final PDFView pdfView = new PDFView();

	/**
	 * Built in the constructor but not added to this VBox; getControls exposes it for placing
	 * elsewhere.
	 */
	private final HBox controls;

	@Inject
	private BillingServices billingServices;


	@Inject
	private CrmShell shell;

	public BillView() {
		getStyleClass().add("bill-view");

		pdfView.setShowToolBar(false);
		pdfView.setShowAll(false);
		pdfView.setShowThumbnails(true);

		var menuButton = new MenuButton("Action");

		var adhocPaymentItem = new MenuItem("Ad-Hoc Payment");
		menuButton.getItems().add(adhocPaymentItem);

		var downloadItem = new MenuItem("Download PDF");
		downloadItem.setOnAction(event -> downloadBill());
		menuButton.getItems().add(downloadItem);

		var fitSize = new CheckBox("Fit Size");
		// The bidirectional bindings copy the PDF view's current flags into the check boxes, so
		// Fit Size starts cleared and Thumbnails starts checked, matching the settings above.
		fitSize.selectedProperty().bindBidirectional(pdfView.showAllProperty());

		var thumbnails = new CheckBox("Thumbnails");
		thumbnails.selectedProperty().bindBidirectional(pdfView.showThumbnailsProperty());

		controls = new HBox(20, fitSize, thumbnails, menuButton);
		controls.setAlignment(Pos.CENTER_RIGHT);

		var statusLabel = new StatusLabel2<BillStatus>();
		// The label takes no space while no status is set, which is the case after clear.
		statusLabel.visibleProperty().bind(statusLabel.statusProperty().isNotNull());
		statusLabel.managedProperty().bind(statusLabel.statusProperty().isNotNull());

		getChildren().addAll(statusLabel, pdfView);
		VBox.setVgrow(pdfView, Priority.ALWAYS);

		// The status label and the ad-hoc action are reset first, so a null bill, as clear() sets,
		// or a null bill type leaves neither of them from the previous bill.
		billProperty().addListener(it -> {
			// Reading the value here also revalidates the property, so this invalidation listener
			// fires again on the next change.
			var bill = getBill();
			statusLabel.setStatus(null);
			statusLabel.setLeftText("");
			adhocPaymentItem.setOnAction(null);
			if (bill != null) {
				BillType billType = bill.getBillType();
				if (billType != null) {
					statusLabel.setStatus(bill.getBillStatus());
					switch (billType) {
						case AD_HOC -> {
							statusLabel.setLeftText("Ad-Hoc Bill");
						}
						case SCHEDULED -> {
							statusLabel.setLeftText("Scheduled Bill");
						}
						case MANUAL_ACTUAL -> {
							statusLabel.setLeftText("Manual Actual Bill");
						}
						case MANUAL_ESTIMATED -> {
							statusLabel.setLeftText("Manual Estimated Bill");
						}
						case AUTOMATED -> {
							statusLabel.setLeftText("Automated Bill");
						}
						default -> {
							statusLabel.setLeftText("Unknown Bill Type '" + billType + "'");
						}
					}

					var paymentStatusText = "";

					var paymentState = bill.getPaymentState();
					if (paymentState != null) {
						paymentStatusText = "Payment status: " + EnumUtil.formatEnumNameAsCapitalized(paymentState);
					}

					// The payment text is appended after the type, giving for example "Scheduled
					// Bill, Payment status: " followed by the formatted state; with no payment
					// state the text ends in ", ".
					statusLabel.setLeftText(statusLabel.getLeftText() + ", " + paymentStatusText);

					// The bill is captured now, but the consumer is looked up at click time, so a
					// handler set after loading is still used.
					adhocPaymentItem.setOnAction(event -> getOnAddHocPayment().accept(bill));
				}
			}
		});
	}

	public HBox getControls() {
		return controls;
	}

	/**
	 * Reads the bill when the action starts; the busy indicator is cancelled in onFinally, so it
	 * closes after success and failure alike.
	 */
	private void downloadBill() {
		var bill = getBill();
		var busyIndicator = shell.showBusyIndicator();
		shell.execute(ServiceInvocation.create("Downloading bill ...", () -> billingServices.getBillPdfUrl(bill.getId()).execute())
				.onSuccess(data -> {
					try {
						List<FileChooser.ExtensionFilter> filters = Lists.newArrayList(new FileChooser.ExtensionFilter("PDF Files", "*.pdf"));
						// The dialog opens in the user's home directory with a name built from the
						// bill id, for example Bill-42.pdf for id 42; a null result means the user
						// cancelled.
						File file = shell.showFileSaveDialog("Save Bill", new File(System.getProperty("user.home")), "Bill-" + bill.getId() + ".pdf", filters, filters.getFirst());

						if (file != null) {
							// An existing file is replaced, as the save dialog has already confirmed it.
							Files.copy(new ByteArrayInputStream(data.bytes()), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
						}
					} catch (IOException e) {
						// A failed write is only logged, and no error reaches the user from here.
						LoggingDomain.VIEW.error("error when accessing PDF file data", e);
					}
				})
				.onFinally(busyIndicator::cancel));
	}

	/**
	 * Setting the bill to null makes the listener clear the status label and the ad-hoc action.
	 */
	public void clear() {
		setBill(null);
		pdfView.setDocument(null);
	}

	public void load(Bill bill, File file) {
		// The bill is set before the file loads, so the status line updates first.
		setBill(bill);
		pdfView.load(file);
	}

	private Bill getBill() {
		return bill.get();
	}

	private final ObjectProperty<Bill> bill = new SimpleObjectProperty<>(this, "bill");

	private ObjectProperty<Bill> billProperty() {
		return bill;
	}

	private void setBill(Bill bill) {
		this.bill.set(bill);
	}

	/**
	 * A plain field, not a property, so changing it notifies no one; it is read only when the
	 * ad-hoc item is clicked.
	 */
	private Consumer<Bill> onAddHocPayment;

	public Consumer<Bill> getOnAddHocPayment() {
		return onAddHocPayment;
	}

	public void setOnAddHocPayment(Consumer<Bill> onAddHocPayment) {
		this.onAddHocPayment = onAddHocPayment;
	}
}
