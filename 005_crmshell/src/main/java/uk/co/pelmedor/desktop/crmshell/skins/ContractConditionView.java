/*
 * Lets the user pick a contract condition from a combo box and edit the expected value of that
 * condition's criteria parameter. Choosing a combo entry sets condition; the condition listener
 * publishes its parameter in selectedCriteriaParameter and selects the same-named entry in the
 * list. MultiUI reacts to the selected parameter by attaching it to the current condition and
 * showing a text, number or yes/no editor for its data type. Every edit in those editors is
 * written straight back into the parameter's expected value, so the editor handlers assume a
 * parameter is already selected.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import uk.co.pelmedor.crm.common.conditions.CriteriaParameter;
import uk.co.pelmedor.crm.common.conditions.ParameterDataType;
import uk.co.pelmedor.crm.product.management.contract.model.ContractCondition;
import uk.co.pelmedor.desktop.crmshell.fields.DoubleNumberTextField;
import uk.co.pelmedor.desktop.shell.util.UIUtil;

public class ContractConditionView extends HBox {

    private final ComboBox<ContractCondition> contractConditionComboBox;
    /**
     * The parameter being edited; MultiUI listens to it and writes expected values into it.
     */
    private final ObjectProperty<CriteriaParameter> selectedCriteriaParameter = new SimpleObjectProperty<>(this, "selectedCriteriaParameter");

    /**
     * The chosen condition, set either by the combo box or from outside.
     */
    private final ObjectProperty<ContractCondition> condition = new SimpleObjectProperty<>(this, "condition");

    public ContractCondition getCondition() {
        return condition.get();
    }

    public ObjectProperty<ContractCondition> conditionProperty() {
        return condition;
    }

    public void setCondition(ContractCondition condition) {
        this.condition.set(condition);
    }

    /**
     * The combo box is given this list property itself, so contents set through
     * setContractConditions show in the combo box.
     */
    private final ListProperty<ContractCondition> contractConditions = new SimpleListProperty<>(FXCollections.observableArrayList());

    public ObservableList<ContractCondition> getContractConditions() {
        return contractConditions.get();
    }

    public ListProperty<ContractCondition> contractConditionsProperty() {
        return contractConditions;
    }

    public void setContractConditions(ObservableList<ContractCondition> contractConditions) {
        this.contractConditions.set(contractConditions);
    }

    /**
     * Stacks three editors in one place and shows the one that fits the selected parameter's data
     * type.
     */
    class MultiUI extends StackPane {

        private final TextField textField = new TextField();
        private final DoubleNumberTextField numberField = new DoubleNumberTextField();

        private final RadioButton yesButton = new RadioButton("Yes");
        private final RadioButton noButton = new RadioButton("No");
        private final HBox hBox = new HBox(10d);

        private final Label yesNoLabel = new Label("Expected Result:");

        public MultiUI() {
            hBox.setAlignment(Pos.CENTER_LEFT);
            hBox.getChildren().setAll(yesNoLabel, yesButton, noButton);

            ToggleGroup toggleGroup = new ToggleGroup();
            toggleGroup.getToggles().setAll(yesButton, noButton);

            // Clicks store Boolean TRUE or FALSE; setSelected from code fires no action, so these
            // run only on user clicks.
            yesButton.setOnAction(evt -> selectedCriteriaParameter.get().setExpectedValue(Boolean.TRUE));
            noButton.setOnAction(evt -> selectedCriteriaParameter.get().setExpectedValue(Boolean.FALSE));

            // All editors stay hidden until a parameter is selected.
            textField.setVisible(false);
            numberField.setVisible(false);
            hBox.setVisible(false);

            // Each text change is stored at once as the expected value, as a string; the number
            // field below also stores its text as a string.
            textField.textProperty().addListener(it -> {
                selectedCriteriaParameter.get().setExpectedValue(textField.getText());
            });

            numberField.textProperty().addListener(it -> {
                selectedCriteriaParameter.get().setExpectedValue(numberField.getText());
            });

            getChildren().setAll(textField, numberField, hBox);

            // A new non-null parameter is attached to the current condition before its editor is
            // shown. Data types other than TEXT, NUMBER and BOOLEAN leave the current editor
            // visibility unchanged, and a null parameter changes nothing.
            selectedCriteriaParameter.addListener(it -> {
                CriteriaParameter criteriaParameter = selectedCriteriaParameter.get();

                if(criteriaParameter != null) {
                    CriteriaParameter clonedCriteriaParameter  = criteriaParameter;
                    getCondition().setCriteriaParameter(clonedCriteriaParameter);

                    ParameterDataType criteriaType = clonedCriteriaParameter.getCriteriaType();
                    switch (criteriaType) {
                        case TEXT: {
                            updateTextUI(clonedCriteriaParameter);
                            break;
                        }
                        case NUMBER: {
                            updateNumberUI(clonedCriteriaParameter);
                            break;
                        }
                        case BOOLEAN: {
                            updateBooleanUI(clonedCriteriaParameter);
                            break;
                        }
                    }
                }
            });
        }


        /**
         * Setting the text fires the text listener above, which writes the shown text back, so a
         * null expected value can turn into an empty string when the field held text before.
         */
        private void updateTextUI(CriteriaParameter criteriaParameter) {
            textField.setVisible(true);
            numberField.setVisible(false);
            hBox.setVisible(false);
            textField.setText(criteriaParameter.getExpectedValue() != null? criteriaParameter.getExpectedValue().toString() : "");
        }

        private void updateNumberUI(CriteriaParameter criteriaParameter) {
            textField.setVisible(false);
            numberField.setVisible(true);
            hBox.setVisible(false);
            numberField.setText(criteriaParameter.getExpectedValue() != null? criteriaParameter.getExpectedValue().toString() : "");
        }

        /**
         * A null value or any string that Boolean.valueOf reads as true selects Yes; every other
         * value selects No. A null value is then stored as TRUE so the model matches the Yes on
         * screen.
         */
        private void updateBooleanUI(CriteriaParameter criteriaParameter) {
            textField.setVisible(false);
            numberField.setVisible(false);
            hBox.setVisible(true);


            if(criteriaParameter.getExpectedValue() == null || Boolean.valueOf(criteriaParameter.getExpectedValue().toString()).equals(Boolean.TRUE)) {
                yesButton.setSelected(true);
            } else {
                noButton.setSelected(true);
            }

            if(criteriaParameter.getExpectedValue() == null) {
                criteriaParameter.setExpectedValue(Boolean.TRUE);
            }
        }
    }

    public ContractConditionView() {
        super(20d);

        setFocusTraversable(false);
        setAlignment(Pos.CENTER_LEFT);
        setFillHeight(true);

        contractConditionComboBox = new ComboBox<>();

        contractConditionComboBox.setItems(contractConditions);

        contractConditionComboBox.setButtonCell(new ContractConditionCell());
        contractConditionComboBox.setCellFactory(listView -> new ContractConditionCell());
        // Picking a combo entry makes it the current condition.
        contractConditionComboBox.valueProperty().addListener(it -> {
            setCondition(contractConditionComboBox.getValue());
        });
        getChildren().add(contractConditionComboBox);

        UIUtil.delegateFocus(this, contractConditionComboBox);

        // A new condition publishes its parameter, then the list entry with the same name gets
        // that parameter and is selected. The selection calls setCondition with the list entry, so
        // this listener runs once more and stops because nothing changes again. A null condition
        // leaves the view as it is.
        conditionProperty().addListener(it -> {
            ContractCondition condition = getCondition();

            if(condition != null) {
                selectedCriteriaParameter.set(condition.getCriteriaParameter());
                for(ContractCondition con : contractConditionComboBox.getItems()) {
                    if(con.getName().equals(condition.getName())){
                        con.setCriteriaParameter(condition.getCriteriaParameter());
                        contractConditionComboBox.setValue(con);
                        break;
                    }
                }
            }
        });

        // Added after the combo box, so the editor sits to its right.
        MultiUI multiUI = new MultiUI();
        getChildren().add(multiUI);
    }

    /**
     * Shows a condition by name; empty cells get an empty string so a reused cell drops its old
     * text.
     */
    private static class ContractConditionCell extends ListCell<ContractCondition> {

        @Override
        protected void updateItem(ContractCondition item, boolean empty) {
            super.updateItem(item, empty);
            if (!empty && item != null) {
                setText(item.getName());
            } else {
                setText("");
            }
        }
    }
}
