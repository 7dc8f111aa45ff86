/*
 * Form field whose value is one Device, chosen from a list of devices held in a ListProperty. The
 * property starts with no list, so getDevices returns null until withDevices is called.
 */
package uk.co.pelmedor.desktop.crmshell.model.form;

import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.ObservableList;

import uk.co.pelmedor.crm.product.management.model.Device;

public final class DeviceSelectionField extends Field<DeviceSelectionField, Device> {

    private final ListProperty<Device> devices = new SimpleListProperty<>();

    private DeviceSelectionField() {
    }

    public static DeviceSelectionField create() {
        return new DeviceSelectionField();
    }

    @Override
    public DeviceSelectionField cloneField() {
        // The device list is carried into the clone by reference.
        return initSuperclassFields(create().withDevices(getDevices()));
    }

    public DeviceSelectionField withDevices(ObservableList<Device> infos) {
        // Stores the given list itself rather than copying its elements, so later changes to that
        // list show through getDevices.
        devices.set(infos);
        return this;
    }

    public ObservableList<Device> getDevices() {
        return devices.get();
    }

}
