/*
 * Builds four named saved contract value queries with growing sets of criteria: type only; type
 * and value; status, type and value; then those three plus supply start date. Each query gets
 * freshly built criteria objects from the private helpers, so no two queries share a criteria
 * instance.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.revenue.query;

import java.time.OffsetDateTime;
import java.util.Arrays;
import java.util.List;

import uk.co.pelmedor.crm.revenue.management.model.query.ContractValueQuery;
import uk.co.pelmedor.crm.revenue.management.model.query.StatusQueryCriteria;
import uk.co.pelmedor.crm.revenue.management.model.query.SupplyStartDateQueryCriteria;
import uk.co.pelmedor.crm.revenue.management.model.query.TypeQueryCriteria;
import uk.co.pelmedor.crm.revenue.management.model.query.ValueQueryCriteria;

public final class SavedContractValueQueryTestData {

    private SavedContractValueQueryTestData() {
    }

    public static List<SavedContractValueQuery> all() {
        SavedContractValueQuery query1 = new SavedContractValueQuery();
        query1.setName("Type only");
        query1.setQuery(typeQuery());

        SavedContractValueQuery query2 = new SavedContractValueQuery();
        query2.setName("Type and Value");
        query2.setQuery(typeValueQuery());

        SavedContractValueQuery query3 = new SavedContractValueQuery();
        query3.setName("Status Type and Value");
        query3.setQuery(statusTypeValueQuery());

        SavedContractValueQuery query4 = new SavedContractValueQuery();
        query4.setName("All criteria");
        query4.setQuery(statusTypeValueSupplyDateQuery());

        // Arrays.asList gives a fixed-size list; add and remove on it throw
        // UnsupportedOperationException.
        return Arrays.asList(query1, query2, query3, query4);
    }

    /**
     * Each builder starts from a new ContractValueQuery and sets only the criteria its name lists,
     * leaving the rest as constructed.
     */
    private static ContractValueQuery typeQuery() {
        ContractValueQuery query = new ContractValueQuery();
        query.setContractTypeQueryCriteria(typeCriteria());
        return query;
    }

    private static ContractValueQuery typeValueQuery() {
        ContractValueQuery query = new ContractValueQuery();
        query.setContractTypeQueryCriteria(typeCriteria());
        query.setContractValueQueryCriteria(valueCriteria());
        return query;
    }

    private static ContractValueQuery statusTypeValueQuery() {
        ContractValueQuery query = new ContractValueQuery();
        query.setResolutionStatusQueryCriteria(statusCriteria());
        query.setContractTypeQueryCriteria(typeCriteria());
        query.setContractValueQueryCriteria(valueCriteria());
        return query;
    }

    private static ContractValueQuery statusTypeValueSupplyDateQuery() {
        ContractValueQuery query = new ContractValueQuery();
        query.setResolutionStatusQueryCriteria(statusCriteria());
        query.setContractTypeQueryCriteria(typeCriteria());
        query.setContractValueQueryCriteria(valueCriteria());
        query.setSupplyStartDateQueryCriteria(supplyDateCriteria());
        return query;
    }

    private static StatusQueryCriteria statusCriteria() {
        StatusQueryCriteria criteria = new StatusQueryCriteria();
        // If this is set on the status picker, the range 0.3 to 0.8 covers only the 0.33 and 0.66
        // check points, so Error and In Progress show checked and the picker rewrites the value to
        // 0.33 to 0.66.
        criteria.setMinStatusValue(0.3);
        criteria.setMaxStatusValue(0.8);
        return criteria;
    }

    /**
     * Returned with whatever defaults the TypeQueryCriteria constructor sets; nothing is
     * configured here.
     */
    private static TypeQueryCriteria typeCriteria() {
        TypeQueryCriteria criteria = new TypeQueryCriteria();
        return criteria;
    }

    private static ValueQueryCriteria valueCriteria() {
        ValueQueryCriteria criteria = new ValueQueryCriteria();
        criteria.setFromAmount(200.0);
        criteria.setToAmount(700.0);
        return criteria;
    }

    private static SupplyStartDateQueryCriteria supplyDateCriteria() {
        SupplyStartDateQueryCriteria criteria = new SupplyStartDateQueryCriteria();
        // Both bounds come from separate now() calls each time this runs, so the range sits at the
        // moment all() is called and differs on every call.
        criteria.setFromDate(OffsetDateTime.now());
        criteria.setToDate(OffsetDateTime.now());
        return criteria;
    }

}
