/*
 * Builds a dispute form for an electricity meter reading: a title row, one RegisterView per meter
 * register, and a section for the previous supplier and a free-text comment. A meter with exactly
 * one register shows its RegisterView directly; otherwise each register gets its own tab. Each
 * RegisterView shows the disputed values read-only and binds editable controls to its own
 * properties for the proposed reading, multiplier, status and rejection code. The comment and
 * supplier are checked by a shared Validator, whose messages appear in a label at the bottom.
 * Nothing is written back to the disputed reading until commitProposedValues copies each
 * register's proposed values into its matching RegisterReading.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import com.dlsc.gemsfx.util.IntegerRange;
import com.dlsc.gemsfx.util.SimpleStringConverter;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import net.synedra.validatorfx.Validator;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.meter.data.common.MeterRegister;
import uk.co.pelmedor.crm.user.management.service.model.CosReadingRejectionCode;
import uk.co.pelmedor.crm.user.management.service.model.EnergySupplier;
import uk.co.pelmedor.crm.user.management.service.model.ProposedMeterReadingStatus;
import uk.co.pelmedor.crm.user.management.service.model.ReadingType;
import uk.co.pelmedor.crm.user.management.service.model.RegisterReading;
import uk.co.pelmedor.crm.user.management.service.model.TraditionalMeterReading;
import uk.co.pelmedor.desktop.crmshell.DFlowMessageArea;
import uk.co.pelmedor.desktop.crmshell.view.MeterRegisterView;
import uk.co.pelmedor.desktop.shell.controls.Tab;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.shell.panes.SectionPaneWithTabs;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class DisputeElectricityMeterReadingView extends VBox {
    private final SectionPaneWithTabs sectionPaneWithTabs;
    private final TraditionalMeterReading disputedReading;
    private final List<EnergySupplier> energySuppliers;
    /**
     * Holds every RegisterView, whether shown directly or inside a tab, so commitProposedValues
     * can reach all of them without walking the layout.
     */
    private final List<RegisterView> registerViews = new ArrayList<>();
    /**
     * Holds the comment and supplier checks added in createAdditionalInformationBox; it is exposed
     * through getValidator so a caller can read the validation state before committing.
     */
    private final Validator validator = new Validator();

    public DisputeElectricityMeterReadingView(TraditionalMeterReading disputedReading,
                                              ElectricityMeter meter,
                                              List<EnergySupplier> energySuppliers) {
        this.disputedReading = Objects.requireNonNull(disputedReading);
        this.energySuppliers = Objects.requireNonNull(energySuppliers);
        // The meter is checked but not stored; it is only read here to build one view per
        // register.
        Objects.requireNonNull(meter, "meter can not be null");

        getStyleClass().add("dispute-electricity-meter-reading-view");

        this.sectionPaneWithTabs = new SectionPaneWithTabs();

        getChildren().add(createTitleBox());

        // Exactly one register skips the tab pane. A meter with no registers goes to the else
        // branch, so an empty tab pane is added and registerViews stays empty.
        if (meter.getMeterRegisters().size() == 1) {
            RegisterView registerView = new RegisterView(disputedReading, meter.getMeterRegisters().getFirst());
            this.registerViews.add(registerView);
            getChildren().add(registerView);
        } else {
            meter.getMeterRegisters().forEach(register -> {
                RegisterView registerView = new RegisterView(disputedReading, register);
                this.registerViews.add(registerView);
                // Tabs are added in the order the meter lists its registers, and each tab is
                // titled with that register's id.
                Tab tab = new Tab("Register " + register.getRegisterId());
                tab.setContent(registerView);
                this.sectionPaneWithTabs.getTabs().add(tab);
            });
            getChildren().add(this.sectionPaneWithTabs);
        }

        getChildren().add(createAdditionalInformationBox());
        Label errorLabel = new Label();
        errorLabel.setMaxWidth(Double.MAX_VALUE);
        errorLabel.getStyleClass().add("error-label");
        // The label shows the validator's combined messages and is visible only while there is at
        // least one error or warning.
        errorLabel.textProperty().bind(validator.createStringBinding());
        errorLabel.visibleProperty().bind(
                validator.containsErrorsProperty()
                        .or(validator.containsWarningsProperty()));
        getChildren().add(errorLabel);
    }

    private Node createTitleBox() {
        FontIcon icon = new FontIcon(CrmIcon.MODULE_METER_MANAGEMENT);
        icon.setIconSize(24);

        Label titleLabel = new Label("MPAN");
        titleLabel.getStyleClass().add("title-label");

        Label mpanLabel = new Label();
        mpanLabel.setText(disputedReading.getMprn());
        mpanLabel.getStyleClass().add("mpan-label");

        HBox titleBox = new HBox(icon, titleLabel, mpanLabel);
        titleBox.getStyleClass().add("title-box");

        return titleBox;
    }

    public Validator getValidator() {
        return validator;
    }

    /**
     * A non-static inner class, so it can fall back to the outer disputedReading for the date and
     * type when the register's own reading lacks them.
     */
    class RegisterView extends VBox {
        /**
         * Stays null when the disputed reading has no RegisterReading whose id matches this
         * register; the view then shows defaults, and commitProposedValues does nothing.
         */
        private RegisterReading registerReading;
        private final MeterRegister register;
        public RegisterView(TraditionalMeterReading reading, MeterRegister register) {
            getStyleClass().add("register-view");

            this.register = register;

            // The digit count is never below 5. A 4-digit register is shown with 5 digits and a
            // 6-digit register with 6; both editors follow this property.
            setNumberOfDigits(Math.max(5, register.getNumberOfRegisterDigits()));

            List<RegisterReading> registerReadings = reading.getRegisterReadings();

            if (registerReadings != null) {
                // Takes the first RegisterReading whose register id equals this register's id; any
                // later duplicates are ignored.
                Optional<RegisterReading> readingOptional = registerReadings.stream().filter(r -> r.getRegisterId().equals(register.getRegisterId())).findFirst();
                if (readingOptional.isPresent()) {
                    this.registerReading = readingOptional.get();
                    // The cast to long drops any fractional part before the value reaches the
                    // read-only register display.
                    setOldReading((long) this.registerReading.getRegisterReading());
                    String registerMultiplier = this.registerReading.getRegisterMultiplier();
                    if (StringUtils.isNotBlank(registerMultiplier)) {
                        // A multiplier such as "10" becomes 10; text that Integer.parseInt
                        // rejects, such as "2.5", leaves 0, which is the same result as a blank
                        // value.
                        int oldMultiplier = 0;
                        try {
                            oldMultiplier = Integer.parseInt(registerMultiplier);
                        } catch (NumberFormatException e) {
                        }
                        setOldMultiplier(oldMultiplier);
                    } else {
                        setOldMultiplier(0);
                    }

                    // The proposed multiplier starts equal to the old one. When no matching
                    // reading is found, this line is skipped, so the old multiplier stays 0 and
                    // the proposed one keeps its default of 1.
                    setProposedMultiplier(getOldMultiplier());
                }
            }

            // The current reading section is placed above the section for the new reading.
            getChildren().add(createDisputedReadingBox());
            getChildren().add(createProposedReadingBox());

        }

        public void commitProposedValues() {
            // A register that the reading has no RegisterReading for has nothing to take them.
            if (this.registerReading == null) {
                return;
            }
            // The proposed reading starts at 0L rather than a copy of the old reading, so an
            // untouched editor commits 0.
            this.registerReading.setProposedRegisterReading(getProposedReading().longValue());
            this.registerReading.setProposedMeterReadingStatus(getProposedMeterReadingStatus());
            this.registerReading.setProposedRegisterReadingMultiplier(getProposedMultiplier());
            // The rejection code has no default, so it is committed as null unless the user picks
            // one.
            this.registerReading.setChangeOfSupplierReadingRejectionCode(getCosReadingRejectionCode());
        }

        /**
         * Builds the read-only "Current Reading" section: date, type and a non-editable register
         * display bound to the old reading and multiplier.
         */
        private Node createDisputedReadingBox() {
            Label dateTitleLabel = new Label("Date");
            dateTitleLabel.getStyleClass().add("field-title");
            dateTitleLabel.setMinWidth(Region.USE_PREF_SIZE);

            Label dateValueLabel = new Label();
            dateValueLabel.getStyleClass().add("field-value");
            dateValueLabel.setMinWidth(Region.USE_PREF_SIZE);

            // Precedence is the register's own date, then the date of the whole disputed reading,
            // then "---" if both are null. Only the date part is formatted.
            ZonedDateTime readingDateTime = registerReading != null ? registerReading.getReadingDateTime() : null;
            if (readingDateTime == null) {
                // take global value for reading date
                readingDateTime = disputedReading.getReadingDateAndTime();
            }

            if (readingDateTime != null) {
                dateValueLabel.setText(DateTimeFormatters.Date.SHORT_FORMATTER.format(readingDateTime.toLocalDate()));
            } else {
                dateValueLabel.setText("---");
            }

            VBox dateBox = new VBox(dateTitleLabel, dateValueLabel);
            dateBox.getStyleClass().add("field-box");

            Label typeTitleLabel = new Label("Type");
            typeTitleLabel.setMinWidth(Region.USE_PREF_SIZE);
            typeTitleLabel.getStyleClass().add("field-title");

            Label typeValueLabel = new Label();
            typeValueLabel.getStyleClass().add("field-value");

            // The type follows the same precedence as the date: the register's own type first,
            // then the type of the whole disputed reading.
            ReadingType readingType = registerReading != null ? registerReading.getReadingType() : null;
            if (readingType == null) {
                // take global value for reading type
                readingType = disputedReading.getReadingType();
            }

            typeValueLabel.setText(readingType.getDescription());

            VBox typeBox = new VBox(typeTitleLabel, typeValueLabel);
            typeBox.getStyleClass().add("field-box");

            MeterRegisterView registerView = new MeterRegisterView();
            // This binding is bidirectional, unlike the one-way binding in the proposed section,
            // so a digit count set by this display is written back to the shared property.
            registerView.numberOfDigitsProperty().bindBidirectional(numberOfDigitsProperty());
            registerView.setEditable(false);
            registerView.setHorizontalLayout(true);
            registerView.setMeterRegister(register);
            // The value and multiplier are bound both ways, but setEditable(false) above keeps the
            // user from changing them here.
            registerView.valueProperty().bindBidirectional(oldReadingProperty());
            registerView.multiplierProperty().bindBidirectional(oldMultiplierProperty());

            HBox hBox = new HBox(dateBox, typeBox, registerView);
            hBox.getStyleClass().add("inner-box");
            hBox.setAlignment(Pos.CENTER_LEFT);
            HBox.setHgrow(dateBox, Priority.ALWAYS);
            HBox.setHgrow(typeBox, Priority.ALWAYS);
            HBox.setHgrow(registerView, Priority.ALWAYS);

            SectionPane sectionPane = new SectionPane(hBox);
            sectionPane.getStyleClass().add("disputed-reading-section-pane");
            sectionPane.setTitle("Current Reading");

            return sectionPane;
        }

        /**
         * Builds the editable "New Opening Reading" section. Each control is bound to one
         * RegisterView property, which is what commitProposedValues later reads.
         */
        private Node createProposedReadingBox() {
            Label typeLabel = new Label("Type");
            typeLabel.setMinWidth(Region.USE_PREF_SIZE);
            typeLabel.getStyleClass().add("title-label");

            ComboBox<ProposedMeterReadingStatus> typeBox = new ComboBox<>();
            // A null status is displayed as "---".
            typeBox.setConverter(new SimpleStringConverter<>(ProposedMeterReadingStatus::getDescription, "---"));
            typeBox.setMaxWidth(Double.MAX_VALUE);
            typeBox.getItems().setAll(ProposedMeterReadingStatus.values());
            typeBox.valueProperty().bindBidirectional(proposedMeterReadingStatusProperty());
            // The value is set after the binding, so the property also receives P. Every
            // register's status therefore starts as P unless the user changes it.
            typeBox.setValue(ProposedMeterReadingStatus.P);

            Label cosReadingRejectionCodeLabel = new Label("COS Reading Rejection Code");
            cosReadingRejectionCodeLabel.setMinWidth(Region.USE_PREF_SIZE);
            cosReadingRejectionCodeLabel.getStyleClass().add("title-label");

            ComboBox<CosReadingRejectionCode> cosReadingRejectionCodeComboBox = new ComboBox<>();
            cosReadingRejectionCodeComboBox.setMaxWidth(Double.MAX_VALUE);
            cosReadingRejectionCodeComboBox.setItems(
                    FXCollections.observableArrayList(CosReadingRejectionCode.values()));
            cosReadingRejectionCodeComboBox.valueProperty().bindBidirectional(cosReadingRejectionCodeProperty());
            // A null rejection code is displayed as an empty string.
            cosReadingRejectionCodeComboBox.setConverter(new SimpleStringConverter<>(CosReadingRejectionCode::getDescription, ""));

            Label readingLabel = new Label("Enter Reading");
            readingLabel.setMinWidth(Region.USE_PREF_SIZE);
            readingLabel.getStyleClass().add("title-label");

            MeterRegisterView registerView = new MeterRegisterView();
            registerView.setHorizontalLayout(true);
            // A one-way binding, so this editor always uses the digit count worked out in the
            // constructor.
            registerView.numberOfDigitsProperty().bind(numberOfDigitsProperty());
            registerView.valueProperty().bindBidirectional(proposedReadingProperty());
            registerView.multiplierProperty().bindBidirectional(proposedMultiplierProperty());

            GridPane gridPane = new GridPane();
            gridPane.getStyleClass().add("grid-pane");
            gridPane.add(typeLabel, 0, 0);
            gridPane.add(typeBox, 1, 0);
            gridPane.add(readingLabel, 0, 1);
            gridPane.add(registerView, 1, 1);
            gridPane.add(cosReadingRejectionCodeLabel, 0, 2);
            gridPane.add(cosReadingRejectionCodeComboBox, 1, 2);
            GridPane.setHgrow(typeBox, Priority.ALWAYS);
            GridPane.setHgrow(registerView, Priority.ALWAYS);

            SectionPane sectionPane = new SectionPane(gridPane);
            sectionPane.getStyleClass().add("new-reading-section-pane");
            sectionPane.setTitle("New Opening Reading");

            return sectionPane;
        }

        /**
         * The default of 1 applies only when the register has no matching RegisterReading;
         * otherwise the constructor overwrites it.
         */
        private final IntegerProperty proposedMultiplier = new SimpleIntegerProperty(this, "proposedMultiplier", 1);

        public int getProposedMultiplier() {
            return proposedMultiplier.get();
        }

        public IntegerProperty proposedMultiplierProperty() {
            return proposedMultiplier;
        }

        public void setProposedMultiplier(int proposedMultiplier) {
            this.proposedMultiplier.set(proposedMultiplier);
        }

        /**
         * The default of 5 is always replaced in the constructor by max(5, the register's digit
         * count).
         */
        private final IntegerProperty numberOfDigits = new SimpleIntegerProperty(this, "numberOfDigits", 5);

        public int getNumberOfDigits() {
            return numberOfDigits.get();
        }

        public IntegerProperty numberOfDigitsProperty() {
            return numberOfDigits;
        }

        public void setNumberOfDigits(int numberOfDigits) {
            this.numberOfDigits.set(numberOfDigits);
        }

        private final ObjectProperty<ProposedMeterReadingStatus> proposedMeterReadingStatus = new SimpleObjectProperty<>(this, "proposedMeterReadingStatus");

        public ProposedMeterReadingStatus getProposedMeterReadingStatus() {
            return proposedMeterReadingStatus.get();
        }

        public ObjectProperty<ProposedMeterReadingStatus> proposedMeterReadingStatusProperty() {
            return proposedMeterReadingStatus;
        }

        public void setProposedMeterReadingStatus(ProposedMeterReadingStatus status) {
            this.proposedMeterReadingStatus.set(status);
        }

        /**
         * Uses the IntegerProperty default of 0, which is what the read-only display shows when no
         * matching reading exists.
         */
        private final IntegerProperty oldMultiplier = new SimpleIntegerProperty(this, "oldMultiplier");

        public int getOldMultiplier() {
            return oldMultiplier.get();
        }

        public IntegerProperty oldMultiplierProperty() {
            return oldMultiplier;
        }

        public void setOldMultiplier(int oldMultiplier) {
            this.oldMultiplier.set(oldMultiplier);
        }

        /**
         * Starts at 0L and keeps that value when the register has no matching RegisterReading.
         */
        private final ObjectProperty<Long> oldReading = new SimpleObjectProperty<>(this, "oldReading", 0L);

        public Long getOldReading() {
            return oldReading.get();
        }

        public ObjectProperty<Long> oldReadingProperty() {
            return oldReading;
        }

        public void setOldReading(Long oldReading) {
            this.oldReading.set(oldReading);
        }

        private final ObjectProperty<Long> proposedReading = new SimpleObjectProperty<>(this, "proposedReading", 0L);

        public Long getProposedReading() {
            return proposedReading.get();
        }

        public ObjectProperty<Long> proposedReadingProperty() {
            return proposedReading;
        }

        public void setProposedReading(Long proposedReading) {
            System.out.println("proposed reading: " + proposedReading);
            this.proposedReading.set(proposedReading);
        }

        private final ObjectProperty<CosReadingRejectionCode> cosReadingRejectionCode = new SimpleObjectProperty<>(this, "cosReadingRejectionCode");

        public ObjectProperty<CosReadingRejectionCode> cosReadingRejectionCodeProperty() {
            return cosReadingRejectionCode;
        }

        public CosReadingRejectionCode getCosReadingRejectionCode() {
            return cosReadingRejectionCode.get();
        }

        public void setCosReadingRejectionCode(CosReadingRejectionCode rcc) {
            this.cosReadingRejectionCode.set(rcc);
        }

    }

    /**
     * Bound both ways to the supplier combo box. It is only read through getSupplier and is not
     * written anywhere by commitProposedValues.
     */
    private final ObjectProperty<EnergySupplier> supplier = new SimpleObjectProperty<>(this, "supplier");

    private Node createAdditionalInformationBox() {
        // The suppliers are copied into a new observable list and sorted by name for display;
        // later changes to the list passed to the constructor are not shown.
        SortedList<EnergySupplier> sortedSuppliers = new SortedList<>(FXCollections.observableArrayList(energySuppliers));
        sortedSuppliers.setComparator(Comparator.comparing(EnergySupplier::getName));


        ComboBox<EnergySupplier> energySupplierComboBox = new ComboBox<>();
        energySupplierComboBox.setItems(sortedSuppliers);
        energySupplierComboBox.valueProperty().bindBidirectional(supplierProperty());
        // Each supplier is shown as "name (mpid)", and null is shown as empty text.
        energySupplierComboBox.setConverter(new SimpleStringConverter<>(s -> s.getName() + " (" + s.getMpid() +")", ""));
        // Selects the first supplier in name order, and the binding passes it to supplier. With an
        // empty list there is nothing to select, so supplier stays null and the supplier check
        // reports an error.
        energySupplierComboBox.getSelectionModel().select(0);
        energySupplierComboBox.setMaxWidth(Double.MAX_VALUE);

        DFlowMessageArea commentArea = new DFlowMessageArea();
        commentArea.setPromptText("Provide two previous readings with reading dates.");
        commentArea.setPrefHeight(160);
        // The comment text and additionalInformation are kept in step both ways, so
        // getAdditionalInformation returns what the user typed.
        commentArea.textProperty().bindBidirectional(additionalInformationProperty());

        // Runs whenever the comment text changes and marks the comment area with any error it
        // finds.
        validator.createCheck()
                .dependsOn("comment", commentArea.textProperty())
                .decorates(commentArea)
                .immediateClear()
                .withMethod(ctx -> {
                    CharSequence comment = ctx.get("comment");

                    // A blank comment fails at once, so the length rule is only applied to
                    // non-blank text.
                    if (StringUtils.isBlank(comment)) {
                        ctx.error("Comment can not be empty. Provide two previous readings with dates.");
                    } else {
                        IntegerRange limit = commentArea.getCharacterRangeLimit();
                        // With no range limit only the blank rule applies. With a limit whose
                        // maximum is 500, a 501-character comment fails and a 500-character
                        // comment passes.
                        if (limit != null && comment.length() > limit.getMax()) {
                            ctx.error("Comments can't exceed " + limit.getMax() + " characters.");
                        }
                    }
                });

        // Fails whenever supplier is null, for example after the selection is cleared or when the
        // supplier list was empty.
        validator.createCheck()
                .dependsOn("supplier", supplierProperty())
                .decorates(energySupplierComboBox)
                .immediateClear()
                .withMethod(ctx -> {
                    Object supplier = ctx.get("supplier");

                    if (Objects.isNull(supplier)) {
                        ctx.error("A previous supplier has to be selected.");
                    }
                });

        SectionPane sectionPane = new SectionPane();

        Label supplierCheckBox = new Label("Previous Supplier");
        Label commentLabel = new Label("Comment");


        // The label column takes 30% of the width and the field column takes the remaining 70%.
        ColumnConstraints column1 = new ColumnConstraints();
        column1.setPercentWidth(30);
        ColumnConstraints column2 = new ColumnConstraints();
        column2.setPercentWidth(70);

        GridPane gridPane = new GridPane();
        gridPane.getColumnConstraints().addAll(column1, column2);
        gridPane.getStyleClass().add("grid-pane");
        gridPane.add(supplierCheckBox, 0, 0);
        gridPane.add(energySupplierComboBox, 1, 0);
        gridPane.add(commentLabel, 0, 1);
        gridPane.add(commentArea, 1, 1);

        // Together with the 70% column, these settings let the combo box and comment area stretch
        // across their whole column.
        GridPane.setHgrow(energySupplierComboBox, Priority.ALWAYS);
        GridPane.setHgrow(commentArea, Priority.ALWAYS);
        GridPane.setFillWidth(energySupplierComboBox, true);
        GridPane.setFillWidth(commentArea, true);

        sectionPane.getNodes().add(gridPane);

        return sectionPane;
    }

    public EnergySupplier getSupplier() {
        return supplier.get();
    }

    public ObjectProperty<EnergySupplier> supplierProperty() {
        return supplier;
    }

    public void setSupplier(EnergySupplier supplier) {
        this.supplier.set(supplier);
    }

    /**
     * Copies every register's proposed values into the disputed reading's RegisterReading objects.
     * It does not check the validator, so values are copied whatever the validation state;
     * supplier and comment are read separately through their getters.
     */
    public void commitProposedValues() {
        registerViews.forEach(RegisterView::commitProposedValues);
    }

    /**
     * Holds the comment text; commitProposedValues does not write it into the disputed reading.
     */
    private final StringProperty additionalInformation = new SimpleStringProperty(this, "additionalInformation");

    public String getAdditionalInformation() {
        return additionalInformation.get();
    }

    public StringProperty additionalInformationProperty() {
        return additionalInformation;
    }

    public void setAdditionalInformation(String additionalInformation) {
        this.additionalInformation.set(additionalInformation);
    }

}
