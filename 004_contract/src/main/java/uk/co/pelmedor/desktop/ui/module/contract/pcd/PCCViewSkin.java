/*
 * Renders a PCCView as a header row above a details box, and rebuilds all children whenever the
 * view's condition changes. The header shows an icon and the name. Mandatory conditions then get
 * an "ESSENTIAL" tag, and others get edit and delete buttons; the view's move button comes last in
 * both cases. The details show the description, whether the condition is mandatory, who supplies
 * the value, and the expected result formatted by criteria type.
 */
package uk.co.pelmedor.desktop.ui.module.contract.pcd;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.common.conditions.CriteriaParameter;
import uk.co.pelmedor.crm.common.conditions.ParameterDataType;
import uk.co.pelmedor.crm.contract.management.model.ProductContractCondition;
import uk.co.pelmedor.crm.product.management.contract.model.AgentType;
import uk.co.pelmedor.crm.product.management.contract.model.ContractCondition;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class PCCViewSkin extends SkinBase<PCCView> {

    public PCCViewSkin(PCCView view) {
        super(view);
        vBox.setFillWidth(true);
        vBox.getStyleClass().add("pcc-content");
        getChildren().add(vBox);
        // Every condition change triggers a full rebuild. The direct call below renders whatever
        // condition is already set.
        view.conditionProperty().addListener(it -> updateView());
        updateView();
    }

    /**
     * Initialized before the constructor body runs, so the constructor can configure and attach
     * it.
     */
    private final VBox vBox = new VBox();

    private void updateView() {
        // Clearing first means a null condition leaves an empty card rather than stale content.
        vBox.getChildren().clear();
        PCCView view = getSkinnable();
        ProductContractCondition condition = view.getCondition();
        if (condition == null) {
            return;
        }

        final FontIcon icon = new FontIcon(CrmIcon.LIST);
        final Label nameLabel = new Label(condition.getName());
        nameLabel.getStyleClass().add("name-label");
        nameLabel.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(nameLabel, Priority.ALWAYS);

        // The same button is reused on every rebuild. Adding it to the new header takes it out of
        // the discarded one, because a node has only one parent.
        final Button moveButton = view.getMoveButton();
        moveButton.setGraphic(new FontIcon(CrmIcon.MOVE));

        final HBox header = new HBox();
        header.getStyleClass().add("header");
        if (condition.isMandatory()) {
            final Label requiredLabel = new Label("ESSENTIAL");
            requiredLabel.getStyleClass().add("required-label");
            header.getChildren().setAll(icon, nameLabel, requiredLabel, moveButton);
        } else {
            final Button editButton = new Button();
            editButton.setGraphic(new FontIcon(CrmIcon.EDIT));
            // The handler captures the condition current at this rebuild. Because each change
            // rebuilds the header, the handler stays in step with the view.
            editButton.setOnAction(actionEvent -> view.getOnEdit().accept(condition));
            final Button deleteButton = new Button();
            deleteButton.setGraphic(new FontIcon(CrmIcon.TRASHCAN));
            deleteButton.setOnAction(event -> view.getOnDelete().accept(condition));
            header.getChildren().setAll(icon, nameLabel, editButton, deleteButton, moveButton);
        }

        final VBox innerBox = new VBox();
        innerBox.getStyleClass().add("inner-box");
        VBox.setVgrow(innerBox, Priority.ALWAYS);

        final Label descriptionLabel = new Label(condition.getDescription());
        descriptionLabel.setWrapText(true);
        descriptionLabel.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
        descriptionLabel.setAlignment(Pos.TOP_LEFT);
        VBox.setVgrow(descriptionLabel, Priority.ALWAYS);
        innerBox.getChildren().add(descriptionLabel);

        final ContractCondition contractCondition = condition.getContractCondition();
        CriteriaParameter criteriaParameter = contractCondition.getCriteriaParameter();
        ParameterDataType criteriaType = criteriaParameter.getCriteriaType();

        if (condition.isMandatory()) {
            innerBox.getChildren().add(new Label("Condition is mandatory."));
        } else {
            innerBox.getChildren().add(new Label("This condition is optional."));
        }

        // A null agent type, or any type other than USER, falls through to the system-verified
        // text.
        if (condition.getAgentType() != null && condition.getAgentType().equals(AgentType.USER)) {
            Label enteredByUserLabel = new Label("The value for this condition will be entered by the user.");
            innerBox.getChildren().add(enteredByUserLabel);
        } else {
            Label enteredByUserLabel = new Label("The condition will be verified by the system.");
            innerBox.getChildren().add(enteredByUserLabel);
        }

        HBox hBox = new HBox(10.0);
        hBox.getChildren().add(new Label("Expected result: "));
        hBox.setAlignment(Pos.CENTER_LEFT);
        // TEXT and NUMBER show the expected value followed by ". ", so 42 appears as "42. ", and a
        // null value shows as empty. BOOLEAN shows Yes or No. Any other type leaves only the
        // "Expected result:" caption.
        switch (criteriaType) {
            case TEXT:
            case NUMBER:
                final Label resultLabel1 = new Label(
                        criteriaParameter.getExpectedValue() == null ? "" : criteriaParameter.getExpectedValue().toString() + ". ");
                resultLabel1.getStyleClass().add("result-label");
                hBox.getChildren().add(resultLabel1);
                break;
            case BOOLEAN:
                final Label resultLabel2 = new Label(getYesNoText(criteriaParameter));
                resultLabel2.getStyleClass().add("result-label");
                hBox.getChildren().add(resultLabel2);
                break;
            default:
        }
        innerBox.getChildren().add(hBox);

        // The outer box holds exactly the header and the details; setAll replaces anything left
        // over.
        vBox.getChildren().setAll(header, innerBox);
    }

    /**
     * Parses the value's string form case-insensitively, so true or "TRUE" gives "Yes", while
     * "yes", "1" or any other text gives "No". A null value gives an error message instead.
     */
    private String getYesNoText(CriteriaParameter expectedParameter) {
        Object value = expectedParameter.getExpectedValue();
        if (value == null) {
            return "Error: unspecified expected value!";
        }

        boolean yes = Boolean.parseBoolean(value.toString());
        if (yes) {
            return "Yes";
        } else {
            return "No";
        }
    }
}
