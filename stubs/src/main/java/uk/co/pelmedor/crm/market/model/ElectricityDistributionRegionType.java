// Stand-in for the maker's ElectricityDistributionRegionType enum (uk.co.pelmedor.crm.market.model).
package uk.co.pelmedor.crm.market.model;

public enum ElectricityDistributionRegionType {
    DNO, IDNO
}
