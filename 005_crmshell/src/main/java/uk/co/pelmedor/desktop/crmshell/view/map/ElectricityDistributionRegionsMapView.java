/*
 * Map view of electricity distribution regions. It starts with the London region selected and is
 * drawn by ElectricityDistributionRegionsMapViewSkin, while region state comes from the generic
 * base class.
 */
package uk.co.pelmedor.desktop.crmshell.view.map;

import javafx.scene.control.Skin;

import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegion;
import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegions;
import uk.co.pelmedor.desktop.crmshell.skins.ElectricityDistributionRegionsMapViewSkin;

public class ElectricityDistributionRegionsMapView extends DistributionRegionsMapViewBase<ElectricityDistributionRegion> {

    public ElectricityDistributionRegionsMapView() {
        setRegion(ElectricityDistributionRegions.LONDON);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new ElectricityDistributionRegionsMapViewSkin(this);
    }
}
