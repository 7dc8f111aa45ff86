package uk.co.pelmedor.desktop.crmshell.model.form;

import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.ObservableList;

import uk.co.pelmedor.crm.contract.management.model.PCDInfo;

/**
 * A field that represents a selection from a choice of some PCDs.
 */
public final class PCDSelectionField extends Field<PCDSelectionField, PCDInfo> {

    /**
     * Holds no list until withPCDInfos is called, so getPcdInfos returns null before that.
     */
    private final ListProperty<PCDInfo> pcdInfos = new SimpleListProperty<>();

    private PCDSelectionField() {}

    public static PCDSelectionField create() {
        return new PCDSelectionField();
    }

    /**
     * Clones the field.
     *
     * @return a cloned field
     */
    @Override
    public PCDSelectionField cloneField() {
        // The PCD choice list is carried into the clone by reference.
        return initSuperclassFields(create().withPCDInfos(getPcdInfos()));
    }

    public PCDSelectionField withPCDInfos(ObservableList<PCDInfo> infos) {
        // The list is stored by reference, so later changes to it show in this field.
        pcdInfos.set(infos);
        return this;
    }

    public ObservableList<PCDInfo> getPcdInfos() {
        return pcdInfos.get();
    }
}
