/*
 * Builds the view for a single-choice form field in one of three shapes picked by the field type:
 * a list, a drop-down, or a strip of radio or toggle buttons. The list ties the field's value to
 * the list selection. The drop-down and the buttons copy each selection into the form's shared
 * properties map and its resolved-value map, both keyed by field id. Child fields watch that
 * properties map, and ValueOptionsButtonsSkin rebuilds its buttons whenever the entry for its
 * parent field changes, showing only the options that belong to the parent's chosen value.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.geometry.Orientation;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Skin;
import javafx.scene.control.SkinBase;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.crmshell.model.form.SingleValueChoiceField;
import uk.co.pelmedor.desktop.crmshell.model.form.Value;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldDescription;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

public class SingleValueChoiceFieldFactory extends ValueChoiceFieldFactoryBase<SingleValueChoiceField> {

    @Override
    public FieldView createFieldView(FieldViewFactory factory, SingleValueChoiceField field) {
        FieldView view = null;
        switch (field.getType()) {
            case LIST -> view = createSingleValueChoiceFieldList(factory, field);
            case DROPDOWN -> view = createSingleValueChoiceFieldDropDown(factory, field);

            // all other types end up creating ValueOptionsButtons
            default -> view = createSingleValueChoiceFieldSimple(factory, field);
        }
        return view;
    }

    private FieldView createSingleValueChoiceFieldList(FieldViewFactory factory, SingleValueChoiceField field) {
        ListView<Value> listView = createValueListView(factory, field);
        listView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // The stored value is selected before binding because the binding on the next line at once
        // copies the selected item into the field; binding first would replace the stored value
        // with null before it could be read.
        listView.getSelectionModel().select(field.getValue());
        field.valueProperty().bind(listView.getSelectionModel().selectedItemProperty());

        return FieldView.create()
                .withLabel(createLabel(field))
                .withNode(listView);
    }

    private FieldView createSingleValueChoiceFieldDropDown(FieldViewFactory factory, SingleValueChoiceField field) {
        ObservableList<Value> options = field.getOptions();
        FilteredList<Value> filteredList = new FilteredList<>(options);
        ComboBox<Value> comboBox = new ComboBox<>();
        comboBox.setUserData(FieldDescription.of(field));
        comboBox.setMaxWidth(Double.MAX_VALUE);
        // The combo shows a FilteredList over the field's options, and this filtered view, not the
        // option list itself, is what installMapListener receives further down.
        comboBox.setItems(filteredList);
        comboBox.setConverter(DEFAULT_VALUE_STRING_CONVERTER);
        // Two-way binding: the combo starts at the field's value, and picking an item writes it
        // back to the field.
        comboBox.valueProperty().bindBidirectional(field.valueProperty());
        comboBox.disableProperty().bind(field.disabledProperty());
        field.getPromptText().ifPresent(comboBox::setPromptText);

        // Each change is copied into the form properties, so child fields keyed on this field id
        // can refilter. A null value (a cleared combo) resolves to a null label.
        comboBox.valueProperty().addListener(observable -> {
            // This listener is registered before the default and fallback selections below, so
            // those selections are also published to the form maps.
            String id = field.getId();
            Value value = comboBox.getValue();
            LoggingDomain.VIEW.debug("combo box selection: field id = " + id + ", value = " + value);
            // The properties entry holds the Value object itself, whose id child fields use for
            // filtering, while the resolved map gets only its label text.
            factory.getPageView().getFormView().getProperties().put(id, value);
            factory.getPageView().getFormView().getFieldIdToResolvedValueMap().put(id, value == null ? null : value.getLabel());
        });

        // When the field holds no value, only the first option flagged as default is selected;
        // later defaults are ignored.
        options.stream()
                .filter(value -> comboBox.getValue() == null)
                .filter(Value::isDefaultValue)
                .findFirst()
                .ifPresent(value -> comboBox.getSelectionModel().select(value));

        // falls back to selecting the first option
        installMapListener(
                factory,
                filteredList,
                field,
                () -> comboBox.getSelectionModel().select(0)
        );

        return FieldView.create()
                .withLabel(createLabel(field))
                .withNode(comboBox);
    }

    /**
     * The buttons are not created here; the returned control builds them through its skin once it
     * is skinned.
     */
    private FieldView createSingleValueChoiceFieldSimple(FieldViewFactory factory, SingleValueChoiceField field) {
        return FieldView.create()
                .withLabel(createLabel(field))
                .withNode(new ValueOptionsButtons(factory, field));
    }

    /**
     * Holds the field and the chosen Value. The skin creates the buttons and sets the value
     * property whenever a button is selected, so the property mirrors the current selection.
     */
    public static class ValueOptionsButtons extends Control {

        public ValueOptionsButtons(FieldViewFactory factory, SingleValueChoiceField field) {
            getStyleClass().add("value-options-buttons");
            this.factory = factory;
            this.field = field;
            // Field initializers have already run at this point, so the value property exists and
            // can be seeded from the field before any skin is created.
            setValue(field.getValue());
            // The control itself is skipped by keyboard traversal; when it does gain focus, the
            // skin passes that focus on to its first button.
            setFocusTraversable(false);
        }

        /**
         * Kept only so the skin can be created with access to the page and form views.
         */
        private final FieldViewFactory factory;

        @Override
        protected Skin<?> createDefaultSkin() {
            return new ValueOptionsButtonsSkin(factory, this);
        }

        private final SingleValueChoiceField field;

        public SingleValueChoiceField getField() {
            return field;
        }

        private final ObjectProperty<Value> value = new SimpleObjectProperty<>(this, "value");

        public Value getValue() {
            return value.get();
        }

        public ObjectProperty<Value> valueProperty() {
            return value;
        }

        public void setValue(Value value) {
            this.value.set(value);
        }
    }

    /**
     * Builds one button per visible option inside an HBox or VBox, and throws the whole set away
     * and builds it again whenever the parent field's entry in the form properties changes.
     */
    private static class ValueOptionsButtonsSkin extends SkinBase<ValueOptionsButtons> {

        /**
         * Replaced on every rebuild, so the focus listener always works on whichever pane is
         * current.
         */
        private Pane pane;

        public ValueOptionsButtonsSkin(FieldViewFactory factory, ValueOptionsButtons control) {
            super(control);

            SingleValueChoiceField field = control.getField();

            // This listener can only fire after the buildView call at the end of the constructor
            // has assigned pane, so pane is set when it is read here.
            control.focusedProperty().addListener(observable -> {
                if (control.isFocused() && !pane.getChildren().isEmpty()) {
                    pane.getChildren().getFirst().requestFocus();
                }
            });

            // listen and process any parent form properties changing
            MapChangeListener<? super Object, ? super Object> listener = change -> {
                Object key = change.getKey();
                if (key instanceof String fieldId) {
                    if (field.getParentId().isPresent() && fieldId.equals(field.getParentId().get())) {
                        // A put, including one that replaces an existing entry, rebuilds with only
                        // the options of the new parent value. A put of a non-Value object changes
                        // nothing, and a removal rebuilds with every option shown.
                        if (change.wasAdded()) {
                            Object obj = change.getValueAdded();
                            if (obj instanceof Value value) {
                                String id = value.getId();
                                LoggingDomain.VIEW.debug("applying predicate, parent value ID: " + id);
                                buildView(factory, id);
                            }
                        } else {
                            buildView(factory, null);
                        }
                    }
                }
            };

            // listen to the form properties
            factory.getPageView().getFormView().getProperties().addListener(listener);
            // The first build shows every option, even when an entry for the parent already exists
            // in the form properties, because the listener reacts only to later changes.
            buildView(factory, null);
        }

        /**
         * A null parentId means no filtering. Each call makes a new pane and a new toggle group,
         * so no button from an earlier build stays in the skin.
         */
        private void buildView(FieldViewFactory factory, String parentId) {
            ValueOptionsButtons control = getSkinnable();
            SingleValueChoiceField field = control.getField();

            if (field.getOrientation().equals(Orientation.HORIZONTAL)) {
                pane = new HBox();
                ((HBox) pane).setFillHeight(true);
            } else {
                pane = new VBox();
                ((VBox) pane).setFillWidth(true);
            }
            // setAll replaces the previous pane, so a rebuild never leaves two sets of buttons in
            // the skin.
            getChildren().setAll(pane);
            pane.getStyleClass().add("simple-choice-field");
            if (field.getType().equals(SingleValueChoiceField.Type.BUTTONS)) {
                pane.getStyleClass().add("button-strip");
            }

            ToggleGroup toggleGroup = new ToggleGroup();
            toggleGroup.setUserData(field.getId());
            // For a required field, clicking the selected toggle button leaves the group with
            // nothing selected; this puts the old toggle back so the field keeps a value. Clicking
            // a radio button that is already selected does not deselect it.
            toggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
                if (field.isRequired() && newValue == null) {
                    toggleGroup.selectToggle(oldValue);
                }
            });

            ObservableList<Value> options = field.getOptions();
            // The index runs over every option, not just the ones shown, so the position style
            // classes below follow the full list.
            for (int i = 0; i < options.size(); i++) {
                Value value = options.get(i);

                // check to see if this option should be shown or hidden based on whether this is attached to a parent
                if (parentId == null || parentId.equals(value.getParentId().orElse(parentId))) {
                    // SIMPLE gets radio buttons; every other type that reaches this skin gets
                    // plain toggle buttons.
                    ToggleButton node = field.getType().equals(SingleValueChoiceField.Type.SIMPLE) ? new RadioButton() : new ToggleButton();
                    node.setText(value.getLabel());
                    node.setUserData(FieldDescription.of(field, value.getDescription().orElse(null)));
                    node.setId(value.getId());
                    node.setToggleGroup(toggleGroup);
                    node.setMinWidth(Double.NEGATIVE_INFINITY);
                    node.setMaxHeight(Double.MAX_VALUE);
                    // Only a selection is published; after a deselect, the field value, the
                    // resolved label and the form property keep the last selected option. Writing
                    // the form property notifies the skins of child fields, which rebuild their
                    // buttons for this value.
                    node.selectedProperty().addListener(observable -> {
                        if (node.isSelected()) {
                            field.withValue(value);
                            factory.getPageView().getFormView().getFieldIdToResolvedValueMap().put(field.getId(), value.getLabel());
                            factory.getPageView().getFormView().getProperties().put(field.getId(), value);
                            control.setValue(value);
                        }
                    });

                    // With three options the buttons get first, middle and last; a single option
                    // gets only.
                    if (i == 0) {
                        if (options.size() == 1) {
                            node.getStyleClass().add("only");
                        } else {
                            node.getStyleClass().add("first");
                        }
                    } else if (i == options.size() - 1) {
                        node.getStyleClass().add("last");
                    } else {
                        node.getStyleClass().add("middle");
                    }

                    // A default is selected only when the field holds no value; selecting it sets
                    // the value, so only the first default is selected.
                    if (value.equals(field.getValue()) || (field.getValue() == null && value.isDefaultValue())) {
                        // Setting selected fires the selection listener above, so a preselected or
                        // default option is written to the field and to both form maps during the
                        // build.
                        node.setSelected(true);
                    }

                    if (value.getIcon().isPresent()) {
                        node.setGraphic(new FontIcon(value.getIcon().get()));
                    }

                    // The maximum size and grow priority let each button fill the pane along
                    // either orientation.
                    node.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
                    HBox.setHgrow(node, Priority.ALWAYS);
                    VBox.setVgrow(node, Priority.ALWAYS);

                    pane.getChildren().add(node);
                }
            }
        }
    }
}
