/*
 * Runs the contract management module of the CRM shell, which keeps one session per opened product
 * contract definition and mirrors the selected one into a read-only property of its own. The
 * shell's open handler, loadProductContractDefinition and showProductContractDefinition all end in
 * getOrCreateSession followed by setSelectedSession. The selection listener then switches the
 * screen to PCD. Sessions restored by the shell are rebuilt by fetching the definition again by id
 * from ProductContractsService, so that supplier needs the shell to be set first.
 */
package uk.co.pelmedor.desktop.ui.module.contract;

import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Singleton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

import org.kordamp.ikonli.Ikon;

import retrofit2.Response;

import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.crm.product.management.client.ProductContractsService;
import uk.co.pelmedor.desktop.crmshell.CrmModuleWithSessionSupport;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.ui.module.contract.pcd.PCDSession;
import uk.co.pelmedor.icons.crm.CrmIcon;

@Singleton
public class ContractManagementModule extends CrmModuleWithSessionSupport<ContractSession<?, ?>, ContractManagementModule> {

    /**
     * Screen key passed to setScreen here and compared by ContractManagementModuleView to decide
     * when the session view is shown.
     */
    public static final String PCD = "pcd";

    public ContractManagementModule() {
        super("Contract Management", "Contracts");

        // Keeps selectedPCDSession in step with the generic selection. A selected session that is
        // not a PCDSession leaves the previous value and screen untouched, and only a null
        // selection clears it.
        selectedSessionProperty().addListener(observable -> {
            ContractSession selectedSession = (ContractSession) getSelectedSession();
            if (selectedSession != null) {
                if (selectedSession instanceof PCDSession) {
                    selectedPCDSession.set((PCDSession) selectedSession);
                    setScreen(PCD);
                }
            } else {
                selectedPCDSession.set(null);
            }
        });

        // Registers the handler each time a non-null shell is set. It opens the module first, then
        // shows the definition, then selects the module.
        shellProperty().addListener(observable -> {
            CrmShell shell = getShell();
            if (shell != null) {
                shell.registerOpenHandler(ProductContractDefinition.class, details -> {
                    shell.openModule(this);
                    showProductContractDefinition(details);
                    shell.setSelectedModule(this);
                });
            }
        });
    }

    @Override
    protected BiFunction<String, String, ContractSession<?, ?>> getRestoreSessionSupplier() {
        CrmShell shell = getShell();
        ProductContractsService productContractsService = shell.getInstance(ProductContractsService.class);

        return (id, clazz) -> {
            try {
                Response<ProductContractDefinition> response = productContractsService.getProductContract(id).execute();
                if (!response.isSuccessful()) {
                    return null;
                } else {
                    return PCDSession.of(getShell(), response.body());
                }
            } catch (IOException e) {
                LoggingDomain.SERVICE.error("error while restoring session, id = " + id + ", class = " + clazz);
                return null;
            }
        };
    }

    @Override
    public int getOrder() {
        return 30;
    }

    @Override
    public Ikon getIkon() {
        return CrmIcon.MODULE_CONTRACT_MANAGEMENT;
    }

    @Override
    public List<String> getModuleStylesheets() {
        List<String> stylesheets = new ArrayList<>();
        // The stylesheet is resolved relative to this class's package.
        stylesheets.add(ContractManagementModule.class.getResource("contract.css").toExternalForm());
        return stylesheets;
    }

    @Override
    public boolean isImplemented() {
        return true;
    }

    public void showProductContractDefinition(ProductContractDefinition definition) {
        // The definition is the session key, so showing the same definition again reuses its
        // session instead of building a new one.
        setSelectedSession(getOrCreateSession(definition, () -> PCDSession.of(getShell(), definition)));
    }

    /**
     * Written only by the selection listener in the constructor.
     */
    private final ReadOnlyObjectWrapper<PCDSession> selectedPCDSession = new ReadOnlyObjectWrapper<>(this, "selectedPCDSession");


    public final ReadOnlyObjectProperty<PCDSession> selectedPCDSessionProperty() {
        return selectedPCDSession.getReadOnlyProperty();
    }


    public final PCDSession getSelectedPCDSession() {
        return selectedPCDSession.get();
    }

    @Override
    public ContractManagementModuleView createView() {
        return getShell().getInstance(ContractManagementModuleView.class);
    }

    /**
     * The blocking request runs through the shell's execute with a progress message, and on
     * success the loaded definition goes to showProductContractDefinition.
     */
    public void loadProductContractDefinition(String id) {
        ProductContractsService productContractsService = getShell().getInstance(ProductContractsService.class);
        getShell().execute(ServiceInvocation.create("Loading product contracts ...",
                () -> productContractsService.getProductContract(id).execute())
                        .onSuccess(this::showProductContractDefinition));
    }

}
