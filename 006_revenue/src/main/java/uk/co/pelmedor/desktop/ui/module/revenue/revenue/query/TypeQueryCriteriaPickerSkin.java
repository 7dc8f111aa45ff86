/*
 * Skin that shows one check box per Type constant and keeps the control's TypeQueryCriteria in
 * step with the ticked boxes. Ticking or unticking a box runs valueUpdater, which writes the names
 * of all ticked types to the control, or null when none are ticked. An outside change to the value
 * instead rebuilds every box from that value. The internalUpdate flag tells these two directions
 * apart.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.revenue.query;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import uk.co.pelmedor.crm.revenue.management.model.query.TypeQueryCriteria;

class TypeQueryCriteriaPickerSkin extends SkinBase<TypeQueryCriteriaPicker> {
    /**
     * The constant names are the strings the criteria stores, so renaming a constant changes both
     * what is written and what is matched.
     */
    public static enum Type {
        Gas,
        Electricity,
        Subscription,
        Device
    }

    private final HBox container = new HBox();

    /**
     * Reads the boxes in child order, which build makes enum order. The list therefore follows
     * Gas, Electricity, Subscription, Device whatever order the boxes were ticked in. The cast
     * relies on build adding nothing but check boxes.
     */
    private final InvalidationListener valueUpdater = (obs) -> {
        this.internalUpdate = true;
        try {
            List<Type> types = new ArrayList<>();
            for (Node node : this.container.getChildren()) {
                CheckBox checkBox = (CheckBox) node;
                if (checkBox.isSelected()) {
                    types.add((Type) checkBox.getUserData());
                }
            }
            if (types.isEmpty()) {
                this.getSkinnable().setValue(null);
            } else {
                TypeQueryCriteria typeCriteria = new TypeQueryCriteria();
                typeCriteria.setTypes(types.stream().map(Type::name).toList());
                this.getSkinnable().setValue(typeCriteria);
            }
        } finally {
            this.internalUpdate = false;
        }
    };

    private boolean internalUpdate;

    protected TypeQueryCriteriaPickerSkin(TypeQueryCriteriaPicker typesChooser) {
        super(typesChooser);

        this.container.getStyleClass().add("type-query-criteria-picker");
        // The cast picks the InvalidationListener overload of addListener. The flag skips rebuilds
        // caused by valueUpdater's own writes, so the boxes the user is clicking are not replaced.
        typesChooser.valueProperty().addListener((InvalidationListener) obs -> {
            if (!this.internalUpdate) {
                this.build();
            }
        });

        this.build();

        this.getChildren().add(this.container);
    }

    private void build() {
        List<CheckBox> checkBoxes = new ArrayList<>();

        // Filled from the control's value, so a rebuild ticks the boxes of the types it holds.
        List<Type> selected = new ArrayList<>();
        TypeQueryCriteria value = this.getSkinnable().valueProperty().getValue();
        // Strings in the value that match no Type name are ignored, and a null value or a null
        // list leaves every box unticked.
        if (value != null && value.getTypes() != null) {
            for (Type type : Type.values()) {
                if (value.getTypes().contains(type.name())) {
                    selected.add(type);
                }
            }
        }

        for (Type type : Type.values()) {
            CheckBox checkBox = new CheckBox();
            checkBox.setText(type.name());
            checkBox.setUserData(type);
            checkBox.setMaxWidth(Double.MAX_VALUE);
            checkBox.setSelected(selected.contains(type));
            checkBox.selectedProperty().addListener(this.valueUpdater);

            HBox.setHgrow(checkBox, Priority.ALWAYS);

            checkBoxes.add(checkBox);
        }

        // Replaces all earlier boxes at once. Each new box gets its listener only after its
        // initial setSelected, so building never writes to the control.
        this.container.getChildren().setAll(checkBoxes);
    }
}
