/*
 * Renders one traditional electricity meter reading as a list row: a detail grid, a read-only
 * register display, and a context menu with Validated, Hide and Un-hide entries. Two invalidation
 * listeners on the item do the work. The first keeps the Validated tick and the MyWatts flag in
 * step with the reading. The second clears and rebuilds the whole grid whenever the item or the
 * meter register changes. Each menu entry appears only once its callback property is set, and
 * passes the current item to that callback.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.MenuItem;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.user.management.service.model.BscValidationStatus;
import uk.co.pelmedor.crm.user.management.service.model.LocalMeterReadingStatus;
import uk.co.pelmedor.crm.user.management.service.model.RegisterReading;
import uk.co.pelmedor.crm.user.management.service.model.TraditionalMeterReading;
import uk.co.pelmedor.desktop.crmshell.view.MeterRegisterView;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

public class TraditionalElectricityMeterReadingItemView extends MeterReadingItemViewBase<TraditionalMeterReading> {

    /**
     * True when the current reading's additional properties carry a srcId of mywatts in any letter
     * case. It shows and lays out the logo image, and makes CREATED BY read MyWatts.
     */
    private final BooleanProperty myWattsReading = new SimpleBooleanProperty(this, "myWattsReading");
    /**
     * Called with the reading and the new tick state when the user toggles Validated; while it is
     * null the menu entry stays hidden.
     */
    private final ObjectProperty<BiConsumer<TraditionalMeterReading, Boolean>> onValidate =
        new SimpleObjectProperty<>(this, "onValidate");

    public TraditionalElectricityMeterReadingItemView() {

        CheckMenuItem validatedItem = new CheckMenuItem("Validated");
        // isSelected() already holds the toggled state here, so the callback gets the value just
        // chosen; the entry is hidden while onValidate is null, so this only runs with a callback
        // set.
        validatedItem.setOnAction(event ->
            getOnValidate().accept(getItem(), validatedItem.isSelected())
        );
        validatedItem.visibleProperty().bind(onValidateProperty().isNotNull());
        getMenuItems().add(validatedItem);

        // The logo is loaded from mywatts.png beside this class, and requireNonNull makes
        // construction fail if that resource is absent. Binding managed as well as visible means
        // the image takes no grid space for other readings.
        final ImageView imageView = new ImageView(
            Objects.requireNonNull(TraditionalElectricityMeterReadingItemView.class.getResource("mywatts.png")).toExternalForm()
        );
        imageView.setFitHeight(32);
        imageView.setFitWidth(100);
        imageView.setPreserveRatio(true);
        imageView.visibleProperty().bind(myWattsReadingProperty());
        imageView.managedProperty().bind(myWattsReadingProperty());

        // Registered before the layout listener below, which reads isMyWattsReading() for CREATED
        // BY. A null item clears both the tick and the flag.
        itemProperty().addListener((InvalidationListener) observable -> {
            final TraditionalMeterReading reading = getItem();
            if (reading == null) {
                validatedItem.setSelected(false);
                setMyWattsReading(false);
                return;
            }
            final BscValidationStatus validationStatus = reading.getValidationStatus();
            // Only status V ticks Validated; any other status, or null, leaves it unticked.
            validatedItem.setSelected(BscValidationStatus.V.equals(validationStatus));

            Map<String, Object> additionalProperties = reading.getAdditionalProperties();
            if (additionalProperties != null) {

                Object srcId = additionalProperties.get("srcId");
                // srcId may be any object; its toString is compared ignoring case, so MyWatts and
                // MYWATTS both match.
                setMyWattsReading(srcId != null && srcId.toString().equalsIgnoreCase("mywatts"));

            } else {

                setMyWattsReading(false);
            }
        });

        // setStatus in the layout listener passes the reading's validation status, which this
        // provider turns into its description, or into empty text when it is null.
        getStatusLabel().setStringProvider(given -> {
            BscValidationStatus status = (BscValidationStatus) given;
            return status != null ? status.getDescription() : "";
        });

        MenuItem hideItem = new MenuItem("Hide Reading");
        hideItem.setOnAction(event -> getOnHide().accept(getItem()));
        // Hide and Un-hide exclude each other: each needs its callback set and a non-null item,
        // and then the local status decides which one shows. The binding is re-evaluated whenever
        // the item changes.
        hideItem.visibleProperty().bind(onHideProperty().isNotNull()
            .and(Bindings.createBooleanBinding(() -> getItem() != null && !getItem().getLocalMeterReadingStatus().equals(LocalMeterReadingStatus.HIDDEN),
                itemProperty())));
        getMenuItems().add(hideItem);

        MenuItem unHideItem = new MenuItem("Un-hide Reading");
        unHideItem.setOnAction(event -> getOnUnHide().accept(getItem()));
        unHideItem.visibleProperty().bind(onUnHideProperty().isNotNull()
            .and(Bindings.createBooleanBinding(() -> getItem() != null && getItem().getLocalMeterReadingStatus().equals(LocalMeterReadingStatus.HIDDEN),
                itemProperty())));
        getMenuItems().add(unHideItem);

        final GridPane gridPane = getGridPane();
        gridPane.setHgap(20);
        HBox.setHgrow(gridPane, Priority.ALWAYS);

        // columns 1-2 grow with the reading, column 3 is a fixed spacer, columns 4-5 hold the details
        final ColumnConstraints col1 = new ColumnConstraints();
        final ColumnConstraints col2 = new ColumnConstraints();
        final ColumnConstraints col3 = new ColumnConstraints();
        final ColumnConstraints col4 = new ColumnConstraints();
        final ColumnConstraints col5 = new ColumnConstraints();

        col1.setHgrow(Priority.ALWAYS);
        col2.setHgrow(Priority.ALWAYS);

        // Equal min, pref and max widths pin column 3 at 20 pixels and columns 4 and 5 at 300
        // each, so the right-hand details keep a fixed width whatever the window size.
        col3.setMinWidth(20);
        col3.setPrefWidth(20);
        col3.setMaxWidth(20);

        col4.setMinWidth(300);
        col4.setPrefWidth(300);
        col4.setMaxWidth(300);

        col5.setMinWidth(300);
        col5.setPrefWidth(300);
        col5.setMaxWidth(300);

        col1.setFillWidth(true);
        col2.setFillWidth(true);
        col3.setFillWidth(true);
        col4.setFillWidth(true);
        col5.setFillWidth(true);

        gridPane.getColumnConstraints().setAll(col1, col2, col3, col4, col5);

        // Nothing happens until a meter register is set, because the register reading is matched
        // by that register's id. After that, every change of item or register clears the grid and
        // re-adds all cells.
        InvalidationListener invalidationListener = observable -> {

            if (getMeterRegister() == null) {
                return;
            }

            // Clearing first means a null item leaves an empty grid rather than the previous
            // reading's cells.
            gridPane.getChildren().clear();
            gridPane.setMinWidth(0);

            final TraditionalMeterReading reading = getItem();
            if (reading != null) {

                if (reading.isFirstRead() && Objects.equals(reading.getLocalMeterReadingStatus(), LocalMeterReadingStatus.HIDDEN)) {
                    setFrameTitle("Hidden Opening Read");
                    setShowFrame(true);

                }
                if (reading.isFirstRead()) {

                    setFrameTitle("Opening Read");
                    setShowFrame(true);

                } else if (Objects.equals(reading.getLocalMeterReadingStatus(), LocalMeterReadingStatus.HIDDEN)) {

                    setFrameTitle("Hidden Read");
                    setShowFrame(true);
                } else {
                    setShowFrame(false);
                }

                setStatus(reading.getValidationStatus());

                // Picks the entry whose register id matches the displayed register. With no match,
                // the reset count falls back to 0 and the register shows 0.
                final Optional<RegisterReading> optionalRegisterReading = reading.getRegisterReadings().stream()
                    .filter(registerReading -> registerReading.getRegisterId().equals(getMeterRegister().getRegisterId()))
                    .findAny();

                String registerMultiplier = null;
                if (optionalRegisterReading.isPresent()) {
                    RegisterReading registerReading = optionalRegisterReading.get();
                    registerMultiplier = registerReading.getRegisterMultiplier();
                }

                // The multiplier string is parsed as a double and truncated, so "2.0" and "2.9"
                // both show 2. A non-numeric string makes Double.valueOf throw.
                ViewItem registerMultiplierItem = new ViewItem(
                    "RESET COUNT",
                    registerMultiplier != null ? Integer.toString(Double.valueOf(registerMultiplier).intValue()) : "0"
                );

                ViewItem dateItem = new ViewItem(
                    "DATE",
                    reading.getReadingDateAndTime() != null
                        ? DateTimeFormatters.Date.SHORT_FORMATTER.format(reading.getReadingDateAndTime())
                        : "Unknown");

                ViewItem flowItem = new ViewItem("FLOW", StringUtils.isNotBlank(reading.getFlowName()) ? reading.getFlowName() : "");

                ViewItem createdOnItem = new ViewItem(
                    "CREATED ON",
                    reading.getCreatedDate() != null
                        ? DateTimeFormatters.Date.SHORT_FORMATTER.format(reading.getCreatedDate())
                        : "Unknown");

                ViewItem updatedOnItem = new ViewItem(
                    "UPDATED ON",
                    reading.getLastModifiedDate() != null
                        ? DateTimeFormatters.Date.SHORT_FORMATTER.format(reading.getLastModifiedDate())
                        : "Unknown");

                // MyWatts readings show MyWatts as the creator whatever user login is stored.
                ViewItem createdByItem = new ViewItem("CREATED BY", isMyWattsReading()
                    ? "MyWatts"
                    : (reading.getCreatedByUserLogin() != null ? reading.getCreatedByUserLogin() : "Unknown"));

                ViewItem updatedByItem = new ViewItem("UPDATED BY", reading.getLastModifiedByUserLogin() != null
                    ? reading.getLastModifiedByUserLogin()
                    : "Unknown");

                ViewItem mprnItem = new ViewItem("MPRN", reading.getMprn());

                ViewItem readingMethodItem = new ViewItem(
                    "READING METHOD",
                    reading.getReadingMethod() != null
                        ? reading.getReadingMethod().getDescription()
                        : "Unknown");

                ViewItem meterReadingStatusItem = new ViewItem(
                    "READING STATUS",
                    reading.getMeterReadingStatus() != null
                        ? reading.getMeterReadingStatus().getDescription()
                        : "Unknown");

                ViewItem meterReadingFlagItem = new ViewItem(
                    "READING FLAG",
                    reading.getMeterReadingFlag() != null
                        ? reading.getMeterReadingFlag().getDescription()
                        : "Unknown");

                ViewItem meterReadingTypeItem = new ViewItem(
                    "READING TYPE",
                    reading.getReadingType() != null
                        ? reading.getReadingType().getDescription()
                        : "Unknown");

                ViewItem meterReadingReasonCodeItem = new ViewItem(
                    "METER READING REASON CODE",
                    reading.getMeterReadingReasonCode() != null
                        ? reading.getMeterReadingReasonCode().getDescription()
                        : "Unknown");

                ViewItem siteVisitCheckCodeItem = new ViewItem(
                    "SITE VISIT CHECK CODE",
                    reading.getVisitCheckCode() != null
                        ? reading.getVisitCheckCode().getDescription()
                        : "Unknown");

                ViewItem additionalInfoItem = new ViewItem(
                    "ADDITIONAL INFO", reading.getAdditionalInformation(), true);

                // A blank flow name becomes empty text, and binding both visible and managed to
                // non-empty text takes the cell out of the layout.
                flowItem.visibleProperty().bind(flowItem.getValueLabel().textProperty().isNotEmpty());
                flowItem.managedProperty().bind(flowItem.getValueLabel().textProperty().isNotEmpty());

                final MeterRegisterView meterRegisterView = new MeterRegisterView();
                meterRegisterView.setShowMultiplier(false);

                // The display's digit count follows this view's numberOfDigits property, which is
                // widened below to fit the value.
                meterRegisterView.numberOfDigitsProperty().bind(numberOfDigitsProperty());
                meterRegisterView.multiplierProperty().bind(multiplierProperty());

                if (optionalRegisterReading.isPresent()) {

                    long value = (long) optionalRegisterReading.get().getRegisterReading();
                    // The reading is cast to long, dropping any fraction, and the digit count only
                    // grows. With 5 digits set and a value of 123456 it becomes 6, and a later
                    // shorter value keeps 6.
                    setNumberOfDigits(Math.max(getNumberOfDigits(), Long.toString(value).length()));
                    meterRegisterView.setValue(value);

                } else {
                    meterRegisterView.setValue(0L);
                }
                meterRegisterView.setEditable(false);

                manageVisibility(meterReadingStatusItem);
                manageVisibility(meterReadingFlagItem);
                manageVisibility(meterReadingReasonCodeItem);
                manageVisibility(siteVisitCheckCodeItem);
                manageVisibility(additionalInfoItem);

                manageVisibility(createdOnItem);
                manageVisibility(createdByItem);
                manageVisibility(updatedOnItem);
                manageVisibility(updatedByItem);

                // Rows 0 to 3 are always filled, and column index 2 stays empty as the spacer. In
                // row 1 the register view spans columns 0 to 2.
                int row = 0;
                gridPane.add(dateItem, 0, row);
                gridPane.add(flowItem, 1, row);

                gridPane.add(mprnItem, 3, row);
                gridPane.add(readingMethodItem, 4, row);

                row++;
                gridPane.add(meterRegisterView, 0, row);
                gridPane.add(registerMultiplierItem, 3, row);
                gridPane.add(meterReadingTypeItem, 4, row);
                GridPane.setColumnSpan(meterRegisterView, 3);

                row++;
                gridPane.add(imageView, 0, row);

                gridPane.add(createdByItem, 3, row);
                gridPane.add(createdOnItem, 4, row);

                row++;
                gridPane.add(updatedByItem, 3, row);
                gridPane.add(updatedOnItem, 4, row);

                // Optional rows are added only when their field is present, so the row index
                // advances just for those that exist. For example, a reading with a reason code
                // but no reading type puts the reason code on row 4.
                if (reading.getReadingType() != null) {
                    row++;
                    gridPane.add(meterReadingStatusItem, 3, row);
                    gridPane.add(meterReadingFlagItem, 4, row);
                }

                if (reading.getMeterReadingReasonCode() != null) {
                    row++;
                    gridPane.add(meterReadingReasonCodeItem, 3, row);
                    GridPane.setColumnSpan(meterReadingReasonCodeItem, 2);
                }
                if (reading.getVisitCheckCode() != null) {
                    row++;
                    gridPane.add(siteVisitCheckCodeItem, 3, row);
                    GridPane.setColumnSpan(siteVisitCheckCodeItem, 2);
                }

                if (StringUtils.isNotBlank(reading.getAdditionalInformation())) {
                    row++;
                    // A pref width of 0 lets the text take its width from the two 300-pixel
                    // columns it spans, instead of widening the grid to fit its content.
                    additionalInfoItem.setPrefWidth(0);
                    gridPane.add(additionalInfoItem, 3, row);
                    GridPane.setColumnSpan(additionalInfoItem, 2);
                }

            }
        };
        // One listener serves both properties, since the layout needs the item and the register
        // together.
        itemProperty().addListener(invalidationListener);
        meterRegisterProperty().addListener(invalidationListener);
    }

    public boolean isMyWattsReading() {
        return myWattsReading.get();
    }

    public BooleanProperty myWattsReadingProperty() {
        return myWattsReading;
    }

    public void setMyWattsReading(boolean myWattsReading) {
        this.myWattsReading.set(myWattsReading);
    }

    public BiConsumer<TraditionalMeterReading, Boolean> getOnValidate() {
        return onValidate.get();
    }

    public ObjectProperty<BiConsumer<TraditionalMeterReading, Boolean>> onValidateProperty() {
        return onValidate;
    }

    public void setOnValidate(BiConsumer<TraditionalMeterReading, Boolean> onValidate) {
        this.onValidate.set(onValidate);
    }
}
