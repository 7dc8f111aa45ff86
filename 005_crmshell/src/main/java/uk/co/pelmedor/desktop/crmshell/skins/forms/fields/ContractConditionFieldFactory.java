/*
 * Builds a contract condition editor bound two ways to the field's value and fills its list of
 * available conditions from the product contracts service. The service call is handed to the shell
 * as a ServiceInvocation with a status message. The view is returned at once, and its condition
 * list is filled only in the success callback, with copies of the received conditions.
 */
package uk.co.pelmedor.desktop.crmshell.skins.forms.fields;

import com.dlsc.retrofitfx.ServiceInvocation;

import java.util.stream.Collectors;

import uk.co.pelmedor.crm.product.management.contract.model.ContractCondition;
import uk.co.pelmedor.desktop.crmshell.model.form.ContractConditionField;
import uk.co.pelmedor.desktop.crmshell.skins.ContractConditionView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldView;
import uk.co.pelmedor.desktop.crmshell.skins.forms.FieldViewFactory;
import uk.co.pelmedor.desktop.crmshell.skins.forms.SingleFieldFactory;

public class ContractConditionFieldFactory extends SingleFieldFactory<ContractConditionField> {

    @Override
    public FieldView createFieldView(final FieldViewFactory fieldViewFactory,
                                     final ContractConditionField field) {

        final ContractConditionView contractConditionView = new ContractConditionView();
        contractConditionView.conditionProperty().bindBidirectional(field.valueProperty());
        contractConditionView.disableProperty().bind(field.disabledProperty());

        // The getAllContractConditions call runs inside the invocation's supplier, and only on
        // success does setAll replace the whole condition list; if the call fails, the list keeps
        // whatever it held before.
        fieldViewFactory.getShell().execute(ServiceInvocation
                .create("Loading contract conditions ...",
                        () -> fieldViewFactory.getProductContractsService().getAllContractConditions().execute())
                .onSuccess(conditions ->
                        contractConditionView.getContractConditions().setAll(conditions.stream()
                                .map(this::clone)
                                .collect(Collectors.toList()))));

        return FieldView.create()
                .withLabel(createLabel(field))
                .withNode(contractConditionView);
    }

    /**
     * Copies nine properties into a new ContractCondition from the no-arg constructor, and any
     * other property keeps that constructor's default. A property added to ContractCondition has
     * to be added here too, or it is lost from the view's list.
     */
    private ContractCondition clone(final ContractCondition source) {
        final ContractCondition target = new ContractCondition();
        target.setId(source.getId());
        target.setName(source.getName());
        target.setCriteriaRule(source.getCriteriaRule());
        target.setDescription(source.getDescription());
        target.setCriteriaParameter(source.getCriteriaParameter());
        target.setAvailableConditionLanguages(source.getAvailableConditionLanguages());
        target.setAvailableDataSources(source.getAvailableDataSources());
        target.setConditionLanguage(source.getConditionLanguage());
        target.setAvailableParameterDataTypes(source.getAvailableParameterDataTypes());
        return target;
    }
}
