/*
 * Builds a multi-select view over Value options for a multiple-value-choice field, as check boxes
 * or as a multi-select list depending on the field's type. Both forms also select the first option
 * marked as the default. A required field gets a check that reports a missing selection when
 * nothing is chosen. Check boxes stay in sync with the field in both directions, while the list
 * copies its selection into the field one way.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;

import uk.co.pelmedor.desktop.crmshell.model.form.MultipleValueChoiceField;
import uk.co.pelmedor.desktop.crmshell.model.form.Value;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldDescription;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.view.MultiValueCheckBoxControl;

public class MultipleValueChoiceFieldFactory extends ValueChoiceFieldFactoryBase<MultipleValueChoiceField> {

    @Override
    public FieldView createFieldView(FieldViewFactory factory, MultipleValueChoiceField field) {
        return switch (field.getType()) {
            case SIMPLE -> createMultipleValueChoiceFieldSimple(factory, field);
            case LIST -> createMultipleValueChoiceFieldList(factory, field);
        };
    }

    private FieldView createMultipleValueChoiceFieldSimple(FieldViewFactory factory, MultipleValueChoiceField field) {
        MultiValueCheckBoxControl control = new MultiValueCheckBoxControl(field.getOrientation());
        control.getStyleClass().add("simple-choice-field");
        control.setValues(field.getOptions());
        // Binding overwrites the control's selection with the field's current list.
        Bindings.bindContentBidirectional(control.getSelectedValues(), field.getValue());

        // Only the first option flagged as the default counts, and with none flagged nothing extra
        // is selected. Because it is added after the binding, the field's list receives it too.
        Optional<Value> defaultOption = field.getOptions().stream().filter(Value::isDefaultValue).findFirst();
        defaultOption.ifPresent(value -> control.getSelectedValues().add(value));
        // The description is reapplied to every check box whenever the set of boxes changes, so
        // rebuilt boxes carry it as well.
        control.checkBoxesProperty().subscribe(() -> control.getCheckBoxes().forEach(c -> c.setUserData(FieldDescription.of(field))));

        if (field.isRequired()) {
            factory.getValidator().createCheck()
                .dependsOn(field.getId(), field.valueProperty())
                .immediateClear()
                .decorates(control)
                .withMethod(ctx -> {
                    if (control.getSelectedValues().isEmpty()) {
                        ctx.error("Missing selection.");
                    }
                });
        }

        return FieldView.create().withLabel(createLabel(field)).withNode(control);
    }

    private FieldView createMultipleValueChoiceFieldList(FieldViewFactory factory, MultipleValueChoiceField field) {
        final ListView<Value> listView = createValueListView(factory, field);
        // Multiple mode is set before selecting, so each selected value adds to the others instead
        // of replacing them.
        listView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        field.getValue().forEach(value -> listView.getSelectionModel().select(value));
        listView.setUserData(FieldDescription.of(field));
        // The binding comes after the field's values are selected, so it refills the field's list
        // with those same items instead of emptying it. For example, with the field holding A and
        // B as the default option, the selection is A, the field stays at A after binding, and
        // selecting B next makes both lists A and B.
        Bindings.bindContent(field.valueProperty().getValue(), listView.getSelectionModel().getSelectedItems());

        Optional<Value> defaultOption = field.getOptions().stream().filter(Value::isDefaultValue).findFirst();
        defaultOption.ifPresent(value -> listView.getSelectionModel().select(value));

        if (field.isRequired()) {
            factory.getValidator().createCheck()
                .dependsOn(field.getId(), field.valueProperty())
                .immediateClear()
                .decorates(listView)
                .withMethod(ctx -> {
                    // The list's selection is what the field's list mirrors, so an empty selection
                    // means an empty field value.
                    if (listView.getSelectionModel().getSelectedItems().isEmpty()) {
                        ctx.error("Missing selection.");
                    }
                });
        }

        return FieldView.create().withLabel(createLabel(field)).withNode(listView);
    }

}
