/*
 * Draws the generation mix as a title over a three-column grid. Each EnergyInfo gets a row with
 * its type name, a percentage bar with a centred label, and an icon. Any change to the energyInfos
 * property rebuilds the whole grid through updateView, whether the list is replaced or its
 * contents change. The title follows the region short name binding. Bars are offset by the running
 * sum of earlier proportions, so the rows together read like one stacked bar cut into segments.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.carbon;

import java.util.Locale;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.ui.module.marketdata.model.EnergyInfo;
import uk.co.pelmedor.desktop.ui.module.marketdata.util.NumberUtil;

public class GenerationMixPane extends BorderPane {

    /**
     * Created once in the constructor. Its column constraints stay fixed, while its rows and
     * children are rebuilt on each update.
     */
    private final GridPane gridPane;

    public GenerationMixPane() {
        getStyleClass().addAll("mix-pane");
        // Top title
        Label topLabel = new Label("Current GB Generation Mix");
        // The literal text is replaced at once by this binding, which tracks regionShortName.
        topLabel.textProperty().bind(Bindings.format("Current %s Generation Mix", regionShortNameProperty()));
        topLabel.getStyleClass().add("mix-pane-title");
        setTop(topLabel);
        gridPane = new GridPane();
        gridPane.setHgap(10);
        gridPane.setVgap(18);
        gridPane.getStyleClass().add("mix-grid-pane");
        // Stops the grid stretching past its rows when the border pane gives the centre extra
        // height.
        gridPane.setMaxHeight(Region.USE_PREF_SIZE);
        // column definitions
        initColConstraints();
        setCenter(gridPane);
        // set the min height, otherwise, it would be squished
        // when using fill the remaining height
        setMinHeight(Region.USE_PREF_SIZE);
        // init
        energyInfosProperty().addListener((javafx.beans.Observable it) -> updateView());
    }

    /**
     * Starts as an empty observable list, so the pane shows no rows until data arrives.
     */
    private final ListProperty<EnergyInfo> energyInfos
            = new SimpleListProperty<>(this, "energyInfos", FXCollections.observableArrayList());

    public ObservableList<EnergyInfo> getEnergyInfos() {
        return energyInfos.get();
    }

    public ListProperty<EnergyInfo> energyInfosProperty() {
        return energyInfos;
    }

    /**
     * Replacing the list invalidates the property, and the listener registered in the constructor
     * then rebuilds the grid.
     */
    public void setEnergyInfos(ObservableList<EnergyInfo> energyInfos) {
        this.energyInfos.set(energyInfos);
    }

    // Property for region short name
    private final StringProperty regionShortName
            = new SimpleStringProperty(this, "regionShortName");

    public String getRegionShortName() {
        return regionShortName.get();
    }

    public StringProperty regionShortNameProperty() {
        return regionShortName;
    }

    public void setRegionShortName(String regionShortName) {
        this.regionShortName.set(regionShortName);
    }

    /**
     * Each proportion is treated as a fraction of 1. It is used both as the percentage text (times
     * 100) and as the bar width factor.
     */
    private void updateView() {
        // Children and row constraints are cleared first so rows from an earlier list don't pile
        // up. Column constraints are kept.
        gridPane.getChildren().clear();
        gridPane.getRowConstraints().clear();
        // Holds the sum of the proportions of the rows already drawn. It sets where the next bar
        // starts.
        double offsetX = 0d;
        int size = energyInfos.size();
        for (int i = 0; i < size; i++) {
            EnergyInfo energyInfo = energyInfos.get(i);
            // set row height
            RowConstraints rowConstraints = new RowConstraints();
            rowConstraints.setVgrow(Priority.NEVER);
            rowConstraints.setValignment(VPos.CENTER);
            rowConstraints.setPrefHeight(32d);
            gridPane.getRowConstraints().add(rowConstraints);
            // type label
            Label typeLabel = new Label(energyInfo.getType());
            typeLabel.getStyleClass().add("type-label");
            gridPane.add(typeLabel, 0, i);
            // percentage label
            Label label = new Label(NumberUtil.roundToStr(energyInfo.getProportion() * 100) + "%");
            label.getStyleClass().add("percentage-label");
            // percentage bar
            // background container
            Pane pane = new Pane();
            // The background never shrinks below 100 px. Bar widths and offsets are fractions of
            // its width.
            pane.setMinWidth(100d);
            pane.getStyleClass().add("mix-bar-bg");
            // foreground bar
            Region region = new Region();
            region.getStyleClass().add("mix-bar");
            // Example: with a 200 px background and proportion 0.35, the bar is 70 px wide and
            // keeps following later resizes.
            region.prefWidthProperty().bind(pane.widthProperty().multiply(energyInfo.getProportion()));
            region.prefHeightProperty().bind(pane.heightProperty());
            // position
            if (i == size - 1) {
                // just align with the background last one
                region.translateXProperty().bind(pane.widthProperty().subtract(region.widthProperty()));
            } else {
                // Example: with proportions 0.4, 0.35, 0.25, row 1 starts at 0.4 of the width. The
                // last row is instead aligned to the right edge, so it still ends flush even if
                // the proportions sum to 0.98.
                region.translateXProperty().bind(pane.widthProperty().multiply(offsetX));
            }
            // Centres the percentage label over its bar. For a bar at 80 px, 70 px wide, with a 30
            // px label, the label sits at 80 + (70 - 30) / 2 = 100 px.
            label.translateXProperty().bind(
                    region.translateXProperty().add(region.widthProperty().subtract(label.widthProperty()).divide(2d))
            );
            pane.getChildren().add(region);
            VBox box = new VBox(4, label, pane);
            box.getStyleClass().add("bar-box");
            gridPane.add(box, 1, i);
            // icon
            FontIcon fontIcon = FontIcon.of(energyInfo.getIkon());
            // Adding css class for special coloring
            fontIcon.getStyleClass().add(energyInfo.getType().toLowerCase(Locale.ROOT) + "-icon");
            // The icon's style class is the type lowercased with Locale.ROOT plus "-icon", so
            // "Wind" becomes "wind-icon" whatever the default locale.
            gridPane.add(fontIcon, 2, i);
            // Added after the row is built, so each bar's offset covers only the rows above it.
            offsetX += energyInfo.getProportion();
        }
    }

    /**
     * Column 0 holds right-aligned type names at a fixed 72 px. Column 1 takes all spare width, so
     * the bars scale with the pane. Column 2 holds the icon, centred, at 40 px preferred and 28 px
     * minimum.
     */
    private void initColConstraints() {
        ColumnConstraints col0 = new ColumnConstraints();
        col0.setPrefWidth(72d);
        col0.setMinWidth(Region.USE_PREF_SIZE);
        col0.setHgrow(Priority.NEVER);
        col0.setHalignment(HPos.RIGHT);
        ColumnConstraints col1 = new ColumnConstraints();
        col1.setHgrow(Priority.ALWAYS);
        col1.setHalignment(HPos.CENTER);
        ColumnConstraints col2 = new ColumnConstraints();
        col2.setPrefWidth(40d);
        col2.setMinWidth(28d);
        col2.setHgrow(Priority.NEVER);
        col2.setHalignment(HPos.CENTER);
        gridPane.getColumnConstraints().setAll(col0, col1, col2);
    }
}
