/*
 * Edits one end of a manual billing period, either as a date plus a value for every meter
 * register, or as a reference to an earlier bill. The type property drives everything. The two
 * toggle buttons set it, and it in turn selects the matching button and shows either the date and
 * register editors or the bill picker. The registers list is turned into one MeterRegisterView per
 * register, and these views are remembered by register id. getManualActualReading and
 * getManualEstimatedReading later read them back. createChecks reports a missing date or bill for
 * whichever type is active.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup;

import java.net.URL;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import net.synedra.validatorfx.Validator;

import org.controlsfx.control.SearchableComboBox;

import uk.co.pelmedor.crm.billingengine.model.Bill;
import uk.co.pelmedor.crm.billingengine.model.Charge;
import uk.co.pelmedor.crm.billingengine.model.ChargingPeriod;
import uk.co.pelmedor.crm.billingengine.model.EnergyUnits;
import uk.co.pelmedor.crm.billingengine.model.manualbilling.actual.ManualActualReading;
import uk.co.pelmedor.crm.billingengine.model.manualbilling.actual.ManualActualReadingType;
import uk.co.pelmedor.crm.billingengine.model.manualbilling.estimated.ManualEstimatedReading;
import uk.co.pelmedor.crm.billingengine.model.manualbilling.estimated.ManualEstimatedReadingType;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.meter.data.common.MeterRegister;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.crm.user.management.service.model.ReadingType;
import uk.co.pelmedor.crm.user.management.service.model.RegisterReading;
import uk.co.pelmedor.desktop.crmshell.CrmCalendarPicker;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.crmshell.view.MeterRegisterView;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.shell.util.UIUtil;

public class ManualActualRegisterPaneController implements Initializable {

	@FXML
	private SearchableComboBox<Bill> billComboBox;
	@FXML
	private Label billLabel;
	@FXML
	private ToggleButton manualButton;
	@FXML
	private ToggleButton billButton;
	@FXML
	private Label dateLabel;
	@FXML
	private CrmCalendarPicker dateField;
	@FXML
	private Label readingLabel;
	@FXML
	private Label boxLabel;
	@FXML
	private VBox meterRegisterBox;

	/**
	 * Filled by updateMeterRegisterBox and read by createRegisterReadingList. If two registers
	 * share an id, the later view replaces the earlier one, and both readings come from it.
	 */
	private final Map<String, MeterRegisterView> registerViews = new HashMap<String, MeterRegisterView>();

	@Override
	public void initialize(final URL location, final ResourceBundle resources) {

		// The heading is recomputed whenever fromReading changes: true gives 'From', false gives
		// 'To'.
		this.boxLabel.textProperty().bind(Bindings.createStringBinding(() -> {
			return this.isFromReading() ? "'From'" : "'To'";
		}, this.fromReading));

        // Manual entry is selected first to match the type property's initial value.
        this.manualButton.setSelected(true);
        // Deselecting manual entry switches the type to reading from a previous bill, and the bill
        // button's listener below does the reverse. Setting the type to its current value fires no
        // change, so the type listener does not bounce back endlessly.
        this.manualButton.selectedProperty().addListener(it -> {
            if (this.manualButton.isSelected()) {
                this.setType(ManualActualReadingType.MANUAL_ENTRY);
            } else {
                this.setType(ManualActualReadingType.READING_FROM_PREVIOUS_BILL);
            }
        });
        this.billButton.selectedProperty().addListener(it -> {
            if (this.billButton.isSelected()) {
                this.setType(ManualActualReadingType.READING_FROM_PREVIOUS_BILL);
            } else {
                this.setType(ManualActualReadingType.MANUAL_ENTRY);
            }
        });
        
        // Keeps the buttons in step when the type is set from code, for example by a caller or by
        // the other button's listener.
        this.typeProperty().addListener(it -> {
        	if (this.getType().equals(ManualActualReadingType.MANUAL_ENTRY)) {
        		this.manualButton.setSelected(true);
        	} else {
        		this.billButton.setSelected(true);
        	}
        });
        
        // The picker and the date property update each other, so setDate from the owning
        // controller shows in the picker and user picks reach getDate.
        this.dateField.valueProperty().bindBidirectional(this.dateProperty());
        
        // Binding managed as well as visible means the hidden controls also give up their layout
        // space. The same pairing is used for each control below.
        this.dateLabel.visibleProperty().bind(this.typeProperty().isEqualTo(ManualActualReadingType.MANUAL_ENTRY));
        this.dateLabel.managedProperty().bind(this.typeProperty().isEqualTo(ManualActualReadingType.MANUAL_ENTRY));

        this.dateField.visibleProperty().bind(this.typeProperty().isEqualTo(ManualActualReadingType.MANUAL_ENTRY));
        this.dateField.managedProperty().bind(this.typeProperty().isEqualTo(ManualActualReadingType.MANUAL_ENTRY));

        this.readingLabel.visibleProperty().bind(this.typeProperty().isEqualTo(ManualActualReadingType.MANUAL_ENTRY));
        this.readingLabel.managedProperty().bind(this.typeProperty().isEqualTo(ManualActualReadingType.MANUAL_ENTRY));

        this.meterRegisterBox.visibleProperty().bind(this.typeProperty().isEqualTo(ManualActualReadingType.MANUAL_ENTRY));
        this.meterRegisterBox.managedProperty().bind(this.typeProperty().isEqualTo(ManualActualReadingType.MANUAL_ENTRY));

        this.billLabel.visibleProperty().bind(this.typeProperty().isEqualTo(ManualActualReadingType.READING_FROM_PREVIOUS_BILL));
        this.billLabel.managedProperty().bind(this.typeProperty().isEqualTo(ManualActualReadingType.READING_FROM_PREVIOUS_BILL));

        // The combo box shows the bills list itself, so bills mirrored in from the owning
        // controller appear without further copying.
        this.billComboBox.setItems(this.getBills());
        this.billComboBox.visibleProperty().bind(this.typeProperty().isEqualTo(ManualActualReadingType.READING_FROM_PREVIOUS_BILL));
        this.billComboBox.managedProperty().bind(this.typeProperty().isEqualTo(ManualActualReadingType.READING_FROM_PREVIOUS_BILL));
        this.billComboBox.setCellFactory(listView -> new BillListCell());
        // A fresh BillListCell is built and installed as the button cell each time the selected
        // bill changes.
        this.billComboBox.buttonCellProperty().bind(Bindings.createObjectBinding(BillListCell::new, this.billComboBox.valueProperty()));
        
        // Any change to the register list rebuilds the whole register box.
        this.getRegisters().addListener((InvalidationListener) it -> {
        	this.updateMeterRegisterBox();
        });
        
        // Builds the box once for registers already present before the listener was added, or
        // shows the no-registers message when there are none.
        this.updateMeterRegisterBox();
	}

	/**
	 * Starts at today; the owning controller normally overrides it with its own defaults.
	 */
	private final ObjectProperty<LocalDate> date = new SimpleObjectProperty<LocalDate>(this, "date", LocalDate.now());

	public LocalDate getDate() {
		return this.date.get();
	}

	public ObjectProperty<LocalDate> dateProperty() {
		return this.date;
	}

	public void setDate(final LocalDate date) {
		this.date.set(date);
	}

	private final ObservableList<Bill> bills = FXCollections.observableArrayList();

	public ObservableList<Bill> getBills() {
		return this.bills;
	}
	
	/**
	 * Rebuilds the register editors from scratch. With two or more registers, each row gets a
	 * label with the register id and the box gets the multiple-registers style. With one register,
	 * the row holds only the editor and the style is removed. With none, an error label is shown
	 * and the style is left as it was.
	 */
	private void updateMeterRegisterBox() {
		this.meterRegisterBox.getChildren().clear();
		int count = this.getRegisters().size();
		if (count > 0) {
			UIUtil.toggleClassOnCondition(this.meterRegisterBox, "multiple-registers", count > 1);
			for (final MeterRegister meterRegister : this.getRegisters()) {
				final HBox hBox = new HBox();
				if (count > 1) {
					final Label label = new Label(meterRegister.getRegisterId());
					label.getStyleClass().add("register-label");
					hBox.getChildren().add(label);
				}
				final MeterRegisterView view = new MeterRegisterView();
				view.setShowMultiplier(false);
				view.setHorizontalLayout(true);
				// The view is stored under the register id so that createRegisterReadingList can
				// find the value typed into it.
				this.registerViews.put(meterRegister.getRegisterId(), view);
				view.setMeterRegister(meterRegister);

				hBox.getStyleClass().add("hbox");
				hBox.getChildren().add(view);
				this.meterRegisterBox.getChildren().add(hBox);
			}
		} else {
			final Label missingRegisters = new Label("No registers found for this meter");
			missingRegisters.getStyleClass().add("error-label");
			this.meterRegisterBox.getChildren().add(missingRegisters);
		}
	}

	/**
	 * Defaults to manual entry, which initialize also mirrors on the toggle buttons.
	 */
	private final ObjectProperty<ManualActualReadingType> type = new SimpleObjectProperty<ManualActualReadingType>(this,
			"type", ManualActualReadingType.MANUAL_ENTRY);

	public ManualActualReadingType getType() {
		return this.type.get();
	}

	public ObjectProperty<ManualActualReadingType> typeProperty() {
		return this.type;
	}

	public void setType(final ManualActualReadingType type) {
		this.type.set(type);
	}

	private final ObservableList<MeterRegister> registers = FXCollections.observableArrayList();

	public ObservableList<MeterRegister> getRegisters() {
		return this.registers;
	}

	/**
	 * Defaults to true, so a pane is headed 'From' until a caller sets it to false.
	 */
	private final BooleanProperty fromReading = new SimpleBooleanProperty(this, "fromReading", true);

	public boolean isFromReading() {
		return this.fromReading.get();
	}

	public BooleanProperty fromReadingProperty() {
		return this.fromReading;
	}

	public void setFromReading(final boolean fromReading) {
		this.fromReading.set(fromReading);
	}

	private final ObjectProperty<CustomerLite> customer = new SimpleObjectProperty<CustomerLite>(this, "customer");

	public CustomerLite getCustomer() {
		return this.customer.get();
	}

	public ObjectProperty<CustomerLite> customerProperty() {
		return this.customer;
	}

	public void setCustomer(final CustomerLite customer) {
		this.customer.set(customer);
	}

	private final ObjectProperty<ElectricityMeter> meter = new SimpleObjectProperty<ElectricityMeter>(this, "meter");

	public ElectricityMeter getMeter() {
		return this.meter.get();
	}

	public ObjectProperty<ElectricityMeter> meterProperty() {
		return this.meter;
	}

	public void setMeter(final ElectricityMeter meter) {
		this.meter.set(meter);
	}

	/**
	 * A manual-entry reading carries the picker date, passed through TimeUtils.LondonTime.noon,
	 * and one register reading per register. A previous-bill reading carries only the id of the
	 * selected bill and expects a bill to be chosen.
	 */
	public ManualActualReading getManualActualReading() {
		ManualActualReading reading = new ManualActualReading();
		reading.setReadingType(this.getType());
		if (this.getType().equals(ManualActualReadingType.MANUAL_ENTRY)) {
			reading.setReadingDate(TimeUtils.LondonTime.noon(this.dateField.getValue()));
			reading.setRegisterReadings(this.createRegisterReadingList());
		} else {
			reading.setPreviousBillId(this.billComboBox.getValue().getId());
		}
		return reading;
	}

	/**
	 * Maps the actual reading type onto the estimated one: manual entry stays manual entry, and
	 * reading from a previous bill becomes FROM_BILL. The picker date is set in both cases, even
	 * though the date controls are hidden while a bill is being picked.
	 */
	public ManualEstimatedReading getManualEstimatedReading() {
		ManualEstimatedReading reading = new ManualEstimatedReading();
		if (this.getType().equals(ManualActualReadingType.MANUAL_ENTRY)) {
			reading.setReadingType(ManualEstimatedReadingType.MANUAL_ENTRY);
			reading.setReadingDate(TimeUtils.LondonTime.noon(this.dateField.getValue()));
			reading.setRegisterReadings(this.createRegisterReadingList());
		} else {
			reading.setReadingType(ManualEstimatedReadingType.FROM_BILL);
			reading.setReadingDate(TimeUtils.LondonTime.noon(this.dateField.getValue()));
			reading.setPreviousBillId(this.billComboBox.getValue().getId());
		}
		return reading;
	}

	/**
	 * Produces one reading per register, in register-list order. Each reading is typed MAB,
	 * carries the picker date at noon, and takes its value and multiplier from the view that
	 * updateMeterRegisterBox built for that register id.
	 */
	private List<RegisterReading> createRegisterReadingList() {
		final List<RegisterReading> result = new ArrayList<>();
		for (final MeterRegister register : this.getRegisters()) {
			final MeterRegisterView value = this.registerViews.get(register.getRegisterId());
			final RegisterReading rr = new RegisterReading();
			rr.setReadingType(ReadingType.MAB);
			rr.setRegisterReading(value.getValue());
			// The multiplier is read and turned into text even though the views are created with
			// the multiplier hidden.
			rr.setRegisterMultiplier(Integer.toString(value.getMultiplier()));
			rr.setRegisterId(register.getRegisterId());
			rr.setReadingDateTime(TimeUtils.LondonTime.noon(this.dateField.getValue()));
			result.add(rr);
		}
		return result;
	}

	/**
	 * One check watches the type, the selected bill and the picker date. For a previous-bill
	 * reading it requires a selected bill, and otherwise it requires a date. It is final, so
	 * subclasses cannot change the rule that the readings above rely on.
	 */
	public final void createChecks(final Validator validator) {
		validator.createCheck().dependsOn("type", this.typeProperty()).dependsOn("bill", this.billComboBox.valueProperty())
				.dependsOn("date", this.dateField.valueProperty()).immediateClear().withMethod(context -> {
					ManualActualReadingType type = context.get("type");
					if (type.equals(ManualActualReadingType.READING_FROM_PREVIOUS_BILL)) {
						if (context.get("bill") == null) {
							context.error("Missing bill selection.");
						}
					} else {
						LocalDate date = context.get("date");
						if (date == null) {
							context.error("Missing date selection");
						}
					}
				});
	}

	/**
	 * Shows a bill as two lines of text inside a graphic-only cell. The first line holds the
	 * charging period and total, and the second holds one line per charge that has units used.
	 */
	static class BillListCell extends ListCell<Bill> {

		/**
		 * A UK currency format, so a total is shown in pounds with a pound sign.
		 */
		private final NumberFormat currencyInstance = NumberFormat.getCurrencyInstance(Locale.UK);

		private final Label periodLabel = new Label();
		private final Label readingsLabel = new Label();

		public BillListCell() {
			this.getStyleClass().add("bill-cell");
			VBox vbox = new VBox(periodLabel, readingsLabel);
			vbox.getStyleClass().add("box");
			setGraphic(vbox);
			setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
		}

		@Override
		protected void updateItem(final Bill bill, final boolean empty) {
			super.updateItem(bill, empty);
			if (bill != null && !empty) {
				final StringBuilder periodStringBuilder = new StringBuilder();

				ChargingPeriod chargingPeriod = bill.getChargingPeriod();
				// A missing charging period gives "Bill without charging period", and a missing
				// start or end time is shown as "???".
				if (chargingPeriod != null) {
					periodStringBuilder.append("Charges from ");
					if (chargingPeriod.getStartTime() != null) {
						periodStringBuilder.append(DateTimeFormatters.Date.SHORT_FORMATTER.format(chargingPeriod.getStartTime()));
					} else {
						periodStringBuilder.append("???");
					}
					periodStringBuilder.append(" to ");
					if (chargingPeriod.getEndTime() != null) {
						periodStringBuilder.append(DateTimeFormatters.Date.SHORT_FORMATTER.format(chargingPeriod.getEndTime()));
					} else {
						periodStringBuilder.append("???");
					}
				} else {
					periodStringBuilder.append("Bill without charging period");
				}
				periodStringBuilder.append(": ");
				// Total charges are divided by 100 before formatting. For example, 12345 becomes
				// 123.45 and is shown as £123.45.
				periodStringBuilder.append(this.currencyInstance.format(bill.getTotalCharges() / 100D));
				this.periodLabel.setText(periodStringBuilder.toString());

				final StringBuilder readingsStringBuilder = new StringBuilder();
				List<Charge> charges = bill.getCharges();
				if (charges != null) {
					charges.forEach(charge -> {
						EnergyUnits unitsUsed = charge.getUnitsUsed();
						if (unitsUsed != null) {
							// Each charge with units used adds a line made of the register id, the
							// closing reading and its reading type. Charges without units used are
							// skipped.
							readingsStringBuilder.append("Register ").append(unitsUsed.getRegisterId()).append(": ").append(unitsUsed.getTo()).append(", ").append(unitsUsed.getToReadingType());
							readingsStringBuilder.append("\n");
						}
					});

				}
				this.readingsLabel.setText(readingsStringBuilder.toString());
			} else {
				// Clearing both labels stops an empty or reused cell from showing the previous
				// bill's text.
				this.periodLabel.setText(null);
				this.readingsLabel.setText(null);
			}
		}

	}
}
