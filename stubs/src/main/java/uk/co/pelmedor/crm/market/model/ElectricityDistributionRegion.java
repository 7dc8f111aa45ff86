// Stand-in for the maker's ElectricityDistributionRegion model (uk.co.pelmedor.crm.market.model): one
// electricity distribution area with its operator and its time bands.
package uk.co.pelmedor.crm.market.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ElectricityDistributionRegion {

    private ElectricityDistributionRegionType distributionRegionType;
    private String areaCode;
    private String areaName;
    private String gspGroupId;
    private String mpanRecId;
    private String distributorName;
    private String distributorMpid;
    private String distributorAddress = "";
    private String distributorContactNumber = "";
    private List<TimeBlock> redBand = new ArrayList<>();
    private List<TimeBlock> amberBand = new ArrayList<>();
    private List<TimeBlock> greenBand = new ArrayList<>();
    private List<TimeBlock> yellowBand = new ArrayList<>();
    private List<TimeBlock> blackBand = new ArrayList<>();

    public ElectricityDistributionRegion(ElectricityDistributionRegionType type, String areaCode, String areaName, String gspGroupId,
                                         String distributorName, String distributorMpid) {
        this.distributionRegionType = type;
        this.areaCode = areaCode;
        this.areaName = areaName;
        this.gspGroupId = gspGroupId;
        this.mpanRecId = distributorMpid;
        this.distributorName = distributorName;
        this.distributorMpid = distributorMpid;
    }

    public ElectricityDistributionRegionType getDistributionRegionType() {
        return distributionRegionType;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getGspGroupId() {
        return gspGroupId;
    }

    public String getMpanRecId() {
        return mpanRecId;
    }

    public String getDistributorName() {
        return distributorName;
    }

    public String getDistributorMpid() {
        return distributorMpid;
    }

    public String getDistributorAddress() {
        return distributorAddress;
    }

    public String getDistributorContactNumber() {
        return distributorContactNumber;
    }

    public List<TimeBlock> getRedBand() {
        return redBand;
    }

    public List<TimeBlock> getAmberBand() {
        return amberBand;
    }

    public List<TimeBlock> getGreenBand() {
        return greenBand;
    }

    public List<TimeBlock> getYellowBand() {
        return yellowBand;
    }

    public List<TimeBlock> getBlackBand() {
        return blackBand;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ElectricityDistributionRegion other && Objects.equals(areaCode, other.areaCode);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(areaCode);
    }
}
