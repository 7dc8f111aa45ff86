/*
 * Renders one BusinessFlow as a GemsFX tree node cell. The top row shows the item's text, a status
 * label and an expand toggle. A bottom row with creation and last-modified dates is built only
 * when the constructor's item has both dates, and that choice is never revisited. The constructor
 * builds the layout once and calls fillData, and a listener on the item property calls fillData
 * again, so the same labels show whatever item is set later.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.treeview;

import com.dlsc.gemsfx.treeview.TreeNodeCell;

import java.time.format.DateTimeFormatter;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.crm.autonomous.graph.model.NodeStatus;
import uk.co.pelmedor.crm.common.StatusCategory;
import uk.co.pelmedor.desktop.shell.util.UIUtil;

public class BusinessFlowCell extends TreeNodeCell<BusinessFlow> {
    private final Label nameLabel;

    /**
     * The medium pattern gives zero-padded day, month and four-digit year. The long pattern adds
     * an unpadded 12-hour clock hour, minutes and an am/pm marker.
     */
    private static final DateTimeFormatter MEDIUM_FORMATTER = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final DateTimeFormatter LONG_FORMATTER = DateTimeFormatter.ofPattern("dd.MM.yyyy h.mm a");

    /**
     * Non-final because this and lastModifiedOnLabel stay null when the constructor's item lacks
     * either date, so fillData null-checks both.
     */
    private Label createdOnLabel;

    private Label lastModifiedOnLabel;

    private final Label statusLabel;

    public BusinessFlowCell(BusinessFlow item) {
        getStyleClass().add("business-flow-cell");
        setItem(item);

        final VBox contentBox = new VBox();
        contentBox.getStyleClass().add("content-box");

        nameLabel = new Label();
        nameLabel.getStyleClass().add("name-label");

        statusLabel = new Label();
        statusLabel.getStyleClass().add("node-status-label");


        final Button expandBtn = new Button();

        final FontIcon expandFontIcon = new FontIcon();
        expandBtn.setGraphic(expandFontIcon);
        // Shows a down chevron while expanded and an up chevron while collapsed.
        expandFontIcon.iconCodeProperty()
                .bind(expandedProperty().map(it -> it ? MaterialDesign.MDI_CHEVRON_DOWN : MaterialDesign.MDI_CHEVRON_UP));
        expandBtn.getStyleClass().add("expand-btn");
        // The binding depends only on treeNodeProperty, so it is re-evaluated when the cell gets a
        // different node, not when children are added to the same node.
        expandBtn.visibleProperty().bind(Bindings.createBooleanBinding(() -> getTreeNode() != null
                        && !getTreeNode().getChildren().isEmpty(),

                treeNodeProperty()));
        // Repeats the children check so a click on a leaf never toggles expansion, and consumes
        // the event so the click stops at the button.
        expandBtn.setOnAction(event -> {
            if (getTreeNode() != null && !getTreeNode().getChildren().isEmpty()) {
                setExpanded(!isExpanded());
            }
            event.consume();
        });

        final HBox topBox = new HBox();
        topBox.getStyleClass().add("top-box");

        // This spacer takes all spare width, pushing the status label and button to the right
        // edge.
        final Region region = new Region();
        HBox.setHgrow(region, Priority.ALWAYS);

        topBox.getChildren().addAll(nameLabel, region, statusLabel,  expandBtn);
        contentBox.getChildren().add(topBox);

        if (item.getCreatedOn() != null && item.getLastModified() != null) {
            final HBox bottomBox = new HBox();
            bottomBox.getStyleClass().add("bottom-box");

            createdOnLabel = new Label();
            createdOnLabel.getStyleClass().addAll("date-label");
            final Label createdOnPrefLabel = new Label("Created on");
            createdOnPrefLabel.getStyleClass().addAll("date-pref-label");
            final VBox createdOnBox = new VBox(createdOnPrefLabel, createdOnLabel);
            createdOnBox.getStyleClass().addAll("date-box");

            lastModifiedOnLabel = new Label();
            lastModifiedOnLabel.getStyleClass().addAll("date-label");
            final Label lastModifiedOnPrefLabel = new Label("Last modified on");
            lastModifiedOnPrefLabel.getStyleClass().addAll("date-pref-label");
            final VBox lastModifiedOnBox = new VBox(lastModifiedOnPrefLabel, lastModifiedOnLabel);
            lastModifiedOnBox.getStyleClass().add("date-box");


            bottomBox.getChildren().addAll(createdOnBox, lastModifiedOnBox);
            contentBox.getChildren().add(bottomBox);
            VBox.setVgrow(bottomBox, Priority.ALWAYS);
        }
        fillData(item);


        // The lambda has one parameter, so it is an invalidation listener. It reads getItem() for
        // the current value rather than using its argument.
        itemProperty().addListener(it -> fillData(getItem()));

        setRight(null);

        setCenter(contentBox);
    }

    private void fillData(BusinessFlow newItem) {
        if (newItem != null) {
            nameLabel.setText(newItem.toString());

            final NodeStatus status = newItem.getNodeStatus();
            // A null or UNINITIALISED status shows as empty text.
            statusLabel.setText(status != null && status != NodeStatus.UNINITIALISED ? status.toString() : "");

            // Rebinding on every call replaces the earlier binding. An empty status text hides the
            // label and drops it from layout, so it takes no space.
            statusLabel.managedProperty().bind(statusLabel.visibleProperty());
            statusLabel.visibleProperty().bind(statusLabel.textProperty().isNotEmpty());

            if (createdOnLabel != null && newItem.getCreatedOn() != null) {
                createdOnLabel.setText(newItem.getCreatedOn().format(MEDIUM_FORMATTER));
            }
            if (lastModifiedOnLabel != null && newItem.getLastModified() != null) {
                lastModifiedOnLabel.setText(newItem.getLastModified().format(LONG_FORMATTER));
            }
            // With no status, every StatusCategory-derived style is cleared rather than left over
            // from a previous item.
            if (status != null) {
                UIUtil.updateStyleFromEnum(this, status.getStatusCategory());
            } else {
                UIUtil.clearStylesByEnum(this, StatusCategory.class);
            }
        } else {
            // A null item blanks every label but leaves the status styling unchanged.
            nameLabel.setText("");
            statusLabel.setText("");
            if (createdOnLabel != null) {
                createdOnLabel.setText("");
            }
            if (lastModifiedOnLabel != null) {
                lastModifiedOnLabel.setText("");
            }
        }
    }

    public String getUserAgentStylesheet() {
        // Resolves tree-view.css relative to this class's package.
        return BusinessFlowCell.class.getResource("tree-view.css").toExternalForm();
    }
}
