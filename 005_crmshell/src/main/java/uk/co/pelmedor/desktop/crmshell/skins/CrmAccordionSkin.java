/*
 * Renders a CrmAccordion's items as a vertical stack of header and content pairs and keeps that
 * stack in step with the item list. Each build creates, per item, a header row followed by a
 * content pane, so the children alternate header, content, header, content. A primary click on a
 * header asks the accordion to expand that item, or to clear the expanded item if it is already
 * expanded. Each item's expanded property then drives its content visibility, arrow icon and
 * pseudo-class. Layout places the children top to bottom at their preferred heights, and hidden
 * content gets no height.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.crmshell.view.CrmAccordion;
import uk.co.pelmedor.desktop.crmshell.view.CrmAccordionItem;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class CrmAccordionSkin extends SkinBase<CrmAccordion> {

    /**
     * CSS states: "expanded" goes on the headers of expanded items, "first" on the first item's
     * header and content, and "last" on the final item's nodes when there are at least two items.
     */
    private static final PseudoClass EXPANDED_PSEUDO_CLASS_STATE = PseudoClass.getPseudoClass("expanded");
    private static final PseudoClass FIRST_PSEUDO_CLASS_STATE = PseudoClass.getPseudoClass("first");
    private static final PseudoClass LAST_PSEUDO_CLASS_STATE = PseudoClass.getPseudoClass("last");

    public CrmAccordionSkin(final CrmAccordion accordion) {
        super(accordion);

        // Any change to the item list, whether an add, remove or reorder, triggers a full rebuild
        // of every node rather than an incremental update.
        accordion.getItems().addListener((InvalidationListener) observable -> build());

        build();
    }

    private void build() {
        List<Node> nodes = new ArrayList<>();

        for (int i = 0; i < getSkinnable().getItems().size(); i++) {
            final CrmAccordionItem item = getSkinnable().getItems().get(i);

            final FontIcon icon = new FontIcon(CrmIcon.OPEN_DOWN);
            icon.getStyleClass().add("arrow");

            final Label title = new Label();
            title.textProperty().bind(item.nameProperty());
            title.getStyleClass().add("title");

            // This empty pane grows to take up the spare width, which pushes the optional graphic
            // and the arrow icon to the right edge of the header.
            Pane separator = new Pane();
            HBox.setHgrow(separator, Priority.ALWAYS);

            final HBox header = new HBox();
            header.getStyleClass().add("item-header");
            header.getChildren().addAll(title, separator);

            if (item.getGraphic() != null) {
                header.getChildren().add(item.getGraphic());
            }

            header.getChildren().add(icon);
            header.setOnMouseClicked(evt -> {
                if (evt.getButton() == MouseButton.PRIMARY) {
                    // An already expanded item passes null, so nothing stays expanded; otherwise
                    // this item becomes the accordion's expanded item. Secondary and middle clicks
                    // are ignored.
                    getSkinnable().setExpandedItem(item.isExpanded() ? null : item);
                }
            });

            final StackPane content = new StackPane();
            content.getStyleClass().add("item-content");
            content.getChildren().add(item.getContent());
            // Because managed follows visible, collapsed content drops out of layout, and
            // layoutChildren then gives it zero height.
            content.managedProperty().bind(content.visibleProperty());

            // When the item's content node is replaced, it swaps in as the pane's only child.
            item.contentProperty().addListener((InvalidationListener) observable -> {
                content.getChildren().setAll(item.getContent());
            });

            InvalidationListener expandedListener = observable -> {
                    content.setVisible(item.isExpanded());
                    icon.setIconCode(item.isExpanded() ? CrmIcon.OPEN_UP : CrmIcon.OPEN_DOWN);
                    header.pseudoClassStateChanged(EXPANDED_PSEUDO_CLASS_STATE, item.isExpanded());
            };

            item.expandedProperty().addListener(expandedListener);
            // One direct call applies the current expanded state at once, since the listener alone
            // reacts only to later changes.
            expandedListener.invalidated(item.expandedProperty());

            nodes.add(header);
            nodes.add(content);

            if (i == 0) {
                header.pseudoClassStateChanged(FIRST_PSEUDO_CLASS_STATE, true);
                content.pseudoClassStateChanged(FIRST_PSEUDO_CLASS_STATE, true);
            } else if (i == getSkinnable().getItems().size() - 1) {
                header.pseudoClassStateChanged(LAST_PSEUDO_CLASS_STATE, true);
                content.pseudoClassStateChanged(LAST_PSEUDO_CLASS_STATE, true);
            }
        }

        // setAll replaces every child from any earlier build with the new header and content list.
        getChildren().setAll(nodes);
    }

    /**
     * Example with contentY 0: a header 30 high, expanded content with a preferred height of 120,
     * then a second header of 30 and collapsed content. Their y positions run 0, 30, 150 and 180,
     * and the collapsed content sits at 180 with height 0.
     */
    protected void layoutChildren(double contentX, double contentY, double contentWidth, double contentHeight) {

        double y = contentY;

        // stack the children vertically; collapsed (unmanaged) content takes no height
        for (Node node : getChildren()) {
            double h = 0;

            if (node.isManaged()) {
                h = node.prefHeight(-1);
            }
            node.resizeRelocate(contentX, y, contentWidth, h);
            y += h;
        }
    }
}
