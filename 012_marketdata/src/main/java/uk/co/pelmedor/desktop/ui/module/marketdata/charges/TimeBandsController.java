/*
 * Shows a region's red, amber, green, yellow and black time bands as stacks of labels, one box per
 * band. Whenever the region changes, every box is cleared and refilled, with one label per time
 * block or a single "Unused" label when a band has no blocks.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.charges;

import jakarta.inject.Singleton;

import java.net.URL;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegion;
import uk.co.pelmedor.crm.market.model.TimeBlock;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

@Singleton
public class TimeBandsController extends RegionControllerBase {


    @FXML
    private VBox redTimeBandBox;

    @FXML
    private VBox yellowTimeBandBox;

    @FXML
    private VBox greenTimeBandBox;

    @FXML
    private VBox amberTimeBandBox;

    @FXML
    private VBox blackTimeBandBox;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {

        // Only later changes redraw the boxes, so a region set before initialize runs appears only
        // after the region changes again. A null region leaves all five boxes empty.
        regionProperty()
                .addListener(it -> updateTimeBands(getRegion()));
    }


    private static final DateTimeFormatter timeBlockFormatter =
            DateTimeFormatters.Time.SHORT_FORMATTER;

    private void updateTimeBands(ElectricityDistributionRegion region) {
        // Remove all box contents
        redTimeBandBox.getChildren().clear();
        amberTimeBandBox.getChildren().clear();
        greenTimeBandBox.getChildren().clear();
        yellowTimeBandBox.getChildren().clear();
        blackTimeBandBox.getChildren().clear();

        // Add the new time blocks
        if (region != null) {
            List<TimeBlock> redBlocks = region.getRedBand();
            List<TimeBlock> amberBlocks = region.getAmberBand();
            List<TimeBlock> greenBlocks = region.getGreenBand();

            updateTimeBlockLabels(redBlocks, redTimeBandBox);
            updateTimeBlockLabels(amberBlocks, amberTimeBandBox);
            updateTimeBlockLabels(greenBlocks, greenTimeBandBox);

            List<TimeBlock> yellowBlocks = region.getYellowBand();
            List<TimeBlock> blackBlocks = region.getBlackBand();

            updateTimeBlockLabels(yellowBlocks, yellowTimeBandBox);
            updateTimeBlockLabels(blackBlocks, blackTimeBandBox);
        }
    }

    /**
     * Adds labels in list order, each showing the block's start and end times in the short time
     * format, joined by " - ". A null or empty list gets one "Unused" label instead, so for a
     * non-null region no box is left blank.
     */
    private void updateTimeBlockLabels(List<TimeBlock> blocks, VBox vbox) {
        if (blocks !=null && !blocks.isEmpty()) {
             blocks.forEach(block -> {
                 vbox.getChildren().add(createBoxLabel(timeBlockFormatter.format(block.getStartTime()) + " - " + timeBlockFormatter.format(block.getEndTime())));
            });
        } else {
            vbox.getChildren().add(createBoxLabel("Unused"));
        }
    }

    private Label createBoxLabel(String text) {
        Label label = new Label(text);
        label.setMaxWidth(Double.MAX_VALUE);
        label.setAlignment(Pos.CENTER);
        return label;
    }
}
