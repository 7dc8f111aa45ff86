/*
 * A control for entering a card number with an icon that shows the detected card type. Its skin
 * binds a digit-only text field both ways to number and puts an ImageView in the field's right
 * slot. Each number change runs CardHelper to set the read-only cardType, and a cardType listener
 * swaps the icon's style class. The type tracking starts only when the skin is built, because the
 * skin registers both listeners and sets the first type itself.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import java.text.NumberFormat;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;
import javafx.scene.control.SkinBase;
import javafx.scene.image.ImageView;

import uk.co.pelmedor.desktop.crmshell.fields.IntegerNumberTextField;
import uk.co.pelmedor.desktop.crmshell.model.CreditCardType;
import uk.co.pelmedor.desktop.crmshell.util.CardHelper;
import uk.co.pelmedor.desktop.shell.util.UIUtil;

public class CreditCardNumberView extends Control {

    public CreditCardNumberView() {
        getStyleClass().add("credit-card-number-view");
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new CreditCardNumberViewSkin(this);
    }

    public class CreditCardNumberViewSkin extends SkinBase<CreditCardNumberView> {

        private final IntegerNumberTextField numberBox;
        private final ImageView cardIcon;

        public CreditCardNumberViewSkin(CreditCardNumberView control) {
            super(control);

            // The number listener is registered here, so cardType follows number only once the
            // skin exists.
            CreditCardNumberView.this.number
                    .addListener((InvalidationListener) obs
                            -> control.setCardType(CardHelper.getCardType(CreditCardNumberView.this.getNumber())));

            // No fraction digits and no grouping, so a long number such as 1234567890123456 shows
            // as plain digits without separators.
            numberBox = new IntegerNumberTextField() {
                @Override
                protected NumberFormat getNumberFormat() {
                    NumberFormat numberFormat = NumberFormat.getNumberInstance();
                    numberFormat.setMaximumFractionDigits(0);
                    numberFormat.setGroupingUsed(false);
                    return numberFormat;
                }
            };
            numberBox.textProperty().bindBidirectional(CreditCardNumberView.this.numberProperty());
            cardIcon = new ImageView();
            cardIcon.setPreserveRatio(true);
            cardIcon.getStyleClass().add("card-type-icon");
            // The icon keeps its ratio and takes 90% of the field's height, e.g. 27 px for a 30 px
            // field.
            cardIcon.fitHeightProperty().bind(numberBox.heightProperty().multiply(0.9));

            numberBox.setRight(cardIcon);

            // A null or UNKNOWN type clears every style class, then adds "card-type-icon" back. A
            // new type replaces the old type's class.
            control.cardType.addListener((obs, oldType, cardType) -> {
                // The old type's class goes first so only the current type's class stays.
                if(oldType != null) {
                    cardIcon.getStyleClass().remove(oldType.getDarkIconClass());
                }
                if(cardType != null) {
                    if(!cardType.equals(CreditCardType.UNKNOWN)) {
                        UIUtil.addClassIfAbsent(cardIcon, cardType.getDarkIconClass());
                    } else {
                        cardIcon.getStyleClass().clear();
                        cardIcon.getStyleClass().add("card-type-icon");
                    }
                } else {
                    cardIcon.getStyleClass().clear();
                    cardIcon.getStyleClass().add("card-type-icon");
                }
            });

            // Sets the type for the number present now, since the listener sees only later
            // changes.
            control.setCardType(CardHelper.getCardType(control.getNumber()));

            getChildren().add(numberBox);
        }
    }

    /**
     * Starts as an empty string, so the first type is worked out from an empty number.
     */
    private final ObjectProperty<String> number = new SimpleObjectProperty<>(this, "number", "");

    public final ObjectProperty<String> numberProperty() {
        return number;
    }

    public final String getNumber() {
        return numberProperty().get();
    }

    public final void setNumber(String number) {
        numberProperty().set(number);
    }

    /**
     * Read-only to callers; it changes only when number changes.
     */
    private final ReadOnlyObjectWrapper<CreditCardType> cardType = new ReadOnlyObjectWrapper<>(this, "cardType");

    public final ReadOnlyObjectProperty<CreditCardType> cardTypeProperty() {
        return cardType;
    }

    public final CreditCardType getCardType() {
        return cardType.get();
    }

    private final void setCardType(CreditCardType cardType) {
        this.cardType.set(cardType);
    }
}
