/*
 * Drives a multi-step wizard for importing contracts from a spreadsheet, moving the user and the
 * server through the upload, list, contract, mandate, date, broker and kVA stages. The constructor
 * links the step views to the wizard's shared import id, loading flag, current step and row list.
 * Setting an import id loads the rows, asks the server for the import's current state and maps
 * that state to a step. Each step change asks the server to move to that stage before the step is
 * shown. While the wizard sits in a scene, a background thread polls the import status once per
 * second.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.importcustomers;

import static com.dlsc.retrofitfx.ServiceInvocation.create;

import jakarta.inject.Inject;

import java.util.UUID;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Scene;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.crm.customer.importer.client.CustomerImportFacadeServices;
import uk.co.pelmedor.crm.customer.importer.model.ImportStatus;
import uk.co.pelmedor.crm.customer.importer.model.RowDetail;
import uk.co.pelmedor.crm.user.management.service.model.CustomerLite;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.Wizard;
import uk.co.pelmedor.desktop.crmshell.WizardStep;

public class ImportMultipleContractsWizard extends Wizard {

    /**
     * Runs every server request below, through ServiceInvocation objects built with create and a
     * progress message.
     */
    @Inject
    private CrmShell shell;

    @Inject
    private CustomerImportFacadeServices customerImportFacadeServices;

    /**
     * Handles returned by addStep in buildSteps, which show() needs to display a stage; buildSteps
     * replaces them whenever the step list is rebuilt.
     */
    private WizardStep uploadStep;
    private WizardStep listStep;
    private WizardStep contractStep;
    private WizardStep mandateStep;
    private WizardStep dateStep;

    private WizardStep brokerStep;

    private WizardStep otherStep;

    /**
     * The injected views, one per stage; all are wired to this wizard in the constructor.
     */
    private final UploadSpreadsheetFileView uploadSpreadsheetFileView;
    private final ImportStepView importListView;
    private final ContractStepView contractStepView;
    private final MandateStepView mandateStepView;
    private final DateStepView dateStepView;
    private final BrokerAgentStepView brokerAgentStepView;
    private final KvaStepView kvaStepView;

    /**
     * Only the most recently started poller is kept here, and it is the one stopped when the scene
     * goes away.
     */
    private StatusThread statusThread;

    // polls the import status once per second while the wizard is part of a scene
    private class StatusThread extends Thread {

        /**
         * Volatile so that a stopThread call made on another thread is seen by the polling loop.
         */
        private volatile boolean running = true;

        /**
         * A daemon thread does not keep the JVM alive, and minimum priority keeps polling behind
         * other work.
         */
        public StatusThread() {
            setName("import-file-status-thread");
            setDaemon(true);
            setPriority(Thread.MIN_PRIORITY);
        }

        /**
         * The loop ends after its current pass; any status request already submitted is not
         * cancelled.
         */
        public void stopThread() {
            running = false;
        }

        @Override
        public void run() {
            while (running) {

                // The id is read again on each pass, so polling follows id changes and skips
                // passes while no import is set.
                final UUID uuid = getImportUUID();
                if (uuid != null) {
                    // The empty message gives the request no visible label; a successful result
                    // replaces importStatus.
                    shell.execute(create("", () -> customerImportFacadeServices.getStatus(uuid.toString()).execute())
                            .onSuccess(
                                    importStatus -> ImportMultipleContractsWizard.this.setImportStatus(importStatus)));
                }
                // Waits one second after submitting each request before the next pass.
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Most recent status returned by the poller; null until the first poll succeeds.
     */
    private final ObjectProperty<ImportStatus> importStatus = new SimpleObjectProperty<>(this, "importStatus");

    public ImportStatus getImportStatus() {
        return this.importStatus.get();
    }

    public ObjectProperty<ImportStatus> importStatusProperty() {
        return this.importStatus;
    }

    public void setImportStatus(ImportStatus importStatus) {
        this.importStatus.set(importStatus);
    }

    /**
     * The order below matters: the id listener and the bindings are registered before buildSteps
     * and the step and index listeners are added.
     */
    @Inject
    public ImportMultipleContractsWizard(UploadSpreadsheetFileView uploadSpreadsheetFileView, ImportStepView importListView, ContractStepView contractStepView, MandateStepView mandateStepView, DateStepView dateStepView, BrokerAgentStepView brokerAgentStepView, KvaStepView kvaStepView) {
        this.uploadSpreadsheetFileView = uploadSpreadsheetFileView;
        this.importListView = importListView;
        this.contractStepView = contractStepView;
        this.mandateStepView = mandateStepView;
        this.dateStepView = dateStepView;
        this.brokerAgentStepView = brokerAgentStepView;
        this.kvaStepView = kvaStepView;

        // Gives each view a reference back to this wizard.
        this.uploadSpreadsheetFileView.setWizard(this);
        this.importListView.setWizard(this);
        this.contractStepView.setWizard(this);
        this.mandateStepView.setWizard(this);
        this.dateStepView.setWizard(this);
        this.brokerAgentStepView.setWizard(this);
        this.kvaStepView.setWizard(this);

        getStyleClass().add("import-multiple-contracts-wizard");

        // upload
        uploadSpreadsheetFileView.customerProperty().bind(customerProperty());
        // Bound in both directions, so an id set by the upload view reaches this wizard and fires
        // the listener below.
        importUUIDProperty().bindBidirectional(uploadSpreadsheetFileView.importUUIDProperty());
        // A non-null id turns loading on until the rows arrive; clearing the id turns it off and
        // loads nothing.
        importUUIDProperty().addListener((Observable it) -> {
            setLoading(getImportUUID() != null);

            UUID importId = getImportUUID();

            if (importId != null) {
                // load rows
                shell.execute(create("Loading rows ...",
                        () -> customerImportFacadeServices.getDetail(importId.toString()).execute()
                ).onSuccess(detail -> {
                    // Replaces, rather than appends to, the shared rows, which every stage view
                    // mirrors.
                    getRowDetails().setAll(detail.rows());

                    // The state request is issued only after the rows have loaded, and it reads
                    // the id again at call time.
                    setLoading(false);

                    // load current state
                    shell.execute(create("Loading current state ...",
                            () -> customerImportFacadeServices.getCurrentState(getImportUUID().toString()).execute()
                    ).onSuccess(currentImportState -> {
                        System.out.println("current state: " + currentImportState);

                        // Several server states share a step; for example CHECKING_ADDRESSES opens
                        // LIST, and COMPLETED or FAILED opens the kVA step. Setting a step fires
                        // the step listener, which requests the matching stage transition.
                        switch (currentImportState.state()) {
                            case NEW -> setStep(ImportStep.UPLOAD);
                            case FILE_UPLOADED, CHECKING_ADDRESSES, CONFIRM_ADDRESS_STAGE ->
                                    setStep(ImportStep.LIST);
                            case CONFIRM_CONTRACTS_STAGE -> setStep(ImportStep.CONTRACT);
                            case CONFIRM_MANDATES_STAGE -> setStep(ImportStep.MANDATE);
                            case CONFIRM_DATES_STAGE -> setStep(ImportStep.DATE);
                            case CONFIRM_BROKERS_STAGE -> setStep(ImportStep.BROKER);
                            case CONFIRM_KVAS_STAGE, PENDING_CREATION, CREATING, COMPLETED,
                                 COMPLETED_WITH_FAILURES, FAILED -> setStep(ImportStep.OTHER);
                        }
                    }));
                }));
            }
        });

        // set data context
        importListView.importUUIDProperty().bind(importUUIDProperty());
        // One-way bindings, so these views follow the wizard's id and cannot set it themselves.
        contractStepView.importUUIDProperty().bind(importUUIDProperty());
        mandateStepView.importUUIDProperty().bind(importUUIDProperty());
        dateStepView.importUUIDProperty().bind(importUUIDProperty());
        brokerAgentStepView.importUUIDProperty().bind(importUUIDProperty());
        kvaStepView.importUUIDProperty().bind(importUUIDProperty());

        // Bound in both directions, so any view can raise or clear the single shared loading flag.
        uploadSpreadsheetFileView.loadingProperty().bindBidirectional(loadingProperty());
        importListView.loadingProperty().bindBidirectional(loadingProperty());
        contractStepView.loadingProperty().bindBidirectional(loadingProperty());
        mandateStepView.loadingProperty().bindBidirectional(loadingProperty());
        dateStepView.loadingProperty().bindBidirectional(loadingProperty());
        brokerAgentStepView.loadingProperty().bindBidirectional(loadingProperty());
        kvaStepView.loadingProperty().bindBidirectional(loadingProperty());

        // Stage views follow the wizard's step one way; the upload view gets no step binding.
        importListView.stepProperty().bind(stepProperty());
        contractStepView.stepProperty().bind(stepProperty());
        mandateStepView.stepProperty().bind(stepProperty());
        dateStepView.stepProperty().bind(stepProperty());
        brokerAgentStepView.stepProperty().bind(stepProperty());
        kvaStepView.stepProperty().bind(stepProperty());

        // Content bindings keep every view's list holding the same rows as the wizard's list, in
        // both directions.
        Bindings.bindContentBidirectional(importListView.getRowDetails(), getRowDetails());
        Bindings.bindContentBidirectional(contractStepView.getRowDetails(), getRowDetails());
        Bindings.bindContentBidirectional(mandateStepView.getRowDetails(), getRowDetails());
        Bindings.bindContentBidirectional(dateStepView.getRowDetails(), getRowDetails());
        Bindings.bindContentBidirectional(brokerAgentStepView.getRowDetails(), getRowDetails());
        Bindings.bindContentBidirectional(kvaStepView.getRowDetails(), getRowDetails());

        VBox.setVgrow(uploadSpreadsheetFileView, Priority.ALWAYS);

        // Toggling whether the upload step is hidden rebuilds the whole step list.
        hideUploadStepProperty().addListener((Observable it) -> buildSteps());

        buildSteps();

        // For every stage after LIST, the server is first asked to move the import to that stage,
        // and the step is shown only when the request succeeds. UPLOAD and LIST are shown at once.
        // Because getImportUUID is read when the request runs, a non-null id is expected by then.
        step.addListener((Observable it) -> {
            switch (getStep()) {
                case UPLOAD -> show(uploadStep);
                case LIST -> show(listStep);
                case CONTRACT -> {
                    shell.execute(create("Transition to contract stage ...",
                            () -> customerImportFacadeServices.transitionToContractStage(getImportUUID().toString())
                                    .execute()).onSuccess(msg -> {
                        show(contractStep);

                        // The contract view loads its assignment values after the step is
                        // displayed.
                        contractStepView.loadAssignmentValues();
                    }));
                }
                case MANDATE -> {
                    shell.execute(create("Transition to mandate stage ...",
                            () -> customerImportFacadeServices.transitionToMandateStage(getImportUUID().toString())
                                    .execute()).onSuccess(msg -> show(mandateStep)));
                }
                case DATE -> {
                    shell.execute(create("Transition to date stage ...",
                            () -> customerImportFacadeServices.transitionToDateStage(getImportUUID().toString())
                                    .execute()).onSuccess(msg -> show(dateStep)));
                }
                case BROKER -> {
                    shell.execute(create("Transition to broker stage ...",
                            () -> customerImportFacadeServices.transitionToBrokerStage(getImportUUID().toString())
                                    .execute()).onSuccess(msg -> show(brokerStep)));
                }
                case OTHER -> {
                    shell.execute(create("Transition to other stage ...",
                            () -> customerImportFacadeServices.transitionToKvaStage(getImportUUID().toString())
                                    .execute()).onSuccess(msg -> show(otherStep)));
                }
            }
        });

        // Turns the wizard's index into a stage, shifted by one when upload is hidden. With upload
        // hidden, index 2 becomes MANDATE; with it shown, index 2 becomes CONTRACT. Setting a step
        // equal to the current one does not invalidate the property, so no second transition is
        // requested.
        currentStepIndexProperty().addListener((Observable it) -> {
            if (isHideUploadStep()) {
                switch (getCurrentStepIndex()) {
                    case 0 -> setStep(ImportStep.LIST);
                    case 1 -> setStep(ImportStep.CONTRACT);
                    case 2 -> setStep(ImportStep.MANDATE);
                    case 3 -> setStep(ImportStep.DATE);
                    case 4 -> setStep(ImportStep.BROKER);
                    case 5 -> setStep(ImportStep.OTHER);
                }
            } else {
                switch (getCurrentStepIndex()) {
                    case 0 -> setStep(ImportStep.UPLOAD);
                    case 1 -> setStep(ImportStep.LIST);
                    case 2 -> setStep(ImportStep.CONTRACT);
                    case 3 -> setStep(ImportStep.MANDATE);
                    case 4 -> setStep(ImportStep.DATE);
                    case 5 -> setStep(ImportStep.BROKER);
                    case 6 -> setStep(ImportStep.OTHER);
                }
            }
        });

        // Attaching to a scene starts a fresh poller, and removing the scene stops the one last
        // started.
        sceneProperty().addListener((Observable it) -> {
            Scene scene = getScene();

            if (scene != null) {
                statusThread = new StatusThread();
                statusThread.start();
            } else {
                if (statusThread != null) {
                    statusThread.stopThread();
                }
            }
        });
    }

    private void buildSteps() {
        // Clearing first means a rebuild never leaves duplicate steps.
        getSteps().clear();

        // With upload hidden the steps run from List to kVA, which is why the index mapping shifts
        // by one.
        if (!isHideUploadStep()) {
            uploadStep = addStep("Upload", uploadSpreadsheetFileView);
        }

        listStep = addStep("List", importListView);
        contractStep = addStep("Contract", contractStepView);
        mandateStep = addStep("Mandate", mandateStepView);
        dateStep = addStep("Date", dateStepView);
        brokerStep = addStep("Broker", brokerAgentStepView);
        // The kVA stage is the one reached through the OTHER step value.
        otherStep = addStep("kVA", kvaStepView);
    }

    /**
     * False by default, so the upload step is included unless a caller turns it on.
     */
    private final BooleanProperty hideUploadStep = new SimpleBooleanProperty(this, "hideUploadStep");

    public boolean isHideUploadStep() {
        return this.hideUploadStep.get();
    }

    public BooleanProperty hideUploadStepProperty() {
        return this.hideUploadStep;
    }

    public void setHideUploadStep(boolean hideUploadStep) {
        this.hideUploadStep.set(hideUploadStep);
    }

    /**
     * Shared busy flag, mirrored in both directions with every step view.
     */
    private final BooleanProperty loading = new SimpleBooleanProperty(this, "loading");

    public boolean isLoading() {
        return this.loading.get();
    }

    public BooleanProperty loadingProperty() {
        return this.loading;
    }

    public void setLoading(boolean loading) {
        this.loading.set(loading);
    }

    /**
     * Starts at UPLOAD, so setting UPLOAD again does not fire the step listener.
     */
    private final ObjectProperty<ImportStep> step = new SimpleObjectProperty<>(this, "step", ImportStep.UPLOAD);

    public ImportStep getStep() {
        return this.step.get();
    }

    public ObjectProperty<ImportStep> stepProperty() {
        return this.step;
    }

    public void setStep(ImportStep step) {
        this.step.set(step);
    }

    /**
     * Id of the import being worked on; changing it reloads the rows and the current step.
     */
    private final ObjectProperty<UUID> importUUID = new SimpleObjectProperty<>(this, "importUUID");

    public UUID getImportUUID() {
        return this.importUUID.get();
    }

    public ObjectProperty<UUID> importUUIDProperty() {
        return this.importUUID;
    }

    public void setImportUUID(UUID importUUID) {
        this.importUUID.set(importUUID);
    }

    /**
     * Passed one way to the upload view only.
     */
    private final ObjectProperty<CustomerLite> customer = new SimpleObjectProperty<>(this, "customer");

    public CustomerLite getCustomer() {
        return this.customer.get();
    }

    public ObjectProperty<CustomerLite> customerProperty() {
        return this.customer;
    }

    public void setCustomer(CustomerLite customer) {
        this.customer.set(customer);
    }

    /**
     * The single row list that all stage views mirror; it is filled with the rows loaded after the
     * import id is set.
     */
    private final ObservableList<RowDetail> rowDetails = FXCollections.observableArrayList();

    public ObservableList<RowDetail> getRowDetails() {
        return this.rowDetails;
    }
}
