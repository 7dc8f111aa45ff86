// Stand-in for the maker's estimated annual consumption of a meter register
// (uk.co.pelmedor.crm.user.management.service.model).
package uk.co.pelmedor.crm.user.management.service.model;

public class EstimatedAnnualConsumption<T> extends BaseEacData {

    private Double estimatedAnnualConsumption;
    private String profileClassId;
    private EacSource source;
    private String energisationStatusId;
    private String gspGroupId;
    private String measurementClassId;
    private String timePatternRegime;

    public Double getEstimatedAnnualConsumption() {
        return estimatedAnnualConsumption;
    }

    public void setEstimatedAnnualConsumption(Double estimatedAnnualConsumption) {
        this.estimatedAnnualConsumption = estimatedAnnualConsumption;
    }

    public void setProfileClassId(String profileClassId) {
        this.profileClassId = profileClassId;
    }

    public void setSource(EacSource source) {
        this.source = source;
    }

    public void setEnergisationStatusId(String energisationStatusId) {
        this.energisationStatusId = energisationStatusId;
    }

    public void setGspGroupId(String gspGroupId) {
        this.gspGroupId = gspGroupId;
    }

    public void setMeasurementClassId(String measurementClassId) {
        this.measurementClassId = measurementClassId;
    }

    public void setTimePatternRegime(String timePatternRegime) {
        this.timePatternRegime = timePatternRegime;
    }
}
