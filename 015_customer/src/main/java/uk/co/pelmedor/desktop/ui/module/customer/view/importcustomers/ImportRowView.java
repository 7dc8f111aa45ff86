/*
 * Renders one customer-import row as a vertical box: an upper strip of titled segments and a lower
 * error line. The step property drives which segments show. From CONTRACT onward, each later step
 * reveals one more column. OTHER swaps them for the kVA field, and only LIST shows the delete
 * button and edit icons. Setting rowDetail copies its values into the segments. Edits open dialogs
 * through the shell and report the row id and the confirmed value to callbacks set by the owner,
 * so setShell and the edit callbacks must be set before an edit icon is clicked.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.importcustomers;

import com.dlsc.gemsfx.DialogPane;

import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.customer.importer.model.RowDetail;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.DeleteButton;
import uk.co.pelmedor.desktop.crmshell.fields.DoubleNumberTextField;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class ImportRowView extends VBox {

    /**
     * Kept in sync with selected in both directions, so ticking the box and calling setSelected
     * update each other.
     */
    private final CheckBox checkBox;
    private final LabelBox addressBox;
    private final LabelBox mpanBox;
    private final LabelBox contractBox;
    private final LabelBox mandateBox;
    private final LabelBox dateBox;
    private final LabelBox brokerBox;
    private final OtherBox otherBox;

    /**
     * Opens the MPAN and address edit dialogs; editMPAN and editAddress dereference it without a
     * check.
     */
    private CrmShell shell;

    private BiConsumer<UUID, String> onEditMpan;

    private BiConsumer<UUID, SummarizedAddress> onEditAddress;

    /**
     * Receives the row's RowDetail when delete is pressed; while it is null the delete button is
     * disabled.
     */
    private final ObjectProperty<Consumer<RowDetail>> onDelete = new SimpleObjectProperty<>(this, "onDelete");
    private final BooleanProperty selected = new SimpleBooleanProperty(this, "selected");
    public final ObjectProperty<RowDetail> rowDetail = new SimpleObjectProperty<>(this, "rowDetail");
    /**
     * Starts at LIST; every visibility and edit binding in the constructor re-evaluates when this
     * changes.
     */
    public final ObjectProperty<ImportStep> step = new SimpleObjectProperty<>(this, "step", ImportStep.LIST);
    private final StringProperty errorMessage = new SimpleStringProperty(this, "errorMessage");

    public ImportRowView() {
        getStyleClass().add("import-row-view");
        checkBox = new CheckBox();
        checkBox.selectedProperty().bindBidirectional(selectedProperty());
        // Visible and managed are bound together so a hidden check box also gives up its space; it
        // appears only in CONTRACT, MANDATE, DATE and BROKER.
        checkBox.visibleProperty().bind(
                stepProperty().isEqualTo(ImportStep.CONTRACT).or(stepProperty().isEqualTo(ImportStep.MANDATE))
                        .or(stepProperty().isEqualTo(ImportStep.DATE)).or(stepProperty().isEqualTo(ImportStep.BROKER)));
        checkBox.managedProperty().bind(
                stepProperty().isEqualTo(ImportStep.CONTRACT).or(stepProperty().isEqualTo(ImportStep.MANDATE))
                        .or(stepProperty().isEqualTo(ImportStep.DATE)).or(stepProperty().isEqualTo(ImportStep.BROKER)));
        StackPane checkBoxWrapper = new StackPane(checkBox);
        checkBoxWrapper.getStyleClass().add("check-box-wrapper");

        addressBox = new LabelBox("ADDRESS");
        addressBox.getStyleClass().addAll("address-box", "first");
        // Yields an edit action only in LIST; in any other step the binding gives null, which
        // makes the LabelBox drop its edit icon.
        addressBox.onEditProperty().bind(Bindings.createObjectBinding(() -> {
            if (getStep().equals(ImportStep.LIST)) {
                return this::editAddress;
            }
            return null;
        }, stepProperty()));

        mpanBox = new LabelBox("MPRN");
        mpanBox.getStyleClass().add("mpan-box");
        mpanBox.onEditProperty().bind(Bindings.createObjectBinding(() -> {
            if (getStep().equals(ImportStep.LIST)) {
                return this::editMPAN;
            }
            return null;
        }, stepProperty()));

        contractBox = new LabelBox("CONTRACT");
        contractBox.getStyleClass().add("contract-box");
        // Contract shows from CONTRACT onward. In DATE, for example, the contract, mandate and
        // date columns all show, while broker stays hidden until BROKER.
        contractBox.visibleProperty().bind(
                stepProperty().isEqualTo(ImportStep.CONTRACT).or(stepProperty().isEqualTo(ImportStep.MANDATE))
                        .or(stepProperty().isEqualTo(ImportStep.DATE)).or(stepProperty().isEqualTo(ImportStep.BROKER)));
        contractBox.managedProperty().bind(
                stepProperty().isEqualTo(ImportStep.CONTRACT).or(stepProperty().isEqualTo(ImportStep.MANDATE))
                        .or(stepProperty().isEqualTo(ImportStep.DATE)).or(stepProperty().isEqualTo(ImportStep.BROKER)));

        mandateBox = new LabelBox("MANDATE");
        mandateBox.getStyleClass().add("mandate-box");
        mandateBox.visibleProperty().bind(
                stepProperty().isEqualTo(ImportStep.MANDATE).or(stepProperty().isEqualTo(ImportStep.DATE))
                        .or(stepProperty().isEqualTo(ImportStep.BROKER)));
        mandateBox.managedProperty().bind(
                stepProperty().isEqualTo(ImportStep.MANDATE).or(stepProperty().isEqualTo(ImportStep.DATE))
                        .or(stepProperty().isEqualTo(ImportStep.BROKER)));

        dateBox = new LabelBox("DATE");
        dateBox.getStyleClass().add("date-box");
        dateBox.visibleProperty()
                .bind(stepProperty().isEqualTo(ImportStep.DATE).or(stepProperty().isEqualTo(ImportStep.BROKER)));
        dateBox.managedProperty()
                .bind(stepProperty().isEqualTo(ImportStep.DATE).or(stepProperty().isEqualTo(ImportStep.BROKER)));

        brokerBox = new LabelBox("BROKER");
        brokerBox.getStyleClass().add("broker-box");
        brokerBox.visibleProperty().bind(stepProperty().isEqualTo(ImportStep.BROKER));
        brokerBox.managedProperty().bind(stepProperty().isEqualTo(ImportStep.BROKER));

        otherBox = new OtherBox();
        otherBox.getStyleClass().add("other-box");
        // The kVA box replaces the label columns in OTHER and grows to take the free width, which
        // is why the spacer below is hidden in that step.
        otherBox.visibleProperty().bind(stepProperty().isEqualTo(ImportStep.OTHER));
        otherBox.managedProperty().bind(stepProperty().isEqualTo(ImportStep.OTHER));
        HBox.setHgrow(otherBox, Priority.ALWAYS);

        // NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE value, so the row never stretches taller
        // than its preferred height.
        setMaxHeight(Double.NEGATIVE_INFINITY);

        var deleteButton = new DeleteButton();
        deleteButton.setOnAction(evt -> deleteRow());
        var deleteButtonWrapper = new StackPane(deleteButton);
        deleteButtonWrapper.getStyleClass().add("button-wrapper");
        deleteButtonWrapper.visibleProperty().bind(this.stepProperty().isEqualTo(ImportStep.LIST));
        deleteButtonWrapper.managedProperty().bind(this.stepProperty().isEqualTo(ImportStep.LIST));
        // Because the button is disabled when no consumer is set, deleteRow only runs while
        // getOnDelete() returns a value.
        deleteButtonWrapper.disableProperty().bind(this.onDeleteProperty().isNull());

        Region spacer = new Region();
        spacer.visibleProperty().bind(stepProperty().isNotEqualTo(ImportStep.OTHER));
        spacer.managedProperty().bind(stepProperty().isNotEqualTo(ImportStep.OTHER));
        HBox.setHgrow(spacer, Priority.ALWAYS);
        var upperBox = new HBox();
        upperBox.getStyleClass().add("upper-box");
        upperBox.getChildren().addAll(checkBoxWrapper, addressBox, mpanBox, contractBox, mandateBox, dateBox, brokerBox, otherBox, spacer,
                deleteButtonWrapper);

        var lowerBox = new HBox();
        lowerBox.getStyleClass().add("lower-box");
        // The lower line shows only when the message has text; null and "" both count as empty and
        // hide it.
        lowerBox.visibleProperty().bind(errorMessageProperty().isNotEmpty());
        lowerBox.managedProperty().bind(errorMessageProperty().isNotEmpty());

        var errorMessageLabel = new Label();
        errorMessageLabel.setMaxWidth(Double.MAX_VALUE);
        errorMessageLabel.textProperty().bind(errorMessageProperty());
        lowerBox.getChildren().add(errorMessageLabel);

        getChildren().setAll(upperBox, lowerBox);

        // Fires only when a different RowDetail instance is set. Setting the same object again
        // does not refresh the fields, so changed values need a new instance.
        rowDetailProperty().addListener(it -> updateFields());
    }

    public void setShell(CrmShell shell) {
        this.shell = shell;
    }

    /**
     * Called with the row's id and the MPAN confirmed in the edit dialog.
     */
    public void setOnEditMpan(BiConsumer<UUID, String> onEditMpan) {
        this.onEditMpan = onEditMpan;
    }

    /**
     * Called with the row's id and the address confirmed in the edit dialog.
     */
    public void setOnEditAddress(BiConsumer<UUID, SummarizedAddress> onEditAddress) {
        this.onEditAddress = onEditAddress;
    }

    /**
     * Captures the row id before opening the dialog, so the callback gets the id of the row shown
     * at that moment. The dialog starts with the current MPAN, and only an OK close forwards the
     * entered value.
     */
    private void editMPAN() {
        UUID rowId = getRowDetail().customerImportId();
        DialogPane.Dialog<String> dialog = shell.showTextInput("Edit Row MPAN", getRowDetail().mpan(), false);
        dialog.setOnClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                onEditMpan.accept(rowId, dialog.getValue());
            }
        });
    }

    /**
     * The dialog's starting value is a new SummarizedAddress holding only the row's address string
     * as its summary line. Only OK hands the edited address to onEditAddress.
     */
    private void editAddress() {
        var summarizedAddress = new SummarizedAddress();
        summarizedAddress.setSummaryline(getRowDetail().address());
        UUID rowId = getRowDetail().customerImportId();
        DialogPane.Dialog<SummarizedAddress> dialog = shell.showAddressDialog("Edit Row Address", summarizedAddress);
        dialog.setOnClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                onEditAddress.accept(rowId, dialog.getValue());
            }
        });
    }

    /**
     * Blank text fields display "-" through setTextSafe. A missing contract start date also shows
     * "-"; otherwise the date goes through the short date formatter.
     */
    private void updateFields() {
        var rowDetail = getRowDetail();

        addressBox.setTextSafe(rowDetail.address());
        mpanBox.setTextSafe(rowDetail.mpan());
        contractBox.setTextSafe(rowDetail.contractName());
        brokerBox.setTextSafe(rowDetail.brokerName());
        mandateBox.setTextSafe(rowDetail.mandateName());
        // The kVA value reaches the number field through the box's bidirectional binding; nothing
        // in this class copies user edits back into the RowDetail.
        otherBox.setValue(rowDetail.kva());
        var startDate = rowDetail.contractStartDate();
        if (startDate != null) {
            this.dateBox.setText(DateTimeFormatters.Date.SHORT_FORMATTER.format(startDate));
        } else {
            this.dateBox.setText("-");
        }
    }

    /**
     * Hands the whole RowDetail, not just its id, to the delete consumer.
     */
    private void deleteRow() {
        getOnDelete().accept(getRowDetail());
    }

    public Consumer<RowDetail> getOnDelete() {
        return onDelete.get();
    }

    public ObjectProperty<Consumer<RowDetail>> onDeleteProperty() {
        return onDelete;
    }

    public void setOnDelete(Consumer<RowDetail> onDelete) {
        this.onDelete.set(onDelete);
    }

    public boolean isSelected() {
        return selected.get();
    }

    public BooleanProperty selectedProperty() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected.set(selected);
    }

    public RowDetail getRowDetail() {
        return rowDetail.get();
    }

    public ObjectProperty<RowDetail> rowDetailProperty() {
        return rowDetail;
    }

    public void setRowDetail(RowDetail rowDetail) {
        this.rowDetail.set(rowDetail);
    }

    public final ImportStep getStep() {
        return step.get();
    }

    public final ObjectProperty<ImportStep> stepProperty() {
        return step;
    }

    public final void setStep(ImportStep step) {
        this.step.set(step);
    }

    public String getErrorMessage() {
        return errorMessage.get();
    }

    public StringProperty errorMessageProperty() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage.set(errorMessage);
    }

    /**
     * Base segment with a styled title label; subclasses append their own value controls below or
     * beside it.
     */
    public class Box extends VBox {

        public Box(String title) {
            getStyleClass().add("segment-box");
            var titleLabel = new Label(title);
            titleLabel.getStyleClass().add("field-title");
            getChildren().add(titleLabel);
        }

    }

    /**
     * A titled, wrapping text value with an optional edit icon; its text and onEdit are plain
     * properties that the row sets or binds.
     */
    public class LabelBox extends Box {

        public LabelBox(String title) {
            super(title);
            getStyleClass().add("label-box");

            var valueLabel = new Label();
            valueLabel.setWrapText(true);
            valueLabel.getStyleClass().add("field-value");
            // The label only mirrors text, so callers set values through setText or setTextSafe.
            valueLabel.textProperty().bind(textProperty());
            // The edit icon appears whenever an edit action is set, rendered to the right of the
            // text; a click on it runs the action.
            valueLabel.graphicProperty().bind(Bindings.createObjectBinding(() -> {
                Runnable onEdit = getOnEdit();
                if (onEdit == null) {
                    return null;
                }
                FontIcon editIcon = new FontIcon(CrmIcon.EDIT);
                editIcon.setOnMouseClicked(evt -> onEdit.run());
                return editIcon;
            }, onEdit));
            valueLabel.setContentDisplay(ContentDisplay.RIGHT);

            // The tooltip mirrors the label text, so a wrapped or clipped value can still be read
            // in full.
            var tooltip = new Tooltip();
            tooltip.textProperty().bind(valueLabel.textProperty());
            valueLabel.setTooltip(tooltip);

            getChildren().add(valueLabel);
        }

        private final ObjectProperty<Runnable> onEdit = new SimpleObjectProperty<>(this, "onEdit");

        public Runnable getOnEdit() {
            return onEdit.get();
        }

        public ObjectProperty<Runnable> onEditProperty() {
            return onEdit;
        }

        public void setOnEdit(Runnable onEdit) {
            this.onEdit.set(onEdit);
        }

        private final StringProperty text = new SimpleStringProperty(this, "text");

        public String getText() {
            return text.get();
        }

        public StringProperty textProperty() {
            return text;
        }

        public void setText(String text) {
            this.text.set(text);
        }

        /**
         * Null, empty and whitespace-only input all become "-". For example, "  " shows "-", while
         * "12 High St" shows as given.
         */
        public void setTextSafe(String text) {
            if (StringUtils.isBlank(text)) {
                setText("-");
            } else {
                setText(text);
            }
        }
    }

    /**
     * Pairs a fixed kVA caption with a number field whose value is bound both ways to this box's
     * value property.
     */
    public class OtherBox extends HBox {

        public OtherBox() {
            getStyleClass().addAll("segment-box", "kva-box");
            var label = new Label("kVA");
            // USE_PREF_SIZE as minimum keeps the caption from shrinking below its text when the
            // number field grows.
            label.setMinWidth(Double.NEGATIVE_INFINITY);
            label.getStyleClass().add("kva-label");
            var numberField = new DoubleNumberTextField();
            numberField.valueProperty().bindBidirectional(this.valueProperty());
            HBox.setHgrow(numberField, Priority.ALWAYS);
            getChildren().setAll(label, numberField);
        }

        private final ObjectProperty<Double> value = new SimpleObjectProperty<>(this, "value");

        public Double getValue() {
            return value.get();
        }

        public ObjectProperty<Double> valueProperty() {
            return value;
        }

        public void setValue(Double value) {
            this.value.set(value);
        }
    }

}
