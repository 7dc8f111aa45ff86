/*
 * Drives the detail pane of a product contract definition: a reorderable palette of its
 * conditions, one optional legal template, its discount applicabilities and an audit log. loadData
 * fills these from the session's model object and then requests the audit trail. Edits are written
 * straight into that model object, and each one calls markDirty on the session. The audit and
 * discount lists live on the session and are bound in updateSession, so switching sessions
 * switches what they show. Whenever the palette list changes, every condition's sort order is
 * renumbered 0..n-1 in list order.
 */
package uk.co.pelmedor.desktop.ui.module.contract.pcd;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.retrofitfx.ServiceInvocation;
import com.sandec.mdfx.MarkdownView;

import jakarta.inject.Inject;

import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;

import uk.co.pelmedor.crm.audit.trail.services.client.AuditTrailServices;
import uk.co.pelmedor.crm.common.conditions.CriteriaParameter;
import uk.co.pelmedor.crm.contract.management.model.ProductContractCondition;
import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.crm.discount.management.model.DiscounterApplicability;
import uk.co.pelmedor.crm.discount.management.model.DiscounterTarget;
import uk.co.pelmedor.crm.product.management.client.ProductDiscountersService;
import uk.co.pelmedor.crm.product.management.contract.model.AgentType;
import uk.co.pelmedor.crm.product.management.contract.model.ContractCondition;
import uk.co.pelmedor.crm.product.management.contract.model.LegalTemplateDefinition;
import uk.co.pelmedor.crm.product.management.model.Product;
import uk.co.pelmedor.desktop.crmshell.AuditLogView;
import uk.co.pelmedor.desktop.crmshell.PaletteView;
import uk.co.pelmedor.desktop.crmshell.view.DiscountsContainer;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.ui.module.contract.ContractTitlePane;

public class PCDDetailController extends PCDControllerBase {

    @FXML
    private MarkdownView markdownView;
    @FXML
    private AuditLogView auditLogView;
    @FXML
    private SectionPane auditTrailSectionPane;
    @FXML
    private DiscountsContainer discountsContainer;
    @FXML
    private Label legalTemplateNameLabel;
    @FXML
    private Label legalTemplateCreatedDateLabel;
    @FXML
    private HBox legalTemplateBox;
    @FXML
    private Button legalTemplateButton;
    @FXML
    private Label placeholder;
    @FXML
    private PaletteView<ProductContractCondition, PCCView> paletteView;

    @FXML
    private ContractTitlePane titlePane;

    @Inject
    private AuditTrailServices auditTrailServices;

    @Inject
    private ProductDiscountersService productDiscountersService;

    private final ObjectProperty<LegalTemplateDefinition> selectedLegalTemplate = new SimpleObjectProperty<>(this, "selectedLegalTemplate");

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The audit section is expanded only while the audit list has entries, so it opens when a
        // fetched trail arrives and folds again when the list is emptied.
        auditTrailSectionPane.expandedProperty().bind(auditLogView.itemsProperty().emptyProperty().not());

        discountsContainer.setShell(shell);
        discountsContainer.setDiscounterTarget(DiscounterTarget.PRODUCT_CONTRACT);
        discountsContainer.setProductType("PCD");
        discountsContainer.setProductDiscountersService(productDiscountersService);
        // Both callbacks call the discounters service for the current definition and replace the
        // session's discount list with the service's result.
        discountsContainer.setOnAddApplicability(this::addDiscounterToPCD);
        discountsContainer.setOnRemoveApplicability(this::removeDiscounterFromPCD);

        // The box and the button are bound to opposite states, so exactly one shows. The managed
        // bindings stop the hidden one from taking layout space.
        legalTemplateBox.visibleProperty().bind(selectedLegalTemplate.isNotNull());
        legalTemplateBox.managedProperty().bind(selectedLegalTemplate.isNotNull());
        legalTemplateButton.visibleProperty().bind(selectedLegalTemplate.isNull());
        legalTemplateButton.managedProperty().bind(selectedLegalTemplate.isNull());

        // A drag only marks the session dirty here. The new numbering comes from the list listener
        // registered at the end of initialize.
        paletteView.setSwapInfoConsumer(info -> getSession().markDirty("ordering of conditions changed"));

        markdownView.setMdString("**All customers** will need an electricity smart meter " +
                "to be eligible for this tariff. If they don't have a smart " +
                "meter - or if they have had one fitted by another provider - " +
                "we'll upgrade them to one of our smart meters, free of charge.\n\n" +
                "For more information [click here](https://www.supplier.example).");

        // Each cell gets a fresh PCCView whose edit and delete callbacks close over that view and
        // its own condition.
        paletteView.setCellFactory(item -> {
            ProductContractCondition pcc = item;
            PCCView view = new PCCView();
            view.setOnEdit(condition -> editCondition(view, condition));
            view.setOnDelete(condition -> deleteCondition(condition));
            view.setCondition(pcc);
            return view;
        });

        placeholder.visibleProperty().bind(Bindings.isEmpty(paletteView.getItems()));
        placeholder.managedProperty().bind(placeholder.visibleProperty());

        // Keeps the model object's legal template in step with the selection. Because this is an
        // invalidation listener that reads the value each time, it runs once per actual change,
        // and it needs a session with a model object at that moment. When the selection becomes
        // null only the model is cleared; the hidden labels keep their old text.
        selectedLegalTemplate.addListener(it -> {
            LegalTemplateDefinition legalTemplateDefinition = selectedLegalTemplate.get();
            ProductContractDefinition definition = getSession().getModelObject();

            if (legalTemplateDefinition != null) {
                legalTemplateNameLabel.setText(legalTemplateDefinition.getName());
                legalTemplateNameLabel.setTooltip(new Tooltip(legalTemplateDefinition.getDescription()));
                if (legalTemplateDefinition.getCreatedDate() != null) {
                    String date = DateTimeFormatters.Date.LONG_FORMATTER.format(legalTemplateDefinition.getCreatedDate());
                    legalTemplateCreatedDateLabel.setText(date);
                } else {
                    legalTemplateCreatedDateLabel.setText("Unknown");
                }
                definition.setLegalTemplateDefinition(legalTemplateDefinition);
            } else {
                definition.setLegalTemplateDefinition(null);
            }
        });
        // Renumbering on every change keeps sortOrder equal to list position. For example,
        // dragging the third of three conditions to the top gives it 0 and the other two 1 and 2.
        paletteView.getItems().addListener((Observable it) -> {
            long sortOrder = 0;
            for (ProductContractCondition condition : paletteView.getItems()) {
                condition.setSortOrder(sortOrder++);
            }
        });
    }

    /**
     * The session is captured before the call, so the returned list goes to the session that
     * started the request even if the selection changes while it runs.
     */
    private void addDiscounterToPCD(DiscounterApplicability discounterApplicability) {
        PCDSession session = getSession();
        shell.execute(ServiceInvocation.create("Adding discount to contract definition ...", () ->
                productDiscountersService.addDiscounterToPCD(discounterApplicability, session.getModelObject().getId()).execute())
                .onSuccess(discounterApplicabilities -> session.getDiscounterApplicabilities().setAll(discounterApplicabilities))
        );
    }


    private void removeDiscounterFromPCD(DiscounterApplicability discounterApplicability) {
        PCDSession session = getSession();
        // Either YES or OK counts as consent; any other button leaves the discount in place.
        shell.showConfirmation("Remove Discount", "Are you sure you want to remove the discount **" + discounterApplicability.getDescriptor().getDescription() + "** from the contract definition?")
                .onClose(buttonType -> {
                    if (buttonType.equals(ButtonType.YES) || buttonType.equals(ButtonType.OK)) {
                        shell.execute(ServiceInvocation.create("Removing discount from contract definition ...", () ->
                                productDiscountersService.removeDiscounterFromPCD(session.getModelObject().getId(), discounterApplicability.getId()).execute())
                                .onSuccess(discounterApplicabilities -> session.getDiscounterApplicabilities().setAll(discounterApplicabilities))
                        );
                    }
                });
    }

    /**
     * Rebuilds the pane from the definition. The model's own condition list is sorted in place by
     * stored sortOrder, and then the conditions are renumbered by position. For example, stored
     * orders 5, 10 and 20 become 0, 1 and 2.
     */
    @Override
    protected void loadData(ProductContractDefinition definition) {
        paletteView.getItems().clear();
        titlePane.setContract(definition);

        List<ProductContractCondition> productContractConditions = definition.getProductContractConditions();
        if (productContractConditions != null) {
            productContractConditions.sort(Comparator.comparing(ProductContractCondition::getSortOrder));
            paletteView.getItems().setAll(productContractConditions);
            long sortOrder = 0;
            for (ProductContractCondition condition : paletteView.getItems()) {
                condition.setSortOrder(sortOrder++);
            }
        }

        LegalTemplateDefinition legalTemplateDefinition = definition.getLegalTemplateDefinition();
        // A template without an id is treated as none. Clearing the selection then also nulls the
        // model's template through the selection listener.
        if (legalTemplateDefinition != null && legalTemplateDefinition.getId() != null) {
            selectedLegalTemplate.set(legalTemplateDefinition);
        } else {
            selectedLegalTemplate.set(null);
        }

        discountsContainer.getItems().setAll(definition.getDiscounterApplicabilities());

        loadAuditTrail();
    }

    @Override
    protected void updateSession(PCDSession oldSession, PCDSession newSession) {
        // The old session is unbound before the new one is bound, so each list follows only one
        // session at a time.
        if (oldSession != null) {
            auditLogView.itemsProperty().unbind();
            discountsContainer.itemsProperty().unbind();
        }

        if (newSession != null) {
            auditLogView.itemsProperty().bind(newSession.auditEntriesProperty());
            discountsContainer.itemsProperty().bind(newSession.discounterApplicabilitiesProperty());
        }
    }


    /**
     * Fetches the history for the current definition id and replaces the session's audit entries,
     * copying time, user and action from each update.
     */
    protected void loadAuditTrail() {
        PCDSession session = getSession();
        shell.execute(ServiceInvocation.create("Loading contract definition audit log ...", () ->
                auditTrailServices.getPCDHistory(session.getModelObject().getId()).execute())
                .onSuccess(entityStatusUpdates -> session.getAuditEntries().setAll(entityStatusUpdates.stream().map(update -> {
                    AuditLogView.AuditEntry entry = new AuditLogView.AuditEntry(update);
                    entry.setTime(update.getTime());
                    entry.setUser(update.getUser());
                    entry.setAction(update.getAction());
                    return entry;
                }).collect(Collectors.toList())))
        );
    }

    /**
     * Adds a condition only when the form returns a non-null result.
     */
    @FXML
    private void onAddCondition() {
        CreatePCCForm formView = new CreatePCCForm(shell);
        PCDSession session = getSession();
        shell.showFormView("Create Product Contract Condition", formView, result -> {
            if (result != null) {
                ProductContractDefinition pcd = session.getModelObject();
                Product product = pcd.getProduct();

                ProductContractCondition condition = new ProductContractCondition();
                condition.setName(formView.getName());
                condition.setDescription(formView.getDescription());
                // Appending at the current count keeps positions contiguous. With three conditions
                // already listed, the new one gets 3.
                condition.setSortOrder((long) paletteView.getItems().size());
                condition.setProductTypeId(product.getProductTypeId());
                condition.setMandatory(false);
                condition.setAgentType(formView.isSystemAction() ? AgentType.SYSTEM : AgentType.USER);
                condition.setEditable(true);
                condition.setContractCondition(formView.getContractCondition());

                // A definition with no condition list gets an empty one, so the add below cannot
                // hit null.
                if (pcd.getProductContractConditions() == null) {
                    pcd.setProductContractConditions(new ArrayList<>());
                }
                pcd.getProductContractConditions().add(condition);
                paletteView.getItems().add(condition);
                session.markDirty("condition added");
            }
        });
    }

    /**
     * Removes the condition from the model and then rebuilds the whole pane with loadData, which
     * renumbers the remaining conditions and fetches the audit trail again.
     */
    private void deleteCondition(ProductContractCondition condition) {
        PCDSession session = getSession();
        session.getModelObject().getProductContractConditions().remove(condition);
        session.markDirty("condition removed");
        loadData(session.getModelObject());
    }

    /**
     * The form is handed the live ContractCondition. Only the criteria parameter is copied, and
     * the second callback below puts that copy back. Name, description and agent type are written
     * to the condition only on save.
     */
    private void editCondition(PCCView view, ProductContractCondition condition) {
        ContractCondition contractCondition = condition.getContractCondition();

        // deep copy crit for revert
        CriteriaParameter source = contractCondition.getCriteriaParameter();
        CriteriaParameter target = new CriteriaParameter();
        target.setCriteriaType(source.getCriteriaType());
        target.setActualValue(source.getActualValue());
        target.setExpectedValue(source.getExpectedValue());
        target.setDataSource(source.getDataSource());
        target.setLabel(source.getLabel());
        target.setMandatory(source.isMandatory());
        target.setName(source.getName());

        CreatePCCForm formView = new CreatePCCForm(shell);
        formView.setContractCondition(contractCondition);
        formView.setName(condition.getName());
        formView.setDescription(condition.getDescription());
        // Any agent type other than USER, including null, opens the form with the system-action
        // flag set.
        formView.setSystemAction(!AgentType.USER.equals(condition.getAgentType()));

        shell.showFormView("Edit Product Contract Condition", formView, result -> {
            if (result != null) { // save clicked
                condition.setAgentType(formView.isSystemAction() ? AgentType.SYSTEM : AgentType.USER);
                condition.setName(formView.getName());
                condition.setDescription(formView.getDescription());
                // Setting null first forces the cell to redraw, because setting the same object
                // again would not count as a change.
                view.setCondition(null);
                view.setCondition(condition);
                getSession().markDirty("pcd condition was edited");

            }
        }, () -> {
            // revert crit to target that we copied
            contractCondition.setCriteriaParameter(target);
        });
    }

    @FXML
    private void onAddLegalTemplate() {
        // Loads every legal template and lets the user pick one. Only OK with a non-null pick
        // changes the selection and marks the session dirty.
        shell.execute(ServiceInvocation.create("Loading legal templates ...", () -> productContractsService.getAllLegalTemplateDefinitions().execute())
                .onSuccess(legalTemplates -> {
                    DialogPane.Dialog<LegalTemplateDefinition> dialog = shell.showSelectionList("Select legal template", legalTemplates, listView -> new ListCell<>() {
                        @Override
                        protected void updateItem(LegalTemplateDefinition item, boolean empty) {
                            super.updateItem(item, empty);
                            if (!empty && item != null) {
                                setText(item.getName());
                            } else {
                                // Empty rows get an empty string, so reused cells do not keep an
                                // earlier template's name.
                                setText("");
                            }
                        }
                    });
                    dialog.onClose(buttonType -> {
                        if (buttonType.equals(ButtonType.OK)) {
                            LegalTemplateDefinition template = dialog.getValue();
                            if (template != null) {
                                selectedLegalTemplate.set(template);
                                getSession().markDirty("legal template added to pcd");
                            }
                        }
                    });
                }));
    }

    @FXML
    private void onDeleteLegalTemplate() {
        // Clearing the selection also nulls the model's template through the selection listener.
        selectedLegalTemplate.set(null);
        getSession().markDirty("legal template deleted from pcd");
    }
}
