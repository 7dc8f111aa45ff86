// Stand-in for the maker's ElexonSystemBuySellPrice model (uk.co.pelmedor.crm.market.data.model.elexon).
package uk.co.pelmedor.crm.market.data.model.elexon;

public record ElexonSystemBuySellPrice(int settlementPeriod, double systemSellPrice, double systemBuyPrice) {
}
