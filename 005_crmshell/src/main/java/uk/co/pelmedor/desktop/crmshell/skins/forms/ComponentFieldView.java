/*
 * Lays out the occurrences of a repeatable component field as a vertical stack, with one inner
 * Wrapper per occurrence holding a GroupView, optional add and remove buttons, and a dashed
 * separator. Callers supply GroupViews through add. A wrapper's add button later builds new groups
 * from clones of the component's template fields, and its trash button removes that wrapper.
 * toJson reads the groups back in child order to serialize the field values.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Separator;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.fontawesome.FontAwesome;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.crmshell.model.form.ComponentField;
import uk.co.pelmedor.desktop.crmshell.model.form.Field;
import uk.co.pelmedor.desktop.crmshell.skins.GsonHelper;

public class ComponentFieldView extends VBox {

    private final PageView pageView;
    private final SectionView sectionView;
    private final ComponentField componentField;

    public ComponentFieldView(PageView pageView, SectionView sectionView, ComponentField componentField) {
        this.pageView = Objects.requireNonNull(pageView);
        this.sectionView = Objects.requireNonNull(sectionView);
        this.componentField = Objects.requireNonNull(componentField);
        setFillWidth(true);
        getStyleClass().add("component-field-view");
    }

    public ComponentField getComponentField() {
        return componentField;
    }

    /**
     * The first wrapper added to an empty view is primary and gets no remove button; this depends
     * on emptiness at this moment, not on index, so a wrapper inserted at index 0 later is still
     * removable.
     */
    public void add(int index, GroupView groupView) {
        getChildren().add(index, new Wrapper(groupView, getChildren().isEmpty()));
    }

    public void add(GroupView groupView) {
        getChildren().add(new Wrapper(groupView, getChildren().isEmpty()));
    }

    private void remove(Wrapper wrapper) {
        getChildren().remove(wrapper);
    }

    public JsonElement toJson() {
        // With a maximum above one the result is an object with "id" and a "value" array holding
        // each group's serialized field list in on-screen order; for example, two occurrences give
        // a two-element array.
        if (componentField.getMaxOccurrence() > 1) {
            JsonArray jsonArray = new JsonArray();
            getChildren().forEach(child -> {

                // Only Wrapper children contribute, and anything else in the children list is
                // skipped.
                if (child instanceof Wrapper wrapper) {
                    GroupView groupView = wrapper.getGroupView();
                    jsonArray.add(GsonHelper.getGson().toJsonTree(groupView.getFieldList()));
                }

            });

            JsonObject jsonObject;

            jsonObject = new JsonObject();
            jsonObject.addProperty("id", componentField.getId());
            jsonObject.add("value", jsonArray);

            return jsonObject;
        }

        // A single occurrence serializes the first group's field list directly, with no id
        // wrapper; this needs at least one child, since getFirst on an empty list throws
        // NoSuchElementException.
        Wrapper wrapper = (Wrapper) getChildren().getFirst();
        GroupView groupView = wrapper.getGroupView();
        return GsonHelper.getGson().toJsonTree(groupView.getFieldList());
    }

    class Wrapper extends VBox {

        private final GroupView groupView;

        public Wrapper(GroupView groupView, boolean primary) {
            this.groupView = Objects.requireNonNull(groupView);
            setFillWidth(true);
            setSpacing(20);

            // Style hook applied when the component groups more than one field.
            if (componentField.getFields().size() > 1) {
                getStyleClass().add("multiple-fields");
            }

            // add group view
            getChildren().add(groupView);
            VBox.setVgrow(groupView, Priority.ALWAYS);

            // maximum occurrence > 1?
            if (componentField.getMaxOccurrence() > 1) {

                // add button bar
                HBox buttonBar = new HBox();
                buttonBar.getStyleClass().add("button-bar");
                buttonBar.setAlignment(Pos.CENTER_RIGHT);

                // add
                Button addButton = new Button();
                addButton.setGraphic(new FontIcon(FontAwesome.PLUS));
                addButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

                // only visible while more occurrences are allowed
                addButton.visibleProperty().bind(Bindings.createBooleanBinding(() -> ComponentFieldView.this.getChildren().size() < componentField.getMaxOccurrence(), ComponentFieldView.this.getChildren()));
                // The visibility binding watches the outer children list, so with a maximum of 3
                // every add button hides once a third wrapper exists and reappears after a
                // removal; tying managed to visible makes a hidden button give up its layout
                // space.
                addButton.managedProperty().bind(addButton.visibleProperty());
                addButton.setOnAction((ActionEvent evt) -> {
                    // New occurrences start from clones of the component's template fields, not
                    // from this group's current values, and are inserted directly below this
                    // wrapper.
                    GroupView newGroupView = new GroupView(pageView, sectionView, clone(componentField.getFields()));
                    ComponentFieldView.this.add(ComponentFieldView.this.getChildren().indexOf(Wrapper.this) + 1, newGroupView);
                });
                buttonBar.getChildren().add(addButton);

                // not primary?
                if (!primary) {
                    Button removeButton = new Button();
                    removeButton.setGraphic(new FontIcon(FontAwesome.TRASH));
                    removeButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                    removeButton.setOnAction((ActionEvent evt) -> {
                        ComponentFieldView.this.remove(Wrapper.this);
                    });
                    // Index 0 puts the trash button left of the add button.
                    buttonBar.getChildren().add(0, removeButton);
                }

                getChildren().add(buttonBar);
            }

            // add separator
            Separator separator = new Separator(Orientation.HORIZONTAL);
            separator.getStyleClass().add("dashed-separator");
            getChildren().add(separator);
        }

        public GroupView getGroupView() {
            return groupView;
        }

        private List<Field<?, ?>> clone(List<Field<?, ?>> fields) {
            // Maps each template field through cloneField into a new list, leaving the template
            // list unchanged.
            return fields.stream().map(field -> field.cloneField()).collect(Collectors.toList());
        }
    }
}
