/*
 * Shell module for broker management whose sessions each wrap one broker instance.
 * showBrokerInstance reuses or creates the session for an instance and selects it. A listener set
 * in the constructor then copies the selection into a typed read-only property and switches the
 * screen to BROKER_INSTANCE, and session views bind to that property. getRestoreSessionSupplier
 * rebuilds a session from a stored id through a blocking service call, and isImplemented makes the
 * module available only in a dev environment.
 */
package uk.co.pelmedor.desktop.ui.module.broker;

import jakarta.inject.Singleton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

import org.kordamp.ikonli.Ikon;

import uk.co.pelmedor.crm.broker.management.model.BrokerInstance;
import uk.co.pelmedor.crm.broker.management.service.client.BrokerServices;
import uk.co.pelmedor.desktop.crmshell.CrmModuleWithSessionSupport;
import uk.co.pelmedor.desktop.crmshell.util.EnvUtil;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.icons.crm.CrmIcon;

@Singleton
public class BrokerManagementModule extends CrmModuleWithSessionSupport<BrokerInstanceSession, BrokerManagementModule> {

    /**
     * Screen key that the module view compares against getDisplay to decide when to show the
     * instance session view.
     */
    public static final String BROKER_INSTANCE = "broker-instance";

    public BrokerManagementModule() {
        super("Broker Management", "Brokers");
        // The screen only changes when a session is selected. Clearing the selection nulls the
        // typed property but leaves the current screen as it is.
        selectedSessionProperty().addListener(it -> {
            var selectedSession = getSelectedSession();
            if (selectedSession != null) {
                selectedBrokerInstanceSession.set(selectedSession);
                setScreen(BROKER_INSTANCE);
            } else {
                selectedBrokerInstanceSession.set(null);
            }
        });
    }

    @Override
    protected BiFunction<String, String, BrokerInstanceSession> getRestoreSessionSupplier() {
        var shell = getShell();
        var brokerServices = shell.getInstance(BrokerServices.class);
        // The second argument is used only in the log message. A null result means the session
        // could not be restored, either because the response was unsuccessful or because the call
        // threw an IOException.
        return (id, clazz) -> {
            try {
                var response = brokerServices.getBrokerInstance(id).execute();
                if (!response.isSuccessful()) {
                    return null;
                }
                return BrokerInstanceSession.of(getShell(), response.body());
            } catch (IOException e) {
                LoggingDomain.SERVICE.error("error while restoring session, id = " + id + ", class = " + clazz);
                return null;
            }
        };
    }

    @Override
    public boolean isImplemented() {
        return EnvUtil.isDev();
    }

    @Override
    public int getOrder() {
        return 35;
    }

    @Override
    public Ikon getIkon() {
        return CrmIcon.MODULE_BROKER_MANAGEMENT;
    }

    @Override
    public List<String> getModuleStylesheets() {
        var stylesheets = new ArrayList<String>();
        // getResource returns null when broker.css is missing beside this class, and
        // toExternalForm would then throw.
        stylesheets.add(BrokerManagementModule.class.getResource("broker.css").toExternalForm());
        return stylesheets;
    }

    public void showBrokerInstance(BrokerInstance instance) {
        // The supplier runs only when no session exists yet for this instance. Selecting the
        // session fires the constructor's listener, which switches the screen.
        setSelectedSession(getOrCreateSession(instance, () -> BrokerInstanceSession.of(getShell(), instance)));
    }

    private final ReadOnlyObjectWrapper<BrokerInstanceSession> selectedBrokerInstanceSession = new ReadOnlyObjectWrapper<>(this, "selectedBrokerInstanceSession");

    public final ReadOnlyObjectProperty<BrokerInstanceSession> selectedBrokerInstanceSessionProperty() {
        return selectedBrokerInstanceSession.getReadOnlyProperty();
    }

    public final BrokerInstanceSession getSelectedBrokerInstanceSession() {
        return selectedBrokerInstanceSession.get();
    }

    @Override
    public BrokerManagementModuleView createView() {
        return getShell().getInstance(BrokerManagementModuleView.class);
    }
}
