/*
 * Shows every TariffFeature as a clickable tile with an icon, title, description and example link,
 * laid out in two preferred columns, and keeps each tile's check box in step with one observable
 * list of chosen features. The constructor builds one tile per enum value, and each tile registers
 * its box in boxMap. Each box listener writes its change into selectedFeatures, and the list
 * listener writes outside list changes back to the boxes. Because each side checks the other's
 * state before acting, a change passes once around the loop and then stops.
 */
package uk.co.pelmedor.desktop.ui.module.product.tariff;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.VPos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.TilePane;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.product.management.model.TariffFeature;
import uk.co.pelmedor.desktop.crmshell.util.TariffFeatureUtil;

public class TariffFeaturesSelectionView extends TilePane {

    /**
     * One box per enum value, filled by createFeatureTile; the list listener looks boxes up here,
     * so only TariffFeature values should ever go into selectedFeatures.
     */
    private final Map<TariffFeature, CheckBox> boxMap = new HashMap<>();
    /**
     * Shared by both directions of the sync: callers may edit it directly and the boxes follow,
     * and ticking a box edits it.
     */
    private final ObservableList<TariffFeature> selectedFeatures = FXCollections.observableArrayList();

    public TariffFeaturesSelectionView() {
        getStyleClass().add("tariff-features-selection-view");

        setPrefColumns(2);

        for (TariffFeature feature : TariffFeature.values()) {
            createFeatureTile(feature);
        }

        // Pushes changes made to the list from outside onto the check boxes, going through every
        // sub-change the list reports.
        selectedFeatures.addListener((ListChangeListener<TariffFeature>) change -> {
            while (change.next()) {
                if (change.wasRemoved()) {
                    // A feature is only unticked if no copy of it is left in the list, so removing
                    // one of two duplicates keeps its box ticked.
                    change.getRemoved().stream().filter(removed -> !selectedFeatures.contains(removed))
                            .forEach(removed -> boxMap.get(removed).setSelected(false));
                }
                if (change.wasAdded()) {
                    // Ticking the box fires its own listener, but that listener finds the feature
                    // already in the list and adds nothing, so there is no second add.
                    change.getAddedSubList().forEach(added -> boxMap.get(added).setSelected(true));
                }
            }
        });
    }

    public ObservableList<TariffFeature> getSelectedFeatures() {
        return selectedFeatures;
    }

    private void createFeatureTile(TariffFeature feature) {
        GridPane gridPane = new GridPane();
        gridPane.getStyleClass().add("grid");

        ColumnConstraints col1 = new ColumnConstraints();
        ColumnConstraints col2 = new ColumnConstraints();
        ColumnConstraints col3 = new ColumnConstraints();
        // -1 is the JavaFX computed-size value and negative infinity means use the preferred size,
        // so the icon and check box columns stay at their natural width while the middle column
        // takes all the extra space.
        col1.setPrefWidth(-1.0);
        col1.setMinWidth(Double.NEGATIVE_INFINITY);
        col1.setMaxWidth(Double.NEGATIVE_INFINITY);
        col1.setHgrow(Priority.NEVER);
        col2.setHgrow(Priority.ALWAYS);
        col2.setFillWidth(true);
        col3.setPrefWidth(-1.0);
        col3.setMinWidth(Double.NEGATIVE_INFINITY);
        col3.setMaxWidth(Double.NEGATIVE_INFINITY);
        col3.setHgrow(Priority.NEVER);
        gridPane.getColumnConstraints().setAll(col1, col2, col3);

        RowConstraints row1 = new RowConstraints();
        RowConstraints row2 = new RowConstraints();
        RowConstraints row3 = new RowConstraints();
        // The same constants keep the title row and link row at their natural height, so the
        // description row absorbs any extra height and keeps its text at the top.
        row1.setMinHeight(Double.NEGATIVE_INFINITY);
        row1.setMaxHeight(Double.NEGATIVE_INFINITY);
        row1.setPrefHeight(-1.0);
        row1.setVgrow(Priority.NEVER);
        row2.setVgrow(Priority.ALWAYS);
        row2.setValignment(VPos.TOP);
        row3.setMinHeight(Double.NEGATIVE_INFINITY);
        row3.setMaxHeight(Double.NEGATIVE_INFINITY);
        row3.setPrefHeight(-1.0);
        row3.setVgrow(Priority.NEVER);
        gridPane.getRowConstraints().setAll(row1, row2, row3);

        CheckBox selectionBox = new CheckBox();

        // Writes box changes into the shared list, which in turn fires the list listener above.
        selectionBox.selectedProperty().addListener(observable -> {
            if (selectionBox.isSelected()) {
                // Stops a duplicate when the box was ticked by the list listener because the
                // feature had just been added to the list.
                if (!getSelectedFeatures().contains(feature)) {
                    getSelectedFeatures().add(feature);
                }
            } else {
                getSelectedFeatures().remove(feature);
            }
        });

        boxMap.put(feature, selectionBox);

        Label titleLabel = new Label(feature.getTitle());
        titleLabel.getStyleClass().add("title-label");

        Label descriptionLabel = new Label(feature.getDescription());
        descriptionLabel.setWrapText(true);
        // Stops the wrapped description from shrinking below its preferred height, so wrapped
        // lines are not cut off.
        descriptionLabel.setMinHeight(Double.NEGATIVE_INFINITY);
        descriptionLabel.getStyleClass().add("description-label");

        Hyperlink seeExampleLink = new Hyperlink("See example");
        seeExampleLink.setOnAction(event -> {
            try {
                // Every tile opens the same fixed address in the system browser, whatever the
                // feature is, and any I/O or URI failure is thrown back as an unchecked exception.
                Desktop.getDesktop().browse(new URL("https://www.supplier.example").toURI());
            } catch (IOException e) {
                throw new RuntimeException(e);
            } catch (URISyntaxException e) {
                throw new RuntimeException(e);
            }
        });

        gridPane.add(new FontIcon(TariffFeatureUtil.getIkon(feature)), 0, 0);
        gridPane.add(titleLabel, 1, 0);
        gridPane.add(selectionBox, 2, 0);
        gridPane.add(descriptionLabel, 1, 1);
        gridPane.add(seeExampleLink, 1, 2);

        // Clicking anywhere else on the tile toggles the box, which then updates the selected list
        // through its listener.
        selectionBox.addEventHandler(MouseEvent.MOUSE_CLICKED, MouseEvent::consume);
        // The link also swallows its clicks, so opening an example does not flip the tile's box as
        // well.
        seeExampleLink.addEventHandler(MouseEvent.MOUSE_CLICKED, MouseEvent::consume);
        gridPane.setOnMouseClicked(event -> {
            selectionBox.setSelected(!selectionBox.isSelected());
        });

        getChildren().add(gridPane);
    }
}
