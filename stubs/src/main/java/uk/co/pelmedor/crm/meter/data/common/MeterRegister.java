// Stand-in for the maker's model MeterRegister (uk.co.pelmedor.crm.meter.data.common).
package uk.co.pelmedor.crm.meter.data.common;

public class MeterRegister {

    private Integer numberOfRegisterDigits;
    private String registerId;
    private String registerMultiplier;
    private String timePatternRegime;

    public Integer getNumberOfRegisterDigits() {
        return numberOfRegisterDigits;
    }

    public String getRegisterId() {
        return registerId;
    }

    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    public String getRegisterMultiplier() {
        return registerMultiplier;
    }

    public String getTimePatternRegime() {
        return timePatternRegime;
    }

    public void setNumberOfRegisterDigits(Integer numberOfRegisterDigits) {
        this.numberOfRegisterDigits = numberOfRegisterDigits;
    }
}
