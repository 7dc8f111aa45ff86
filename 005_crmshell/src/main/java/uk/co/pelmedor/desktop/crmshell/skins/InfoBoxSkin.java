/*
 * Lays out an InfoBox as a vertical box that holds a title label above the control's content node.
 * The label's icon and text follow the InfoBox properties. When the title is empty, the label is
 * hidden and takes no space. Whenever the content property changes, updateView replaces the box's
 * children. Preferred sizes come from the box plus the skin insets.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.desktop.crmshell.InfoBox;

public class InfoBoxSkin extends SkinBase<InfoBox>
{
    private final Label titleLabel;
    private final VBox vBox = new VBox();

    public InfoBoxSkin(InfoBox infoBox)
    {
        super(infoBox);

        titleLabel = new Label();
        titleLabel.getStyleClass().add("title-label");
        titleLabel.graphicProperty().bind(infoBox.iconProperty());
        titleLabel.textProperty().bind(infoBox.titleProperty());
        // When the title is empty, the label is unmanaged as well as invisible, so it leaves no
        // empty gap above the content.
        titleLabel.managedProperty().bind(infoBox.titleProperty().isNotEmpty());
        titleLabel.visibleProperty().bind(infoBox.titleProperty().isNotEmpty());
        // Any invalidation of the content property rebuilds the children through updateView.
        infoBox.contentProperty().addListener(it -> updateView());

        vBox.getStyleClass().add("info-content");
        vBox.setFillWidth(true);
        vBox.setAlignment(Pos.TOP_LEFT);
        getChildren().add(vBox);

        updateView();
    }

    @Override
    protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset)
    {
        // The VBox is the skin's only child, so its preferred size plus the insets gives the
        // control's size.
        return vBox.prefWidth(height) + leftInset + rightInset;
    }

    @Override
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset)
    {
        return vBox.prefHeight(width) + topInset + bottomInset;
    }

    private void updateView()
    {
        Node content = getSkinnable().getContent();
        // setAll replaces both children at once, so the old content node is removed and the title
        // always stays first.
        vBox.getChildren().setAll(titleLabel, content);
        // Lets the content take any extra height given to the box.
        VBox.setVgrow(content, Priority.ALWAYS);
    }
}
