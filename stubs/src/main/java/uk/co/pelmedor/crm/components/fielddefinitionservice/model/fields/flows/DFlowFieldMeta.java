// Stand-in for the maker's model DFlowFieldMeta (uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows).
package uk.co.pelmedor.crm.components.fielddefinitionservice.model.fields.flows;

public class DFlowFieldMeta {

    private Double flowLineNo;
    private Integer groupCounter;
    private String groupDescription;
    private Double groupItemLineNumber;
    private String groupItemOptionality;
    private Double groupParentLineNo;
    private String groupRange;
    private Integer itemCounter;
    private Integer itemDecimalLength;
    private String itemDomainName;
    private Integer itemLogicalLen;
    private String itemLogicalType;
    private String itemName;
    private Integer sortOrder;

    public Double getFlowLineNo() {
        return flowLineNo;
    }

    public Integer getGroupCounter() {
        return groupCounter;
    }

    public String getGroupDescription() {
        return groupDescription;
    }

    public Double getGroupItemLineNumber() {
        return groupItemLineNumber;
    }

    public String getGroupItemOptionality() {
        return groupItemOptionality;
    }

    public Double getGroupParentLineNo() {
        return groupParentLineNo;
    }

    public String getGroupRange() {
        return groupRange;
    }

    public Integer getItemCounter() {
        return itemCounter;
    }

    public Integer getItemDecimalLength() {
        return itemDecimalLength;
    }

    public String getItemDomainName() {
        return itemDomainName;
    }

    public Integer getItemLogicalLen() {
        return itemLogicalLen;
    }

    public String getItemLogicalType() {
        return itemLogicalType;
    }

    public String getItemName() {
        return itemName;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }
}
