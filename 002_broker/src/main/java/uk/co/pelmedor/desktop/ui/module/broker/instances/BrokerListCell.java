/*
 * List cell that shows a broker's name with a 48-pixel image. The new-instance form uses it for
 * the broker dropdown's button and for each of its entries.
 */
package uk.co.pelmedor.desktop.ui.module.broker.instances;

import jakarta.inject.Inject;

import java.io.InputStream;

import javafx.scene.control.ListCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import uk.co.pelmedor.crm.broker.management.model.Broker;
import uk.co.pelmedor.desktop.crmshell.CrmShell;

public class BrokerListCell extends ListCell<Broker> {

    @Inject
    private CrmShell shell;

    private final ImageView imageView = new ImageView();

    public BrokerListCell() {
        imageView.setFitWidth(48);
        imageView.setFitHeight(48);
        imageView.setPreserveRatio(true);
    }

    @Override
    protected void updateItem(Broker item, boolean empty) {
        super.updateItem(item, empty);

        // Each update first unbinds and clears the image. Without this, a reused cell could keep
        // showing the organisation logo for a broker that has its own image.
        imageView.imageProperty().unbind();
        imageView.setImage(null);

        if ( empty || item == null ) {
            setText("");

        } else {
            setText(item.getName());
            setGraphic(imageView);

            InputStream brokerImage = item.getBrokerImageSmall() ;
            if ( brokerImage != null ) {
                imageView.setImage( new Image( brokerImage ) );
            } else {
                // With no broker image, the cell follows the shell's organisation logo property,
                // so it picks up later changes to that logo.
                imageView.imageProperty().bind( shell.organisationLogoSmallProperty() );
            }

        }
    }

}
