/*
 * Drives a JavaFX pane where the user chooses between a manual meter reading and an estimate, and
 * turns that choice into a ManualEstimatedReading. initialize wires the FXML controls to the
 * controller's observable properties, so setters called from code and edits made in the UI stay in
 * step. It also binds visibility so that only the controls for the current type, duration and
 * strategy take part in layout. The registers list drives one MeterRegisterView per register, and
 * getManualEstimatedReading reads those views back by register id. The seasonal percentages feed
 * both the circular chart and the check added by createChecks. initialize must run before
 * getManualEstimatedReading, because that method reads the date pickers and register views
 * directly.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products.drawers.billinggroup;

import java.net.URL;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import net.synedra.validatorfx.Validator;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.billingengine.model.Bill;
import uk.co.pelmedor.crm.billingengine.model.manualbilling.estimated.ManualEstimatedDurationType;
import uk.co.pelmedor.crm.billingengine.model.manualbilling.estimated.ManualEstimatedReading;
import uk.co.pelmedor.crm.billingengine.model.manualbilling.estimated.ManualEstimatedReadingType;
import uk.co.pelmedor.crm.billingengine.model.manualbilling.estimated.ManualEstimatedStrategyType;
import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.common.StatusCategory;
import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.meter.data.common.MeterRegister;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.crm.user.management.service.model.ReadingType;
import uk.co.pelmedor.crm.user.management.service.model.RegisterReading;
import uk.co.pelmedor.desktop.crmshell.CrmCalendarPicker;
import uk.co.pelmedor.desktop.crmshell.SimpleStatusLabel;
import uk.co.pelmedor.desktop.crmshell.fields.PercentageNumberTextField;
import uk.co.pelmedor.desktop.crmshell.util.EnumStringConverter;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.crmshell.view.MeterRegisterView;
import uk.co.pelmedor.desktop.crmshell.view.charts.CircularChart;
import uk.co.pelmedor.desktop.shell.util.UIUtil;

public class ManualEstimatedRegisterPaneController implements Initializable {

	/**
	 * Gives each of the four seasons its own StatusCategory, so each season label set in
	 * initialize carries a distinct category.
	 */
	public enum Season implements Status {
		WINTER, SPRING, SUMMER, AUTUMN;

		@Override
		public StatusCategory getStatusCategory() {
			switch (this) {
			case WINTER:
				return StatusCategory.NEUTRAL;
			case SPRING:
				return StatusCategory.OK;
			case SUMMER:
				return StatusCategory.ERROR;
			case AUTUMN:
				return StatusCategory.WARNING;
			default:
				return null;

			}
		}
	}

	/**
	 * Holds the choice between entering register readings by hand (MANUAL) and asking for an
	 * estimate (ESTIMATE); the type property stores it and both toggle buttons follow it.
	 */
	public enum ManualEstimationType {
		MANUAL, ESTIMATE
	}

	@FXML
	private CrmCalendarPicker estimatedDatePicker;

	@FXML
	private Label estimatedDateLabel;

	@FXML
	private CrmCalendarPicker manualDateField;

	@FXML
	private Label manualDateLabel;

	@FXML
	private Label calculationStrategyLabel;

	@FXML
	private Label durationLabel;

	@FXML
	private ComboBox<ManualEstimatedDurationType> durationComboBox;

	@FXML
	private ComboBox<ManualEstimatedStrategyType> calculationStrategyComboBox;

	@FXML
	private SimpleStatusLabel<Season> statusLabelAutumn;

	@FXML
	private SimpleStatusLabel<Season> statusLabelWinter;

	@FXML
	private SimpleStatusLabel<Season> statusLabelSpring;

	@FXML
	private SimpleStatusLabel<Season> statusLabelSummer;

	@FXML
	private CircularChart circularChart;

	@FXML
	private PercentageNumberTextField autumnTextField;

	@FXML
	private PercentageNumberTextField winterTextField;

	@FXML
	private PercentageNumberTextField summerTextField;

	@FXML
	private PercentageNumberTextField springTextField;

	@FXML
	private ToggleButton manualButton;

	@FXML
	private ToggleButton estimateButton;

	@FXML
	private Label manualReadingLabel;

	@FXML
	private VBox manualMeterRegisterBox;

	/**
	 * Holds one MeterRegisterView per register id. updateMeterRegisterBox fills it and
	 * createRegisterReadingList reads it, and a rebuild replaces the view for any id that is still
	 * present.
	 */
	private final Map<String, MeterRegisterView> registerViews = new HashMap<>();

	/**
	 * Defaults to the last day of the previous month: the date goes back one month and is then
	 * adjusted to that month's end, so any day of a month yields the final day of the month
	 * before. It is bound both ways to manualDateField.
	 */
	private final ObjectProperty<LocalDate> date = new SimpleObjectProperty<>(this, "date", LocalDate.now().minusMonths(1L).with(TemporalAdjusters.lastDayOfMonth()));

	private final ObservableList<Bill> bills = FXCollections.observableArrayList();

	// Manual or Estimate
	private final ObjectProperty<ManualEstimationType> type = new SimpleObjectProperty<>(this, "type", ManualEstimationType.MANUAL);

	/**
	 * Changes to this list trigger a full rebuild of the register rows through the listener added
	 * in initialize.
	 */
	private final ObservableList<MeterRegister> registers = FXCollections.observableArrayList();

	private final ObjectProperty<CustomerLite> customer = new SimpleObjectProperty<>(this, "customer");

	private final ObjectProperty<ElectricityMeter> meter = new SimpleObjectProperty<>(this, "meter");

	/**
	 * The four defaults, 25 + 30 + 20 + 25, total 100, so the skewed-strategy check passes until a
	 * field is edited.
	 */
	private final ObjectProperty<Double> autumnPercentage = new SimpleObjectProperty<>(this, "autumnPercentage", 25.0);

	private final ObjectProperty<Double> winterPercentage = new SimpleObjectProperty<>(this, "winterPercentage", 30.0);

	private final ObjectProperty<Double> summerPercentage = new SimpleObjectProperty<>(this, "summerPercentage", 20.0);

	private final ObjectProperty<Double> springPercentage = new SimpleObjectProperty<>(this, "springPercentage", 25.0);

	private final ObjectProperty<ManualEstimatedDurationType> durationType = new SimpleObjectProperty<>(this, "durationType", ManualEstimatedDurationType.MONTHLY);

	/**
	 * Defaults to MONTHLY_SKEWED, so the seasonal fields and chart appear as soon as the type
	 * becomes ESTIMATE.
	 */
	private final ObjectProperty<ManualEstimatedStrategyType> strategyType = new SimpleObjectProperty<>(this, "strategyType", ManualEstimatedStrategyType.MONTHLY_SKEWED);

	@Override
	public void initialize(URL location, ResourceBundle resources) {

		// With the two-way binding, setDate shows in the picker whether it is called before or
		// after initialize, and a picked date is what getDate returns.
		manualDateField.valueProperty().bindBidirectional(dateProperty());

		durationComboBox.getItems().setAll(ManualEstimatedDurationType.values());
		// The two-way binding keeps setDurationType and the combo box in step, and the converter
		// supplies each constant's display text.
		durationComboBox.valueProperty().bindBidirectional(durationTypeProperty());
		durationComboBox.setConverter(new EnumStringConverter());

		calculationStrategyComboBox.getItems().setAll(ManualEstimatedStrategyType.values());
		calculationStrategyComboBox.valueProperty().bindBidirectional(strategyTypeProperty());
		calculationStrategyComboBox.setConverter(new EnumStringConverter());

		// make the two buttons behave like exclusive toggles

		manualButton.selectedProperty().addListener((InvalidationListener) observable -> {
			if (manualButton.isSelected()) {
				setType(ManualEstimationType.MANUAL);
			}
		});

		estimateButton.selectedProperty().addListener((InvalidationListener) observable -> {
			if (estimateButton.isSelected()) {
				setType(ManualEstimationType.ESTIMATE);
			}
		});

		// Mirrors type changes back onto the buttons, so setType called from code, including the
		// call at the end of initialize, also selects the matching button.
		typeProperty().addListener((InvalidationListener) observable -> {
			if (getType().equals(ManualEstimationType.MANUAL)) {
				manualButton.setSelected(true);
			} else {
				estimateButton.setSelected(true);
			}
		});

		// bind calculation strategy visibility to type

		durationLabel.visibleProperty().bind(typeProperty().isEqualTo(ManualEstimationType.ESTIMATE));
		// Every control here binds both visible and managed, so a hidden control also gives up its
		// layout space instead of leaving a gap.
		durationLabel.managedProperty().bind(typeProperty().isEqualTo(ManualEstimationType.ESTIMATE));
		durationComboBox.visibleProperty().bind(typeProperty().isEqualTo(ManualEstimationType.ESTIMATE));
		durationComboBox.managedProperty().bind(typeProperty().isEqualTo(ManualEstimationType.ESTIMATE));

		// The estimated date controls appear only when the type is ESTIMATE and the duration is
		// DATE, which is the one case where getManualEstimatedReading reads estimatedDatePicker.
		estimatedDateLabel.visibleProperty().bind(typeProperty().isEqualTo(ManualEstimationType.ESTIMATE).and(durationComboBox.valueProperty().isEqualTo(ManualEstimatedDurationType.DATE)));
		estimatedDateLabel.managedProperty().bind(typeProperty().isEqualTo(ManualEstimationType.ESTIMATE).and(durationComboBox.valueProperty().isEqualTo(ManualEstimatedDurationType.DATE)));
		estimatedDatePicker.visibleProperty().bind(typeProperty().isEqualTo(ManualEstimationType.ESTIMATE).and(durationComboBox.valueProperty().isEqualTo(ManualEstimatedDurationType.DATE)));
		estimatedDatePicker.managedProperty().bind(typeProperty().isEqualTo(ManualEstimationType.ESTIMATE).and(durationComboBox.valueProperty().isEqualTo(ManualEstimatedDurationType.DATE)));

		calculationStrategyLabel.visibleProperty().bind(typeProperty().isEqualTo(ManualEstimationType.ESTIMATE));
		calculationStrategyLabel.managedProperty().bind(typeProperty().isEqualTo(ManualEstimationType.ESTIMATE));
		calculationStrategyComboBox.visibleProperty().bind(typeProperty().isEqualTo(ManualEstimationType.ESTIMATE));
		calculationStrategyComboBox.managedProperty().bind(typeProperty().isEqualTo(ManualEstimationType.ESTIMATE));

		// bind reading type to type

		manualDateLabel.visibleProperty().bind(typeProperty().isEqualTo(ManualEstimationType.MANUAL));
		// The manual date and the register box show only in MANUAL mode, the only mode whose
		// reading uses them.
		manualDateLabel.managedProperty().bind(typeProperty().isEqualTo(ManualEstimationType.MANUAL));
		manualDateField.visibleProperty().bind(typeProperty().isEqualTo(ManualEstimationType.MANUAL));
		manualDateField.managedProperty().bind(typeProperty().isEqualTo(ManualEstimationType.MANUAL));

		manualReadingLabel.visibleProperty().bind(typeProperty().isEqualTo(ManualEstimationType.MANUAL));
		manualReadingLabel.managedProperty().bind(typeProperty().isEqualTo(ManualEstimationType.MANUAL));
		manualMeterRegisterBox.visibleProperty().bind(typeProperty().isEqualTo(ManualEstimationType.MANUAL));
		manualMeterRegisterBox.managedProperty().bind(typeProperty().isEqualTo(ManualEstimationType.MANUAL));


		// Percentage UI

		autumnTextField.setFractionDigits(0);
		winterTextField.setFractionDigits(0);
		springTextField.setFractionDigits(0);
		summerTextField.setFractionDigits(0);

		// One shared callback renders each season label's text from its enum name in title case.
		Callback<Season, String> seasonStringCallback = season -> EnumUtil.formatEnumNameAsTitleCase(season, "");
		statusLabelAutumn.setStringProvider(seasonStringCallback);
		statusLabelWinter.setStringProvider(seasonStringCallback);
		statusLabelSpring.setStringProvider(seasonStringCallback);
		statusLabelSummer.setStringProvider(seasonStringCallback);

		statusLabelAutumn.setStatus(Season.AUTUMN);
		statusLabelWinter.setStatus(Season.WINTER);
		statusLabelSpring.setStatus(Season.SPRING);
		statusLabelSummer.setStatus(Season.SUMMER);

		// right-hand spacing for the left column of percentage fields
		GridPane.setMargin(autumnTextField, new Insets(0.0, 15.0, 0.0, 0.0));
		GridPane.setMargin(springTextField, new Insets(0.0, 15.0, 0.0, 0.0));

		// The two-way binding puts user edits into the percentage properties, which the chart
		// listener and the validator check both watch.
		autumnTextField.valueProperty().bindBidirectional(autumnPercentage);
		winterTextField.valueProperty().bindBidirectional(winterPercentage);
		springTextField.valueProperty().bindBidirectional(springPercentage);
		summerTextField.valueProperty().bindBidirectional(summerPercentage);

		// Bind visibility to skewed only
		bindToMonthlySkewed(autumnTextField);
		// The seasonal fields, their labels and the chart matter only for the skewed strategy
		// during an estimate; see bindToMonthlySkewed.
		bindToMonthlySkewed(winterTextField);
		bindToMonthlySkewed(springTextField);
		bindToMonthlySkewed(summerTextField);
		bindToMonthlySkewed(statusLabelAutumn);
		bindToMonthlySkewed(statusLabelWinter);
		bindToMonthlySkewed(statusLabelSpring);
		bindToMonthlySkewed(statusLabelSummer);
		bindToMonthlySkewed(circularChart);

		// A single listener redraws the chart whenever any of the four percentages changes.
		InvalidationListener updateChartListener = observable -> updateChart();
		autumnPercentage.addListener(updateChartListener);
		winterPercentage.addListener(updateChartListener);
		springPercentage.addListener(updateChartListener);
		summerPercentage.addListener(updateChartListener);

		GridPane.setMargin(circularChart, new Insets(0.0, 35.0, 0.0, 0.0));

		// The listener rebuilds the register rows on every list change, and the direct call that
		// follows covers registers set before initialize ran.
		getRegisters().addListener((InvalidationListener) observable -> updateMeterRegisterBox());
		updateMeterRegisterBox();

		// Draws the chart once from the default percentages, because the listeners fire only on
		// later changes.
		updateChart();

		// The type starts as MANUAL, so this is a real change. The type listener selects
		// estimateButton, and the bindings switch the pane to its estimate controls.
		setType(ManualEstimationType.ESTIMATE);
	}

	public LocalDate getDate() {
		return date.get();
	}

	public ObjectProperty<LocalDate> dateProperty() {
		return date;
	}

	public void setDate(LocalDate date) {
		this.date.set(date);
	}

	/**
	 * Adds a check over the strategy and the four percentages to the given validator. It reports
	 * an error only under MONTHLY_SKEWED, the one strategy that uses the seasonal split.
	 */
	public final void createChecks(Validator validator) {

		validator.createCheck()
			.dependsOn("strategy", strategyTypeProperty())
			.dependsOn("autumn", autumnPercentageProperty())
			.dependsOn("winter", winterPercentageProperty())
			.dependsOn("spring", springPercentageProperty())
			.dependsOn("summer", summerPercentageProperty())
			.immediateClear()
			.withMethod(context -> {

				ManualEstimatedStrategyType strategy = context.<ManualEstimatedStrategyType>get("strategy");

				if (strategy.equals(ManualEstimatedStrategyType.MONTHLY_SKEWED)) {

					double autumn = context.get("autumn");
					double winter = context.get("winter");
					double spring = context.get("spring");
					double summer = context.get("summer");

					// The sum is rounded to a whole number before the comparison. For example,
					// 24.6 + 30 + 20 + 25 = 99.6 rounds to 100 and passes, while 24.4 + 30 + 20 +
					// 25 = 99.4 rounds to 99 and fails.
					if (Math.abs(Math.round(autumn + winter + spring + summer)) != 100L) {
						context.error("The percentages for the seasons have to add up to 100%");
					}
				}

			});
	}

	/**
	 * Shows the node, and keeps it in layout, only while the strategy is MONTHLY_SKEWED and the
	 * type is ESTIMATE. Both bindings track later changes to either property.
	 */
	private void bindToMonthlySkewed(Node node) {
		node.visibleProperty().bind(strategyType.isEqualTo(ManualEstimatedStrategyType.MONTHLY_SKEWED).and(typeProperty().isEqualTo(ManualEstimationType.ESTIMATE)));
		node.managedProperty().bind(strategyType.isEqualTo(ManualEstimatedStrategyType.MONTHLY_SKEWED).and(typeProperty().isEqualTo(ManualEstimationType.ESTIMATE)));
	}

	/**
	 * Replaces all chart items with the four current percentages, then sets value1 to their total
	 * written as a whole number followed by a percent sign.
	 */
	private void updateChart() {

		CircularChart.Item<String> itemAutumn = new CircularChart.Item<>("Autumn", autumnPercentage.getValue(), Color.web("#ffa208"));
		CircularChart.Item<String> itemWinter = new CircularChart.Item<>("Winter", winterPercentage.getValue(), Color.web("#4a90e2"));
		CircularChart.Item<String> itemSummer = new CircularChart.Item<>("Summer", summerPercentage.getValue(), Color.web("#e94b35"));
		CircularChart.Item<String> itemSpring = new CircularChart.Item<>("Spring", springPercentage.getValue(), Color.web("#63946a"));

		circularChart.getItems().setAll(itemAutumn, itemWinter, itemSpring, itemSummer);

		// The integer formatter uses the default locale and rounds the total: the defaults give
		// "100%", and a total of 99.6 also shows as "100%".
		NumberFormat formatter = NumberFormat.getIntegerInstance();
		circularChart.setValue1(formatter.format(itemAutumn.getValue() + itemWinter.getValue() + itemSpring.getValue() + itemSummer.getValue()) + "%");

	}

	public ObservableList<Bill> getBills() {
		return bills;
	}

	/**
	 * Rebuilds the register box from scratch with one HBox per register holding a
	 * MeterRegisterView. The register id is shown as a label, and the "multiple-registers" style
	 * class is set, only when there is more than one register.
	 */
	private void updateMeterRegisterBox() {
		manualMeterRegisterBox.getChildren().clear();
		int count = getRegisters().size();

		UIUtil.toggleClassOnCondition(manualMeterRegisterBox, "multiple-registers", count > 1);

		for (MeterRegister meterRegister : getRegisters()) {
			HBox hBox = new HBox();
			hBox.setAlignment(Pos.CENTER_LEFT);
			hBox.getStyleClass().add("hbox");
			if (count > 1) {
				Label label = new Label(meterRegister.getRegisterId());
				label.getStyleClass().add("register-label");
				hBox.getChildren().add(label);
			}
			MeterRegisterView view = new MeterRegisterView();
			view.setShowMultiplier(false);
			view.setHorizontalLayout(true);
			// Storing the view under its register id lets createRegisterReadingList read the value
			// typed into it.
			registerViews.put(meterRegister.getRegisterId(), view);
			view.setMeterRegister(meterRegister);
			hBox.getChildren().add(view);

			manualMeterRegisterBox.getChildren().add(hBox);
		}
	}

	/**
	 * Gets the value of {@link #type}.
	 *
	 * @return the value of {@link #type}
	 */
	public ManualEstimationType getType() {
		return type.get();
	}

	/**
	 * Gets the property {@link #type}.
	 *
	 * @return the property {@link #type}
	 */
	public ObjectProperty<ManualEstimationType> typeProperty() {
		return type;
	}

	/**
	 * Sets the value of {@link #type}.
	 *
	 * @param type the value to set
	 */
	public void setType(ManualEstimationType type) {
		this.type.set(type);
	}

	public ObservableList<MeterRegister> getRegisters() {
		return registers;
	}

	public CustomerLite getCustomer() {
		return customer.get();
	}

	public ObjectProperty<CustomerLite> customerProperty() {
		return customer;
	}

	public void setCustomer(CustomerLite customer) {
		this.customer.set(customer);
	}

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
	 * Builds a new reading from the current UI state on each call. MANUAL produces a MANUAL_ENTRY
	 * with the manual date and one register reading per register. ESTIMATE produces a helper
	 * carrying the percentages, duration and strategy.
	 */
	public ManualEstimatedReading getManualEstimatedReading() {
		ManualEstimatedReading reading = new ManualEstimatedReading();

		if (getType().equals(ManualEstimationType.MANUAL)) {
			reading.setReadingType(ManualEstimatedReadingType.MANUAL_ENTRY);
			reading.setReadingDate(TimeUtils.LondonTime.noon(manualDateField.getValue()));

			// The current time passed here is temporary, because the loop below overwrites every
			// reading's timestamp.
			List<RegisterReading> registerReadingList = createRegisterReadingList(ZonedDateTime.now());

			reading.setRegisterReadings(registerReadingList);

			// all the register readings need to have the manual reading date
			registerReadingList.forEach(registerReading -> registerReading.setReadingDateTime(TimeUtils.LondonTime.noon(manualDateField.getValue())));
		} else {
			reading.setReadingType(ManualEstimatedReadingType.ESTIMATE);

			ManualEstimatedReading.BillEstimationHelper helper = new ManualEstimatedReading.BillEstimationHelper();

			helper.setAutumnSeason(getAutumnPercentage());
			helper.setWinterSeason(getWinterPercentage());
			helper.setSpringSeason(getSpringPercentage());
			helper.setSummerSeason(getSummerPercentage());
			helper.setDurationType(getDurationType());
			helper.setStrategyType(getStrategyType());

			// Only the DATE duration takes a user-chosen date; every other duration stamps the
			// reading with the current time.
			if (getDurationType().equals(ManualEstimatedDurationType.DATE)) {
				reading.setReadingDate(TimeUtils.LondonTime.noon(estimatedDatePicker.getValue()));
			} else {
				reading.setReadingDate(ZonedDateTime.now());
			}
			reading.setEstimationHelper(helper);
		}

		return reading;
	}

	/**
	 * Builds one MEB reading per register, in list order, taking the value from the view stored
	 * under that register's id. It relies on updateMeterRegisterBox having run since the last
	 * change to registers, which the listener added in initialize provides.
	 */
	private List<RegisterReading> createRegisterReadingList(ZonedDateTime time) {
		List<RegisterReading> result = new ArrayList<>();
		for (MeterRegister register : getRegisters()) {
			MeterRegisterView value = registerViews.get(register.getRegisterId());
			RegisterReading rr = new RegisterReading();
			rr.setReadingType(ReadingType.MEB);
			rr.setRegisterId(register.getRegisterId());
			rr.setReadingDateTime(time);
			rr.setRegisterReading(value.getValue());
			result.add(rr);
		}

		return result;
	}

	public Double getAutumnPercentage() {
		return autumnPercentage.get();
	}

	public ObjectProperty<Double> autumnPercentageProperty() {
		return autumnPercentage;
	}

	public void setAutumnPercentage(Double autumnPercentage) {
		this.autumnPercentage.set(autumnPercentage);
	}

	public Double getWinterPercentage() {
		return winterPercentage.get();
	}

	public ObjectProperty<Double> winterPercentageProperty() {
		return winterPercentage;
	}

	public void setWinterPercentage(Double winterPercentage) {
		this.winterPercentage.set(winterPercentage);
	}

	public Double getSummerPercentage() {
		return summerPercentage.get();
	}

	public ObjectProperty<Double> summerPercentageProperty() {
		return summerPercentage;
	}

	public void setSummerPercentage(Double summerPercentage) {
		this.summerPercentage.set(summerPercentage);
	}

	public Double getSpringPercentage() {
		return springPercentage.get();
	}

	public ObjectProperty<Double> springPercentageProperty() {
		return springPercentage;
	}

	public void setSpringPercentage(Double springPercentage) {
		this.springPercentage.set(springPercentage);
	}

	public ManualEstimatedDurationType getDurationType() {
		return durationType.get();
	}

	public ObjectProperty<ManualEstimatedDurationType> durationTypeProperty() {
		return durationType;
	}

	public void setDurationType(ManualEstimatedDurationType durationType) {
		this.durationType.set(durationType);
	}

	public ManualEstimatedStrategyType getStrategyType() {
		return strategyType.get();
	}

	public ObjectProperty<ManualEstimatedStrategyType> strategyTypeProperty() {
		return strategyType;
	}

	public void setStrategyType(ManualEstimatedStrategyType strategyType) {
		this.strategyType.set(strategyType);
	}

}
