/*
 * Base view for one meter reading of type T. Setting the meter register derives the digit count
 * and an integer multiplier from it. Callback properties hold the actions the owner supplies, and
 * the constructor builds edit, dispute and opening-read menu entries that call them with the
 * current item. Each entry shows only while its callback is set and the item's first-read state
 * fits. ViewItem is a stacked title/value label pair, and manageVisibility can tie one to the
 * expanded state.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import java.util.function.Consumer;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.meter.data.common.MeterRegister;
import uk.co.pelmedor.crm.user.management.service.model.MeterReading;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

/**
 * T fixes the reading type handed to every callback, and Status is the second type argument given
 * to AdvancedItemView.
 */
public abstract class MeterReadingItemViewBase<T extends MeterReading<?>> extends AdvancedItemView<T, Status> {

    private final ObjectProperty<MeterRegister> meterRegister =
            new SimpleObjectProperty<>(this, "meterRegister");

    /**
     * Kept as a wrapper so multiplierProperty can hand out a read-only view, while this class and
     * setMultiplier can still write it.
     */
    private final ReadOnlyIntegerWrapper multiplier =
            new ReadOnlyIntegerWrapper(this, "multiplier");

    /**
     * Stays 0 until the register first changes, then takes the register's digit count, or 5 when
     * the register is cleared.
     */
    private final IntegerProperty numberOfDigits =
            new SimpleIntegerProperty(this, "numberOfDigits");

    /**
     * A null callback means the action is not offered; for the menu-backed callbacks the
     * constructor binds each entry's visibility to it.
     */
    private final ObjectProperty<Consumer<T>> onHide =
            new SimpleObjectProperty(this, "onHide");

    private final ObjectProperty<Consumer<T>> onUnHide =
            new SimpleObjectProperty(this, "onUnhide");

    private final ObjectProperty<Consumer<T>> onDispute =
            new SimpleObjectProperty(this, "onDispute");

    private final ObjectProperty<Consumer<T>> onEdit =
            new SimpleObjectProperty(this, "onEdit");

    private final ObjectProperty<Consumer<T>> onMarkAsOpeningRead =
            new SimpleObjectProperty(this, "onMarkAsOpeningRead");

    private final ObjectProperty<Consumer<T>> onUnmarkAsOpeningRead =
            new SimpleObjectProperty(this, "onUnmarkAsOpeningRead");

    /**
     * Binding managed as well as visible means a collapsed item takes no layout space; once bound,
     * calling setVisible or setManaged on the item throws.
     */
    protected void manageVisibility(ViewItem item) {
        item.visibleProperty().bind(expandedProperty());
        item.managedProperty().bind(expandedProperty());
    }


    protected MeterReadingItemViewBase() {
        getStyleClass().add("meter-reading-view");
        setShowTitle(false);
        // USE_PREF_SIZE equals NEGATIVE_INFINITY, so these two calls pin the view's height to its
        // preferred height.
        setMinHeight(Double.NEGATIVE_INFINITY);
        setMaxHeight(Double.NEGATIVE_INFINITY);

        // An invalidation listener added after construction: it does not run for the initial null,
        // and reading getMeterRegister inside it revalidates the property so later changes fire
        // again. Clearing the register resets digits to 5 but leaves the multiplier at its last
        // value.
        meterRegisterProperty().addListener(it -> {
            MeterRegister meterRegister = getMeterRegister();

            if (meterRegister != null) {
                final int numberOfRegisterDigits = meterRegister.getNumberOfRegisterDigits();
                numberOfDigits.set(numberOfRegisterDigits);

                final String registerMultiplier = meterRegister.getRegisterMultiplier();

                if (StringUtils.isNotBlank(registerMultiplier)) {

                    try {
                        // The text is parsed as a double and truncated, so "10" gives 10, "2.5"
                        // gives 2, and "abc" throws and falls to the catch below.
                        multiplier.set(Double.valueOf(registerMultiplier).intValue());
                    } catch (NumberFormatException ex) {
                        LoggingDomain.VIEW.error("error while parsing register multiplier", ex);
                        // An unparsable multiplier is logged and becomes 0 rather than keeping the
                        // previous register's value.
                        multiplier.set(0);
                    }

                } else {
                    // A null, empty or whitespace-only multiplier also becomes 0.
                    multiplier.set(0);
                }

            } else {
                numberOfDigits.set(5);
            }
        });

        MenuItem editItem = new MenuItem("Edit Reading");
        // The item is visible only while onEdit is non-null, so the action normally has a
        // callback; it passes the current item, which may be null.
        editItem.setOnAction(evt -> onEditProperty().get().accept(getItem()));
        editItem.visibleProperty().bind(onEditProperty().isNotNull());

        // Dispute is offered only for a first read, and the binding is recomputed whenever the
        // item or the dispute callback changes.
        BooleanBinding showDisputeItem = Bindings.createBooleanBinding(() ->
                        getOnDispute()!= null && getItem() != null && getItem().isFirstRead(),
                itemProperty(), onDisputeProperty());

        MenuItem disputeItem = new MenuItem("Dispute Reading");
        disputeItem.setOnAction(evt -> onDisputeProperty().get().accept(getItem()));
        disputeItem.visibleProperty().bind(showDisputeItem);


        MenuItem markAsOpeningReadItem = new MenuItem("Mark as Opening Read");
        markAsOpeningReadItem.setOnAction(evt -> onMarkAsOpeningReadProperty().get().accept(getItem()));
        // Mark needs the item not to be a first read and unmark needs it to be one, so at most one
        // of the two shows; both hide while the item is null.
        markAsOpeningReadItem.visibleProperty().bind(onMarkAsOpeningReadProperty().isNotNull()
                .and(Bindings.createBooleanBinding(() ->
                                getItem() != null && !getItem().isFirstRead(),
                        itemProperty())));

        MenuItem unmarkAsOpeningReadItem = new MenuItem("Unmark as Opening Read");
        unmarkAsOpeningReadItem.setOnAction(evt -> onUnmarkAsOpeningReadProperty().get().accept(getItem()));
        unmarkAsOpeningReadItem.visibleProperty().bind(onUnmarkAsOpeningReadProperty().isNotNull()
                .and(Bindings.createBooleanBinding(() ->
                                getItem() != null && getItem().isFirstRead(),
                        itemProperty())));

        // setAll replaces any menu items already held, and this order is the order the entries
        // appear in.
        getMenuItems().setAll(editItem, disputeItem, markAsOpeningReadItem, unmarkAsOpeningReadItem);
    }


  /* Meter Register
  * ********************************************************************/
    public MeterRegister getMeterRegister() {
        return meterRegister.get();
    }

    public ObjectProperty<MeterRegister> meterRegisterProperty() {
        return meterRegister;
    }

    public void setMeterRegister(MeterRegister meterRegister) {
        this.meterRegister.set(meterRegister);
    }

  /* Multiplier
  * ********************************************************************/
    public ReadOnlyIntegerProperty multiplierProperty() {
        return multiplier.getReadOnlyProperty();
    }

    public int getMultiplier() {
        return multiplier.get();
    }

    /**
     * A value set here is overwritten the next time the register changes.
     */
    public void setMultiplier(int multiplier) {
        this.multiplier.set(multiplier);
    }

    /* Number of digits
  * ********************************************************************/
    public int getNumberOfDigits() {
        return numberOfDigits.get();
    }

    /**
     * Like the multiplier, this is overwritten by the register listener on the next register
     * change.
     */
    public void setNumberOfDigits(int digits) {
        this.numberOfDigits.set(digits);
    }

    public IntegerProperty numberOfDigitsProperty() {
        return numberOfDigits;
    }

    /* On hide
    * ********************************************************************/
    public Consumer<T> getOnHide() {
        return onHide.get();
    }

    public ObjectProperty<Consumer<T>> onHideProperty() {
        return onHide;
    }

    public void setOnHide(Consumer<T> onHide) {
        this.onHide.set(onHide);
    }

    /* OnUnhide
  * ********************************************************************/
    public Consumer<T> getOnUnHide() {
        return onUnHide.get();
    }

    public ObjectProperty<Consumer<T>> onUnHideProperty() {
        return onUnHide;
    }

    public void setOnUnHide(Consumer<T> onUnHide) {
        this.onUnHide.set(onUnHide);
    }

    /* Dispute
  * ********************************************************************/
    public Consumer<T> getOnDispute() {
        return onDispute.get();
    }

    public ObjectProperty<Consumer<T>> onDisputeProperty() {
        return onDispute;
    }

    public void setOnDispute(Consumer<T> onDispute) {
        this.onDispute.set(onDispute);
    }

    /* On edit
    * ********************************************************************/
    public Consumer<T> getOnEdit() {
        return onEdit.get();
    }

    public ObjectProperty<Consumer<T>> onEditProperty() {
        return onEdit;
    }

    public void setOnEdit(Consumer<T> onEdit) {
        this.onEdit.set(onEdit);
    }

    /* On mark as opening read
    * ********************************************************************/
    public Consumer<T> getOnMarkAsOpeningRead() {
        return onMarkAsOpeningRead.get();
    }

    public ObjectProperty<Consumer<T>> onMarkAsOpeningReadProperty() {
        return onMarkAsOpeningRead;
    }

    public void setOnMarkAsOpeningRead(Consumer<T> onMarkAsOpeningRead) {
        this.onMarkAsOpeningRead.set(onMarkAsOpeningRead);
    }

    /* On unmark as opening read
    * ********************************************************************/
    public Consumer<T> getOnUnmarkAsOpeningRead() {
        return onUnmarkAsOpeningRead.get();
    }

    public ObjectProperty<Consumer<T>> onUnmarkAsOpeningReadProperty() {
        return onUnmarkAsOpeningRead;
    }

    public void setOnUnmarkAsOpeningRead(Consumer<T> onUnmarkAsOpeningRead) {
        this.onUnmarkAsOpeningRead.set(onUnmarkAsOpeningRead);
    }


  /* ViewItem
  * ********************************************************************/
    public class ViewItem extends VBox {

        /**
         * ViewItem is an inner class, so it must be created through an enclosing view instance,
         * and the label factories used below belong to that instance.
         */
        private final Label titleLabel;

        private final Label valueLabel;

        /**
         * Defaults wrapValue to false.
         */
        public ViewItem(String title, String value) {
            this(title, value, false);
        }

        public ViewItem(String title, String value, boolean wrapValue) {
            super();

            getStyleClass().add("view-item");

            titleLabel = createFieldTitleLabel(title);
            valueLabel = createFieldValueLabel(value);

            if (wrapValue) {
                valueLabel.setWrapText(true);
            } else {
                valueLabel.setMinWidth(Region.USE_PREF_SIZE);
            }

            // Unbounded max widths let both labels stretch to the full width of the VBox.
            titleLabel.setMaxWidth(Double.MAX_VALUE);
            valueLabel.setMaxWidth(Double.MAX_VALUE);

            getChildren().setAll(titleLabel, valueLabel);

            valueLabel.setWrapText(true);
            valueLabel.setMinWidth(0);
            valueLabel.setMinHeight(Region.USE_PREF_SIZE);

            // Using the preferred height as minimum stops the VBox from shrinking below the height
            // its wrapped value text needs.
            setMinHeight(Region.USE_PREF_SIZE);

        }

        public Label getTitleLabel() {
            return titleLabel;
        }

        public Label getValueLabel() {
            return valueLabel;
        }
    }
}
