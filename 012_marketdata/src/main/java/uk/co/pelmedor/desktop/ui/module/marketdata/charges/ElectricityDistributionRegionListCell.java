/*
 * Renders an electricity distribution region in a list as its area name and code, with the
 * distributor name beneath and the distributor's logo on the right. The constructor builds one
 * layout per cell, and updateItem fills the labels and chooses the logo by exact distributor name,
 * hiding the image for any name it does not know.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.charges;

import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegion;
import uk.co.pelmedor.desktop.ui.module.marketdata.ElectricityDistributionRegionView;

public class ElectricityDistributionRegionListCell extends ListCell<ElectricityDistributionRegion> {

    private final ImageView imageView = new ImageView();
    private final Label regionLabel = new Label();
    private final Label operatorLabel = new Label();

    public ElectricityDistributionRegionListCell() {
        getStyleClass().add("electricity-distribution-region-list-cell");

        // The image is scaled to fit inside 250 by 36 with its aspect ratio kept, so a wide logo
        // is limited by the width and a tall one by the height.
        imageView.setFitHeight(36.0);
        imageView.setFitWidth(250.0);
        imageView.setPreserveRatio(true);

        regionLabel.getStyleClass().add("region-label");
        operatorLabel.getStyleClass().add("operator-label");

        VBox labelBox = new VBox(regionLabel, operatorLabel);
        labelBox.getStyleClass().add("names-box");
        labelBox.setMaxWidth(Double.MAX_VALUE);
        labelBox.setAlignment(Pos.CENTER_LEFT);
        // Letting the label box take all spare width pushes the logo to the right edge.
        HBox.setHgrow(labelBox, Priority.ALWAYS);

        HBox hBox = new HBox(labelBox, imageView);
        hBox.getStyleClass().add("hbox");
        // Tying visibility and layout to a non-null item hides the whole row for empty cells;
        // updateItem leaves the labels untouched in that case, so this binding is what keeps old
        // text out of sight.
        hBox.visibleProperty().bind(itemProperty().isNotNull());
        hBox.managedProperty().bind(itemProperty().isNotNull());
        hBox.setAlignment(Pos.CENTER_LEFT);

        setGraphic(hBox);

        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    }

    @Override
    protected void updateItem(ElectricityDistributionRegion item, boolean empty) {
        super.updateItem(item, empty);

        if (!empty && item != null) {
            String distributorName = item.getDistributorName();

            operatorLabel.setText(distributorName);
            // For example, an area named North with code 15 shows as "North (15)".
            regionLabel.setText(item.getAreaName() + " (" + item.getAreaCode() + ")");

            // The image is shown again here because only the default branch hides it; without
            // this, a reused cell that last showed an unknown distributor would stay without a
            // logo.
            imageView.setVisible(true);
            imageView.setManaged(true);

            // Names must match exactly, including case; each logo is loaded from a resource next
            // to ElectricityDistributionRegionView, and a new Image is created on every update.
            switch (distributorName) {

                case "UK Power Networks":
                    imageView.setImage(new Image(ElectricityDistributionRegionView.class.getResource("logos/uk-power-networks.png").toExternalForm()));
                    break;

                case "Scottish Power Energy Networks":
                    imageView.setImage(new Image(ElectricityDistributionRegionView.class.getResource("logos/scottish-power.png").toExternalForm()));
                    break;

                case "Northern Powergrid":
                    imageView.setImage(new Image(ElectricityDistributionRegionView.class.getResource("logos/northern-powergrid.png").toExternalForm()));
                    break;

                case "Western Power Distribution":
                    imageView.setImage(new Image(ElectricityDistributionRegionView.class.getResource("logos/western-power-distribution.png").toExternalForm()));
                    break;

                case "Scottish and Southern Electricity Networks":
                    imageView.setImage(new Image(ElectricityDistributionRegionView.class.getResource("logos/scottish-southern-electricity.png").toExternalForm()));
                    break;

                case "Electricity North West":
                    imageView.setImage(new Image(ElectricityDistributionRegionView.class.getResource("logos/electricity-northwest.png").toExternalForm()));
                    break;

                // An unknown distributor clears and hides the image and takes it out of the layout
                // so the labels get the full width.
                default:
                    imageView.setImage(null);
                    imageView.setVisible(false);
                    imageView.setManaged(false);
                    break;
            }
        }
    }
}
