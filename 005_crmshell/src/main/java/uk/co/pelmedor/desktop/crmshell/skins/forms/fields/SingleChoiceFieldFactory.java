/*
 * Turns a single-choice field into one of three views, chosen by its type: a list, a drop-down, or
 * a row or column of radio or toggle buttons. The list and drop-down tie the field value to their
 * selection through bindings. The button form uses a small control and skin that build one toggle
 * per option in a shared toggle group. When a toggle is selected, the chosen value is written into
 * the field, into the form view's maps and into the control.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Skin;
import javafx.scene.control.SkinBase;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.desktop.crmshell.model.form.SingleChoiceField;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldDescription;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;

public class SingleChoiceFieldFactory<V> extends ChoiceFieldFactoryBase<SingleChoiceField<V>> {

    @SuppressWarnings("unchecked")
    @Override
    public FieldView createFieldView(FieldViewFactory factory, SingleChoiceField field) {
        FieldView view;
        // LIST and DROPDOWN have their own views; every other type, including SIMPLE and BUTTONS,
        // gets the button form.
        switch (field.getType()) {
            case LIST -> view = createSingleChoiceFieldList(factory, field);
            case DROPDOWN -> view = createSingleChoiceFieldDropDown(factory, field);
            default -> view = createSingleChoiceFieldSimple(factory, field);
        }
        return view;
    }

    private <V> FieldView createSingleChoiceFieldList(FieldViewFactory factory, SingleChoiceField<V> field) {
        ListView<V> listView = createListView(factory, field);
        listView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // Selecting has to happen before the binding, because binding immediately overwrites the
        // field value with the list's current, empty selection.
        listView.getSelectionModel().select(field.getValue());

        // This binding is one-way: the field value follows the selected item, and setting the
        // field value directly while it is bound throws.
        field.valueProperty().bind(listView.getSelectionModel().selectedItemProperty());

        return FieldView.create()
                .withLabel(super.createLabel(field))
                .withNode(listView);
    }

    private <V> FieldView createSingleChoiceFieldDropDown(FieldViewFactory factory, SingleChoiceField<V> field) {
        // With no predicate set, the FilteredList passes every option through and tracks changes
        // to the options list.
        FilteredList<V> filteredList = new FilteredList<>(field.getOptions());

        ComboBox<V> comboBox = new ComboBox<>();
        comboBox.setButtonCell(field.getButtonCell());
        comboBox.setCellFactory(field.getCellFactory());
        comboBox.setUserData(FieldDescription.of(field));
        comboBox.setMaxWidth(Double.MAX_VALUE);
        comboBox.setItems(filteredList);
        comboBox.setConverter(field.getConverter());
        comboBox.valueProperty().bindBidirectional(field.valueProperty());
        comboBox.disableProperty().bind(field.disabledProperty());

        field.getPromptText().ifPresent(comboBox::setPromptText);

        // Only required fields get this check, which reports an error on the combo box whenever
        // its value is null.
        if(field.isRequired()) {
            factory.getValidator().createCheck()
                    .dependsOn(field.getId(), comboBox.valueProperty()).immediateClear()
                    .decorates(comboBox).withMethod(
                            ctx -> {
                                if(ctx.get(field.getId()) == null) {
                                    ctx.error("Missing selection.");
                                }
                            }
                    );
        }

        return FieldView.create()
                .withLabel(super.createLabel(field))
                .withNode(comboBox);
    }

    private <V> FieldView createSingleChoiceFieldSimple(FieldViewFactory factory, SingleChoiceField<V> field) {
        return FieldView.create()
                .withLabel(super.createLabel(field))
                .withNode(new OptionsButtons<>(factory, field));
    }

    /**
     * Control that carries the field and the factory its skin needs, plus its own value property,
     * which the skin sets whenever a button is selected.
     */
    class OptionsButtons<V> extends Control {

        private final SingleChoiceField field;
        private final FieldViewFactory factory;

        public OptionsButtons(FieldViewFactory factory, SingleChoiceField<V> field) {
            this.factory = factory;
            this.field = field;
            setUserData(FieldDescription.of(field));
        }

        @Override
        protected Skin<?> createDefaultSkin() {
            return new OptionsButtonsSkin<>(factory, this);
        }

        public SingleChoiceField<V> getField() {
            return field;
        }

        private final ObjectProperty<V> value = new SimpleObjectProperty<>(this, "value");

        public V getValue() {
            return value.get();
        }

        public ObjectProperty<V> valueProperty() {
            return value;
        }

        public void setValue(V value) {
            this.value.set(value);
        }
    }

    class OptionsButtonsSkin<V> extends SkinBase<OptionsButtons<V>> {

        private final Pane pane;

        public OptionsButtonsSkin(FieldViewFactory factory, OptionsButtons<V> control) {
            super(control);

            SingleChoiceField<V> field = control.getField();

            // Horizontal gives a row whose buttons fill its height; any other orientation gives a
            // column whose buttons fill its width.
            if (field.getOrientation().equals(Orientation.HORIZONTAL)) {
                pane = new HBox();
                ((HBox) pane).setFillHeight(true);
            } else {
                pane = new VBox();
                ((VBox) pane).setFillWidth(true);
            }

            getChildren().setAll(pane);

            pane.getStyleClass().add("simple-choice-field");

            if (field.getType().equals(SingleChoiceField.Type.BUTTONS)) {
                // The position classes added per button below go with this class.
                pane.getStyleClass().add("button-strip");
            }

            ToggleGroup toggleGroup = new ToggleGroup();
            toggleGroup.setUserData(field.getId());
            // a required field must not lose its selection, so re-select the previous toggle
            toggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
                // Clicking the selected toggle again deselects it. For a required field the old
                // toggle is reselected at once, and that fires this listener again with a non-null
                // value, so it stops there.
                if (field.isRequired() && newValue == null) {
                    toggleGroup.selectToggle((Toggle) oldValue);
                }
            });

            ObservableList<V> options = field.getOptions();
            for (int i = 0; i < options.size(); i++) {
                V value = options.get(i);
                // SIMPLE gets radio buttons and every other type gets toggle buttons; RadioButton
                // extends ToggleButton, so the casts below hold for both.
                Node node = field.getType().equals(SingleChoiceField.Type.SIMPLE) ? new RadioButton() : new ToggleButton();
                ((ToggleButton) node).setText(field.getConverter().toString(value));
                ((ToggleButton) node).setToggleGroup(toggleGroup);
                ((ToggleButton) node).setMinWidth(Double.NEGATIVE_INFINITY);
                ((ToggleButton) node).setMaxHeight(Double.MAX_VALUE);
                ((ToggleButton) node).setUserData(FieldDescription.of(field));
                ((ToggleButton) node).selectedProperty().addListener(observable -> {
                    // Deselection does nothing here. On selection the value goes to
                    // field.withValue, its converter text goes into the form view's resolved value
                    // map, and the raw value goes into the form view's properties under the field
                    // id and into the control.
                    if (((ToggleButton) node).isSelected()) {
                        field.withValue(value);
                        factory.getPageView().getFormView().getFieldIdToResolvedValueMap().put(
                                field.getId(), field.getConverter().toString(value)
                        );
                        factory.getPageView().getFormView().getProperties().put(
                                field.getId(), value
                        );
                        control.setValue(value);
                    }
                });
                // One option gets "only"; two get "first" and "last"; three get "first", "middle"
                // and "last".
                if (i == 0) {
                    ((ToggleButton) node).getStyleClass().add(options.size() == 1 ? "only" : "first");
                } else if (i == options.size() - 1) {
                    ((ToggleButton) node).getStyleClass().add("last");
                } else {
                    ((ToggleButton) node).getStyleClass().add("middle");
                }
                pane.getChildren().add(node);
                HBox.setHgrow(node, Priority.ALWAYS);
                VBox.setVgrow(node, Priority.ALWAYS);

                // Preselecting the option equal to the field value fires the selection listener
                // above, so the form view maps are also filled for the initial value.
                if (value.equals(field.getValue())) {
                    ((ToggleButton) node).setSelected(true);
                }
            }
        }
    }
}
