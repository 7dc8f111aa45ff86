/*
 * Control that stands for one electricity meter, with its look supplied by MeterInfoViewSkin and a
 * context menu for copying the meter's MPRN and opening its details. The meter and a shell
 * reference are set from outside, and both menu actions read them only when chosen. So a meter
 * must be set before either action runs, and the details action needs the shell as well. The
 * show-meter-image flag only adds or removes a style class.
 */
package uk.co.pelmedor.desktop.crmshell.view;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Control;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Skin;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.skins.MeterInfoViewSkin;
import uk.co.pelmedor.desktop.shell.NotificationEvent;
import uk.co.pelmedor.desktop.shell.ShellNotification;

public class MeterInfoView extends Control {

	/**
	 * Plain field, not a property: changing it notifies nothing, and the menu action simply reads
	 * it when run.
	 */
	private CrmShell shell;

	public MeterInfoView() {
		// Called once up front so the base style class is in place before any toggle.
		updateStyle();
		showMeterImageProperty().addListener(it -> updateStyle());

		MenuItem copyMprnItem = new MenuItem("Copy MRPN");
		// Puts the MPRN on the system clipboard as plain text, then fires a notification event
		// from this control that carries the copied value.
		copyMprnItem.setOnAction(e -> {
			final Clipboard clipboard = Clipboard.getSystemClipboard();
			final ClipboardContent content = new ClipboardContent();
			final String mprn = getMeter().getMprn();
			content.putString(mprn);
			clipboard.setContent(content);
			fireEvent(new NotificationEvent(ShellNotification.NotificationType.INFORMATION, "Copied to Clipboard", mprn));
		});

		MenuItem showMeterDetails = new MenuItem("Show Meter Details");
		// Hands the title, a key and the current meter to the shell, which shows the details.
		showMeterDetails.setOnAction(e -> shell.showPropertiesInTable("Meter Details", "meter.details", getMeter()));
		setContextMenu(new ContextMenu(showMeterDetails, copyMprnItem));
	}

	public CrmShell getShell() {
		return shell;
	}

	public void setShell(CrmShell shell) {
		this.shell = shell;
	}

	private void updateStyle() {
		// setAll replaces the whole style class list, so any class added to this control elsewhere
		// is dropped on each toggle.
		getStyleClass().setAll("meter-info-view");
		if (isShowMeterImage()) {
			getStyleClass().add("show-meter-image");
		}
	}

	@Override
	protected Skin<?> createDefaultSkin() {
		return new MeterInfoViewSkin(this);
	}

	/**
	 * Meter
	 */
	private final ObjectProperty<ElectricityMeter> meter =
		new SimpleObjectProperty<>(this, "meter");

	public ElectricityMeter getMeter() {
		return meter.get();
	}

	public ObjectProperty<ElectricityMeter> meterProperty() {
		return meter;
	}

	public void setMeter(ElectricityMeter meter) {
		this.meter.set(meter);
	}

	/**
	 * Show meter image
	 */
	private final BooleanProperty showMeterImage =
		new SimpleBooleanProperty(this, "showMeterImage");

	public boolean isShowMeterImage() {
		return showMeterImage.get();
	}

	public BooleanProperty showMeterImageProperty() {
		return showMeterImage;
	}

	public void setShowMeterImage(boolean showMeterImage) {
		this.showMeterImage.set(showMeterImage);
	}
}
