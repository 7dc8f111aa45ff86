// Stand-in for the maker's SatisfactionSpecification model (uk.co.pelmedor.crm.workflow.management.model).
package uk.co.pelmedor.crm.workflow.management.model;

public class SatisfactionSpecification {
}
