/*
 * One energy source's share, pairing a type name and a proportion with the icon used to draw it.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.model;

import java.util.Locale;

import org.kordamp.ikonli.Ikon;

import uk.co.pelmedor.icons.crm.CrmIcon;

public class EnergyInfo {
    private String type;
    private double proportion;
    private Ikon ikon;

    public EnergyInfo() {
    }

    /**
     * Derives the icon from the type. The type is lower-cased with Locale.ROOT so the result does
     * not depend on the default locale, and "imports" is then turned into "import". For example,
     * "Imports" is looked up as "crm-icon-energy-import". A null type throws NullPointerException
     * before the lookup.
     */
    public EnergyInfo(String type, double proportion) {
        this(type,
                proportion,
                CrmIcon.findByDescription("crm-icon-energy-" + type.toLowerCase(Locale.ROOT).replace("imports", "import")));
    }

    public EnergyInfo(String type, double proportion, Ikon ikon) {
        this.type = type;
        this.proportion = proportion;
        this.ikon = ikon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getProportion() {
        return proportion;
    }

    public void setProportion(double proportion) {
        this.proportion = proportion;
    }

    public Ikon getIkon() {
        return ikon;
    }

    public void setIkon(Ikon ikon) {
        this.ikon = ikon;
    }
}
