/*
 * Creates the view for a yes/no field in one of two forms. The BUTTON type builds paired YES and
 * NO toggle buttons. Their group listener writes the choice into the field and records "yes" or
 * "no" in the form view's resolved-value map, while a listener on the field's value keeps the
 * selected button in step. Every other type gets a checkbox bound two-way to the field's value,
 * with the field label as the checkbox's own text.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import uk.co.pelmedor.desktop.crmshell.model.form.YesNoField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldDescription;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.PageView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class YesNoFieldFactory extends SingleFieldFactory<YesNoField> {
    @Override
    public FieldView createFieldView(FieldViewFactory factory, YesNoField field) {
        switch (field.getType()) {
            case BUTTON:
                ToggleButton yesButton = new ToggleButton("YES");
                ToggleButton noButton = new ToggleButton("NO");

                yesButton.setMaxWidth(Double.MAX_VALUE);
                noButton.setMaxWidth(Double.MAX_VALUE);

                yesButton.getStyleClass().add("yes");
                noButton.getStyleClass().add("no");
                yesButton.setUserData(FieldDescription.of(field));
                noButton.setUserData(FieldDescription.of(field));

                PageView pageView = factory.getPageView();

                ToggleGroup toggleGroup = new ToggleGroup();
                toggleGroup.getToggles().setAll(yesButton, noButton);

                toggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
                    // In a ToggleGroup, clicking the selected toggle deselects it. For required
                    // fields the old toggle is reselected, so one answer always stays chosen.
                    if (field.isRequired() && newValue == null) {
                        toggleGroup.selectToggle(oldValue);
                        return;
                    }
                    if (newValue == yesButton) {
                        field.withValue(true);
                        // Besides passing true to the field, the string "yes" is recorded under
                        // the field id in the form view's resolved-value map.
                        pageView.getFormView().getFieldIdToResolvedValueMap().put(field.getId(), "yes");
                        return;
                    }
                    if (newValue == noButton) {
                        field.withValue(false);
                        pageView.getFormView().getFieldIdToResolvedValueMap().put(field.getId(), "no");
                        return;
                    }
                    // Reached only when the selection becomes null on a field that is not
                    // required. The field's value is left as it was; only the map entry is
                    // removed.
                    pageView.getFormView().getFieldIdToResolvedValueMap().remove(field.getId());
                });

                HBox hBox = new HBox(yesButton, noButton);
                HBox.setHgrow(yesButton, Priority.ALWAYS);
                HBox.setHgrow(noButton, Priority.ALWAYS);
                hBox.getStyleClass().add("yes-no-field");

                // This runs after the group listener is added, so the initial selection also fills
                // the resolved-value map. A null field value counts as no.
                if (Boolean.TRUE.equals(field.getValue())) {
                    toggleGroup.selectToggle(yesButton);
                } else {
                    toggleGroup.selectToggle(noButton);
                }

                // Keeps the buttons in step when the field's value changes; a null value selects
                // NO here as well.
                field.valueProperty().addListener((it) -> {
                    if (Boolean.TRUE.equals(field.getValue())) {
                        toggleGroup.selectToggle(yesButton);
                    } else {
                        toggleGroup.selectToggle(noButton);
                    }
                });
                return FieldView.create()
                    .withLabel(createLabel(field))
                    .withNode(hBox);
            default:
                // In the default form the checkbox carries the label text itself, so the FieldView
                // gets no separate label.
                CheckBox checkBox = new CheckBox();

                if (field.getLabel() != null) {
                    checkBox.setText(field.getLabel());
                }

                checkBox.setUserData(FieldDescription.of(field));
                checkBox.selectedProperty().bindBidirectional(field.valueProperty());
                checkBox.disableProperty().bind(field.disabledProperty());
                return FieldView.create().withNode(checkBox);
        }
    }
}
