// Stand-in for the maker's electricity meter types (uk.co.pelmedor.crm.meter.data.common).
package uk.co.pelmedor.crm.meter.data.common;

public enum ElectricityMeterType {
    K("Key prepayment"), S("Smartcard prepayment"), T("Token prepayment"), S2A("SMETS2 single element"), S2AD("SMETS2 single element with APC"), S2ADE("SMETS2 single element with APC and MPCS"), S2B("SMETS2 twin element"), S2BD("SMETS2 twin element with APC"), S2BDE("SMETS2 twin element with APC and MPCS"), S2C("SMETS2 polyphase"), S2CD("SMETS2 polyphase with APC"), S2CDE("SMETS2 polyphase with APC and MPCS");

    private final String description;

    ElectricityMeterType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
