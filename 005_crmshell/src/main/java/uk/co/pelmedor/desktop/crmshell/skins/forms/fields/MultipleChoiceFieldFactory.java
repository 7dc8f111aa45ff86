/*
 * Builds a multi-select view for a multiple-choice form field, either a set of check boxes or a
 * multi-select list, depending on the field's type. In both forms, a required field gets a check
 * that reports a missing selection when nothing is chosen. The check-box form keeps selections in
 * sync with the field in both directions. The list form pre-selects the field's values and then
 * copies the list's selection into the field one way.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import javafx.beans.binding.Bindings;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;

import uk.co.pelmedor.desktop.crmshell.model.form.MultipleChoiceField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldDescription;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.view.MultiCheckBoxControl;

public class MultipleChoiceFieldFactory<V> extends ChoiceFieldFactoryBase<MultipleChoiceField<V>> {

    @Override
    public FieldView createFieldView(FieldViewFactory factory, MultipleChoiceField field) {
        // SIMPLE yields check boxes laid out in the field's orientation, and LIST yields a
        // selection list.
        return switch (field.getType()) {
            case SIMPLE -> createMultipleChoiceFieldSimple(factory, field);
            case LIST -> createMultipleChoiceFieldList(factory, field);
        };
    }

    /**
     * The method's V shadows the class's V and is taken from the field passed in.
     */
    private <V> FieldView createMultipleChoiceFieldSimple(FieldViewFactory factory, MultipleChoiceField<V> field) {
        MultiCheckBoxControl<V> control = new MultiCheckBoxControl<>(field.getOrientation());
        control.getStyleClass().add("simple-choice-field");
        control.getValues().setAll(field.getOptions());
        Bindings.bindContentBidirectional(control.getSelectedValues(), field.getValue());
        // The description is reapplied to every check box each time the check box set changes, so
        // newly built boxes carry it too.
        control.checkBoxesProperty().subscribe(() -> control.getCheckBoxes().forEach(c -> c.setUserData(FieldDescription.of(field))));

        if (field.isRequired()) {
            factory.getValidator().createCheck()
                .dependsOn(field.getId(), field.valueProperty())
                .immediateClear()
                .decorates(control)
                .withMethod(ctx -> {
                    // The control's selected values mirror the field's list through the content
                    // binding, so an empty selection here means an empty field value.
                    if (control.getSelectedValues().isEmpty()) {
                        ctx.error("Missing selection.");
                    }
                });
        }

        return FieldView.create().withLabel(createLabel(field)).withNode(control);
    }

    private <V> FieldView createMultipleChoiceFieldList(FieldViewFactory factory, MultipleChoiceField<V> field) {
        final ListView<V> listView = createListView(factory, field);
        // Multiple mode must be set before the values are selected. In single mode, each select
        // call replaces the previous selection.
        listView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        field.getValue().forEach(v -> listView.getSelectionModel().select(v));
        listView.setUserData(FieldDescription.of(field));

        if (field.isRequired()) {
            factory.getValidator().createCheck()
                .dependsOn(field.getId(), field.valueProperty())
                .immediateClear()
                .decorates(listView)
                .withMethod(ctx -> {
                    if (listView.getSelectionModel().getSelectedItems().isEmpty()) {
                        ctx.error("Missing selection.");
                    }
                });
        }

        // This binding must come after the pre-selection, because it first replaces the field's
        // list with the selected items. Bound earlier, it would empty the field before its values
        // could be selected. From here on the field follows the selection, but edits to the field
        // do not move the selection.
        Bindings.bindContent(field.getValue(), listView.getSelectionModel().getSelectedItems());

        return FieldView.create().withLabel(createLabel(field)).withNode(listView);
    }

}
