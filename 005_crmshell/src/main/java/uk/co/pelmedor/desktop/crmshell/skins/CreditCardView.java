/*
 * Shows a card type icon chosen through style classes. Each change of number sets the read-only
 * cardType from CardHelper, and the cardType listener keeps at most one type class on the view
 * besides "card-type-icon".
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.image.ImageView;

import uk.co.pelmedor.desktop.crmshell.model.CreditCardType;
import uk.co.pelmedor.desktop.crmshell.util.CardHelper;
import uk.co.pelmedor.desktop.shell.util.UIUtil;

public class CreditCardView extends ImageView {

    public CreditCardView() {
        // Registered in the constructor, so the type follows every number change from the start.
        number.addListener((InvalidationListener) obs -> setCardType(CardHelper.getCardType(getNumber())));

        setPreserveRatio(true);
        getStyleClass().add("card-type-icon");

        // A null or UNKNOWN type clears every style class, then adds "card-type-icon" back.
        cardType.addListener((obs, oldType, cardType) -> {
            System.out.println(cardType);

            if(cardType != null) {
                if(!cardType.equals(CreditCardType.UNKNOWN)) {
                    // The old class is removed only for a known old type; after UNKNOWN or null
                    // the class list was already reset.
                    if(oldType != null && !oldType.equals(CreditCardType.UNKNOWN)) {
                        getStyleClass().remove(oldType.getDarkIconClass());
                    }
                    UIUtil.addClassIfAbsent(this, cardType.getDarkIconClass());
                } else {
                    getStyleClass().clear();
                    getStyleClass().add("card-type-icon");
                }
            } else {
                getStyleClass().clear();
                getStyleClass().add("card-type-icon");
            }
        });
    }

    /**
     * No initial value, so cardType stays unset until a number is first set.
     */
    private final ObjectProperty<String> number = new SimpleObjectProperty<>(this, "number");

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
     * Read-only to callers; only the number listener sets it.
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
