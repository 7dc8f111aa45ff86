// Stand-in for the maker's ElectricityDistributionRegions (uk.co.pelmedor.crm.market.model): the
// fourteen GB distribution areas (area code, GSP group, distribution business).
package uk.co.pelmedor.crm.market.model;

import java.util.Arrays;

import static uk.co.pelmedor.crm.market.model.ElectricityDistributionRegionType.DNO;

public final class ElectricityDistributionRegions {

    public static final ElectricityDistributionRegion EASTERN_ENGLAND = new ElectricityDistributionRegion(DNO, "10", "Eastern England", "_A", "UK Power Networks", "EELC");
    public static final ElectricityDistributionRegion EAST_MIDLANDS = new ElectricityDistributionRegion(DNO, "11", "East Midlands", "_B", "National Grid Electricity Distribution", "EMEB");
    public static final ElectricityDistributionRegion LONDON = new ElectricityDistributionRegion(DNO, "12", "London", "_C", "UK Power Networks", "LOND");
    public static final ElectricityDistributionRegion NORTH_WALES_CHESIRE = new ElectricityDistributionRegion(DNO, "13", "North Wales, Merseyside and Cheshire", "_D", "SP Energy Networks", "MANW");
    public static final ElectricityDistributionRegion WEST_MIDLANDS = new ElectricityDistributionRegion(DNO, "14", "West Midlands", "_E", "National Grid Electricity Distribution", "MIDE");
    public static final ElectricityDistributionRegion NORTH_EAST_ENGLAND = new ElectricityDistributionRegion(DNO, "15", "North East England", "_F", "Northern Powergrid", "NEEB");
    public static final ElectricityDistributionRegion NORTH_WEST_ENGLAND = new ElectricityDistributionRegion(DNO, "16", "North West England", "_G", "Electricity North West", "NORW");
    public static final ElectricityDistributionRegion NORTH_SCOTLAND = new ElectricityDistributionRegion(DNO, "17", "North Scotland", "_P", "Scottish and Southern Electricity Networks", "HYDE");
    public static final ElectricityDistributionRegion SOUTH_SCOTLAND = new ElectricityDistributionRegion(DNO, "18", "South and Central Scotland", "_N", "SP Energy Networks", "SPOW");
    public static final ElectricityDistributionRegion SOUTH_EAST_ENGLAND = new ElectricityDistributionRegion(DNO, "19", "South East England", "_J", "UK Power Networks", "SEEB");
    public static final ElectricityDistributionRegion SOUTHERN_ENGLAND = new ElectricityDistributionRegion(DNO, "20", "Southern England", "_H", "Scottish and Southern Electricity Networks", "SOUT");
    public static final ElectricityDistributionRegion SOUTH_WALES = new ElectricityDistributionRegion(DNO, "21", "South Wales", "_K", "National Grid Electricity Distribution", "SWAE");
    public static final ElectricityDistributionRegion SOUTH_WEST_ENGLAND = new ElectricityDistributionRegion(DNO, "22", "South West England", "_L", "National Grid Electricity Distribution", "SWEB");
    public static final ElectricityDistributionRegion YORKSHIRE = new ElectricityDistributionRegion(DNO, "23", "Yorkshire", "_M", "Northern Powergrid", "YELG");

    public static final ElectricityDistributionRegion[] ALL_REGIONS = {
            EASTERN_ENGLAND, EAST_MIDLANDS, LONDON, NORTH_WALES_CHESIRE, WEST_MIDLANDS, NORTH_EAST_ENGLAND, NORTH_WEST_ENGLAND,
            NORTH_SCOTLAND, SOUTH_SCOTLAND, SOUTH_EAST_ENGLAND, SOUTHERN_ENGLAND, SOUTH_WALES, SOUTH_WEST_ENGLAND, YORKSHIRE
    };

    private ElectricityDistributionRegions() {
    }

    public static ElectricityDistributionRegion getRegionByGroupGspId(String gspGroupId) {
        return Arrays.stream(ALL_REGIONS).filter(r -> r.getGspGroupId().equals(gspGroupId)).findFirst().orElse(null);
    }
}
