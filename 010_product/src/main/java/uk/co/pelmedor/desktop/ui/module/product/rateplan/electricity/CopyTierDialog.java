/*
 * Shows a side-by-side panel for copying a rate tier: the left side displays the source profile
 * class and tier as read-only text, and the right side lets the user pick a target profile class
 * and a target rate. Callers supply fromProfileClass, fromRate, profileClasses and rates, and read
 * the choice back through getToProfileClass and getToRate. Tiers are named by their position in
 * the profile class's list in the rates map, with position 0 shown as DEFAULT TIER and any other
 * position n as TIER n. Labels and combo box items are bindings that recompute when the properties
 * they depend on change.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity;

import com.dlsc.gemsfx.util.SimpleStringConverter;

import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ListProperty;
import javafx.beans.property.MapProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleMapProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

import uk.co.pelmedor.crm.product.management.model.ProfileClass;
import uk.co.pelmedor.crm.product.management.model.Rate;

public class CopyTierDialog extends HBox {
    private final ComboBox<ProfileClass> toProfileClassBox;
    private final ComboBox<Rate> toRateBox;

    private final ObjectProperty<ProfileClass> fromProfileClass = new SimpleObjectProperty<>(this, "fromProfileClass");
    private final ObjectProperty<Rate> fromRate = new SimpleObjectProperty<>(this, "fromRate");

    private final ListProperty<ProfileClass> profileClasses = new SimpleListProperty<>(this, "profileClasses",
            FXCollections.observableArrayList());
    /**
     * Maps each profile class to its ordered list of rates; that list order sets the tier
     * numbering on both sides.
     */
    private final MapProperty<ProfileClass, List<Rate>> rates = new SimpleMapProperty<>(this, "rates",
            FXCollections.observableHashMap());

    public CopyTierDialog() {
        getStyleClass().add("copy-tier-dialog");

        // FROM

        TextField fromProfileClassLabel = new TextField();
        fromProfileClassLabel.setEditable(false);
        // Recomputes whenever fromProfileClass changes, prefixing the class id.
        fromProfileClassLabel.textProperty()
                .bind(Bindings.createStringBinding(() -> "PROFILE CLASS " + getFromProfileClass().getId(),
                        fromProfileClassProperty()));

        TextField fromTierLabel = new TextField();
        fromTierLabel.setEditable(false);
        // Depends on four properties, so the label refreshes when any of them is replaced; it
        // stays empty until the source rate, source class and map are all set. For a list [A, B,
        // C] with fromRate C, indexOf gives 2 and the label reads TIER 2.
        fromTierLabel.textProperty().bind(Bindings.createStringBinding(() -> {
            Rate fromRate = getFromRate();
            ProfileClass fromProfileClass = getFromProfileClass();
            ObservableMap<ProfileClass, List<Rate>> ratesMap = getRates();

            if (fromRate != null && fromProfileClass != null && ratesMap != null) {
                List<Rate> rates = ratesMap.get(fromProfileClass);
                int index = rates.indexOf(fromRate);

                if (index == 0) {
                    return "DEFAULT TIER";
                }

                return "TIER " + index;
            }

            return "";
        }, fromRateProperty(), fromProfileClassProperty(), profileClassesProperty(), ratesProperty()));

        // TO

        toProfileClassBox = new ComboBox<>();
        toProfileClassBox.setMaxWidth(Double.MAX_VALUE);
        // Copies the profile classes into a new list each time profileClasses changes, so the
        // combo box holds its own list rather than the property's.
        toProfileClassBox.itemsProperty()
                .bind(Bindings.createObjectBinding(() -> FXCollections
                        .observableArrayList(getProfileClasses().stream().collect(Collectors.toList())),
                        profileClassesProperty()));
        toProfileClassBox.setConverter(new SimpleStringConverter<>(it -> "PROFILE CLASS " + it.getId(), ""));

        toRateBox = new ComboBox<>();
        toRateBox.setMaxWidth(Double.MAX_VALUE);
        // Rebuilds the target rates only when the selected target profile class changes. It looks
        // up that class's list in rates and drops any rate equal to the source rate, so a tier is
        // not offered as a copy of itself.
        toRateBox.itemsProperty()
                .bind(Bindings
                        .createObjectBinding(
                                () -> FXCollections.observableArrayList(rates.get(toProfileClassBox.getValue())
                                        .stream().filter(rate -> !rate.equals(getFromRate()))
                                        .collect(Collectors.toList())),
                                toProfileClassBox.valueProperty()));
        // Numbers each rate by its position in the unfiltered list for the selected class, so
        // removing the source rate does not shift the numbering: with [A, B, C] and fromRate A,
        // the box lists B and C as TIER 1 and TIER 2.
        toRateBox.setConverter(new SimpleStringConverter<>(it -> {
            ProfileClass profileClass = toProfileClassBox.getValue();
            ObservableMap<ProfileClass, List<Rate>> ratesMap = getRates();
            List<Rate> rate = ratesMap.get(profileClass);
            int index = rate.indexOf(it);
            if (index == 0) {
                return "DEFAULT TIER";
            }
            return "TIER " + index;
        }, ""));

        // ASSEMBLE

        getChildren().add(createSide("Copy From", fromProfileClassLabel, fromTierLabel));
        getChildren().add(new Separator(Orientation.VERTICAL));
        getChildren().add(createSide("Paste To", toProfileClassBox, toRateBox));
    }

    /**
     * Stacks the title, node1, and a row with an arrow icon beside node2; node2 is given
     * horizontal growth so it fills the rest of the row.
     */
    private Node createSide(String title, Node node1, Node node2) {
        Label titleLabel = new Label(title);
        titleLabel.getStyleClass().add("title-label");
        FontIcon fontIcon = new FontIcon(Material.SUBDIRECTORY_ARROW_RIGHT);

        HBox wrapperBox = new HBox(fontIcon, node2);
        wrapperBox.getStyleClass().add("wrapper-box");
        HBox.setHgrow(node2, Priority.ALWAYS);

        VBox vBox = new VBox(titleLabel, node1, wrapperBox);
        vBox.getStyleClass().add("vbox");

        return vBox;
    }

    public ProfileClass getFromProfileClass() {
        return fromProfileClass.get();
    }

    public ObjectProperty<ProfileClass> fromProfileClassProperty() {
        return fromProfileClass;
    }

    public void setFromProfileClass(ProfileClass fromProfileClass) {
        this.fromProfileClass.set(fromProfileClass);
    }

    public Rate getFromRate() {
        return fromRate.get();
    }

    public ObjectProperty<Rate> fromRateProperty() {
        return fromRate;
    }

    public void setFromRate(Rate fromRate) {
        this.fromRate.set(fromRate);
    }

    public ObservableList<ProfileClass> getProfileClasses() {
        return profileClasses.get();
    }

    public ListProperty<ProfileClass> profileClassesProperty() {
        return profileClasses;
    }

    public void setProfileClasses(ObservableList<ProfileClass> profileClasses) {
        this.profileClasses.set(profileClasses);
    }

    public ObservableMap<ProfileClass, List<Rate>> getRates() {
        return rates.get();
    }

    public MapProperty<ProfileClass, List<Rate>> ratesProperty() {
        return rates;
    }

    public void setRates(ObservableMap<ProfileClass, List<Rate>> rates) {
        this.rates.set(rates);
    }

    /**
     * Returns the current target profile class selection, or null while nothing is selected.
     */
    public ProfileClass getToProfileClass() {
        return toProfileClassBox.getValue();
    }

    /**
     * Returns the chosen target rate, or null while none is chosen; the rate items are replaced
     * whenever the target profile class changes.
     */
    public Rate getToRate() {
        return toRateBox.getValue();
    }
}
