/*
 * Builds the filter groups a gemsfx FilterView uses to narrow a list of bills. It can add one
 * group with a filter per contract, then always adds groups for payment state, bill status, start
 * date and end date. The contract and enum groups hold anonymous Filter subclasses whose test
 * compares one field of the bill. The date groups come from the injected FilterUtil. Each call
 * returns a new list, and its order fixes the order of the groups.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.billing;

import com.dlsc.gemsfx.FilterView.Filter;
import com.dlsc.gemsfx.FilterView.FilterGroup;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.billingengine.model.Bill;
import uk.co.pelmedor.crm.billingengine.model.BillStatus;
import uk.co.pelmedor.crm.billingengine.model.PaymentState;
import uk.co.pelmedor.crm.contract.management.model.ProductContractDefinition;
import uk.co.pelmedor.crm.contract.management.model.ServiceContract;
import uk.co.pelmedor.desktop.crmshell.util.FilterUtil;

@Singleton
public class BillFilterUtil {

    @Inject
    private FilterUtil filterUtil;

    /**
     * When includeContracts is false, contracts is not read. An empty list, or one whose contracts
     * all lack a definition, still adds an empty Contract group.
     */
    public List<FilterGroup<Bill>> createFilterGroups(List<ServiceContract> contracts, boolean includeContracts) {
        List<FilterGroup<Bill>> filterGroups = new ArrayList<>();

        if (includeContracts) {
            FilterGroup<Bill> productContract = new FilterGroup<>("Contract");
            contracts.forEach(contract -> {
                ProductContractDefinition productContractDefinition = contract.getProductContractDefinition();

                if (productContractDefinition != null) {
                    // The filter is named after the contract's product definition; Objects.equals
                    // tolerates a null id on either side.
                    Filter<Bill> contractFilter = new Filter<>(productContractDefinition.getName()) {
                        @Override
                        public boolean test(Bill bill) {
                            return Objects.equals(bill.getContractId(), contract.getId());
                        }
                    };

                    productContract.getFilters().add(contractFilter);
                }
            });

            filterGroups.add(productContract);
        }

        FilterGroup<Bill> startDate = filterUtil.createDateFilterGroup("Start", bill -> bill.getChargingPeriod().getStartTime());
        FilterGroup<Bill> endDate = filterUtil.createDateFilterGroup("End", "filter.group.end.date", bill -> bill.getChargingPeriod().getEndTime());

        FilterGroup<Bill> billStatus = new FilterGroup<>("Status");
        // There is one filter per enum constant, labelled with its capitalised name, and each
        // anonymous filter captures its own loop constant.
        for (BillStatus status : BillStatus.values()) {
            Filter<Bill> filter = new Filter<>(EnumUtil.formatEnumNameAsCapitalized(status)) {
                @Override
                public boolean test(Bill bill) {
                    return bill.getBillStatus().equals(status);
                }
            };
            billStatus.getFilters().add(filter);
        }

        FilterGroup<Bill> paymentStatus = new FilterGroup<>("Payment");
        for (PaymentState status : PaymentState.values()) {
            Filter<Bill> filter = new Filter<>(EnumUtil.formatEnumNameAsCapitalized(status)) {
                @Override
                public boolean test(Bill bill) {
                    return bill.getPaymentState().equals(status);
                }
            };
            paymentStatus.getFilters().add(filter);
        }

        // Payment comes before Status here although Status was built first; this list order is the
        // order the groups are returned in.
        filterGroups.add(paymentStatus);
        filterGroups.add(billStatus);
        filterGroups.add(startDate);
        filterGroups.add(endDate);

        return filterGroups;
    }
}
