/*
 * Builds a one-page form for defining a new product contract condition: a condition picker, a
 * yes/no system-action flag, a name and an optional multiline description. Each form field is
 * bound to one of this view's JavaFX properties, so the form reads and writes those properties
 * directly. Picking a condition copies its name and description into the name and description
 * properties, which prefills the two text fields for the user to edit. The form is built and
 * installed once, in the constructor.
 */
package uk.co.pelmedor.desktop.ui.module.contract.pcd;

import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.util.Optional;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Side;

import uk.co.pelmedor.crm.product.management.contract.model.ContractCondition;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.model.form.ContractConditionField;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.TextField;
import uk.co.pelmedor.desktop.crmshell.model.form.YesNoField;

public class CreatePCCForm extends FormView {

    @Inject
    public CreatePCCForm(CrmShell shell) {
        super(shell);
        // The properties are declared below the constructor, but instance field initializers run
        // right after super(shell) and before this line. So createForm binds the fields to
        // properties that already exist.
        setForm(createForm());
        setShowHelpTextForFields(false);
        setFieldLabelPosition(Side.LEFT);
        // This single-argument lambda is an InvalidationListener. Calling getContractCondition()
        // inside it revalidates the property, so every later change fires it again. Each new
        // condition overwrites whatever the user has typed into the name and description.
        contractCondition.addListener(it -> {
            setName(getContractCondition().getName());
            setDescription(getContractCondition().getDescription());
        });
    }

    /**
     * Bound to the required "Definition name" text field.
     */
    private final StringProperty name = new SimpleStringProperty(this, "name");

    public String getName() {
        return name.get();
    }

    public StringProperty nameProperty() {
        return name;
    }

    public void setName(String name) {
        this.name.set(name);
    }

    /**
     * Bound to the optional multiline "Definition description" field.
     */
    private final StringProperty description = new SimpleStringProperty(this, "description");

    public String getDescription() {
        return description.get();
    }

    public StringProperty descriptionProperty() {
        return description;
    }

    public void setDescription(String description) {
        this.description.set(description);
    }

    /**
     * Bound to the condition picker; changes to it drive the listener in the constructor.
     */
    private final ObjectProperty<ContractCondition> contractCondition = new SimpleObjectProperty<>(this, "contractCondition");

    public ContractCondition getContractCondition() {
        return contractCondition.get();
    }

    public ObjectProperty<ContractCondition> contractConditionProperty() {
        return contractCondition;
    }

    public void setContractCondition(ContractCondition contractCondition) {
        this.contractCondition.set(contractCondition);
    }

    /**
     * Starts as true, so the yes/no field opens on yes until the user changes it.
     */
    private final BooleanProperty systemAction = new SimpleBooleanProperty(this, "systemAction", true);

    public boolean isSystemAction() {
        return systemAction.get();
    }

    public BooleanProperty systemActionProperty() {
        return systemAction;
    }

    public void setSystemAction(boolean systemAction) {
        this.systemAction.set(systemAction);
    }

    /**
     * Handed out as the live list, so callers can fill or change it in place and its observers see
     * each change.
     */
    private final ObservableList<ContractCondition> contractConditions = FXCollections.observableArrayList();

    public ObservableList<ContractCondition> getContractConditions() {
        return contractConditions;
    }

    /**
     * The single page is marked cancellable and identified as "create.pcc".
     */
    public Form createForm() {
        return Form.create()
                .withId("create.pcc")
                .withCancellable(true)
                .withPages(
                        createMainPage()
                );
    }

    /**
     * The 220-pixel label width, together with the left-side labels set in the constructor, keeps
     * the four field inputs lined up.
     */
    private Page createMainPage() {
        return Page.create()
                .withId("main.page")
                .withTitle("Tariff Details")
                .withLabelWidth(220.0)
                .withSections(
                        createMainSection()
                );
    }

    /**
     * The fields appear in list order. The condition picker is first and asks for focus, so the
     * user chooses a condition before the prefilled name and description below it.
     */
    private Section createMainSection() {
        return Section.create()
                .withId("main.section")
                .withFields(
                        Lists.newArrayList(
                                ContractConditionField.create()
                                        .withId("pcc.condition")
                                        .withLabel("Condition")
                                        .withDescription(Optional.of("Select a condition."))
                                        .withRequired(true)
                                        .withRequestingFocus(true)
                                        .withValueProperty(contractConditionProperty()),
                                YesNoField.create()
                                        .withId("pcc.systemaction")
                                        .withLabel("System action")
                                        .withDescription("Validation via user input or system?")
                                        .withRequired(true)
                                        .withValueProperty(systemActionProperty()),
                                TextField.create()
                                        .withId("pcc.name")
                                        .withLabel("Definition name")
                                        .withDescription(Optional.of("Enter the name of the new condition."))
                                        .withRequired(true)
                                        .withValueProperty(nameProperty()),
                                TextField.create()
                                        .withId("pcc.description")
                                        .withLabel("Definition description")
                                        .withDescription(Optional.of("Enter a description for the new condition."))
                                        .withRequired(false)
                                        .withMultiline(true)
                                        .withNumberOfRows(6)
                                        .withValueProperty(descriptionProperty())
                        )
                );
    }
}
