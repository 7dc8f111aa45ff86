// Stand-in for the maker's GasDistributionRegions (uk.co.pelmedor.crm.market.model): the thirteen
// GB local distribution zones.
package uk.co.pelmedor.crm.market.model;

import java.util.Arrays;

public final class GasDistributionRegions {

    public static final GasDistributionRegion EAST_ANGLIA = new GasDistributionRegion("EA", "East Anglia");
    public static final GasDistributionRegion EAST_MIDLANDS = new GasDistributionRegion("EM", "East Midlands");
    public static final GasDistributionRegion NORTH_EAST = new GasDistributionRegion("NE", "North East");
    public static final GasDistributionRegion NORTHERN = new GasDistributionRegion("NO", "Northern");
    public static final GasDistributionRegion NORTH_THAMES = new GasDistributionRegion("NT", "North Thames");
    public static final GasDistributionRegion NORTH_WEST = new GasDistributionRegion("NW", "North West");
    public static final GasDistributionRegion SCOTLAND = new GasDistributionRegion("SC", "Scotland");
    public static final GasDistributionRegion SOUTH_EAST = new GasDistributionRegion("SE", "South East");
    public static final GasDistributionRegion SOUTHERN = new GasDistributionRegion("SO", "Southern");
    public static final GasDistributionRegion SOUTH_WEST = new GasDistributionRegion("SW", "South West");
    public static final GasDistributionRegion WALES_NORTH = new GasDistributionRegion("WN", "Wales North");
    public static final GasDistributionRegion WALES_SOUTH = new GasDistributionRegion("WS", "Wales South");
    public static final GasDistributionRegion WEST_MIDLANDS = new GasDistributionRegion("WM", "West Midlands");

    public static final GasDistributionRegion[] ALL_REGIONS = {
            EAST_ANGLIA, EAST_MIDLANDS, NORTH_EAST, NORTHERN, NORTH_THAMES, NORTH_WEST, SCOTLAND, SOUTH_EAST, SOUTHERN, SOUTH_WEST,
            WALES_NORTH, WALES_SOUTH, WEST_MIDLANDS
    };

    private GasDistributionRegions() {
    }

    public static GasDistributionRegion getRegionByLdz(String ldz) {
        return Arrays.stream(ALL_REGIONS).filter(r -> r.getLdz().equalsIgnoreCase(ldz)).findFirst().orElse(null);
    }
}
