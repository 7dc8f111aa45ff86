/*
 * Gas counterpart of the electricity map view: the constructor preselects the Northern region and
 * createDefaultSkin supplies GasDistributionRegionsMapViewSkin.
 */
package uk.co.pelmedor.desktop.crmshell.view.map;

import javafx.scene.control.Skin;

import uk.co.pelmedor.crm.market.model.GasDistributionRegion;
import uk.co.pelmedor.crm.market.model.GasDistributionRegions;
import uk.co.pelmedor.desktop.crmshell.skins.GasDistributionRegionsMapViewSkin;

public class GasDistributionRegionsMapView extends DistributionRegionsMapViewBase<GasDistributionRegion> {

    public GasDistributionRegionsMapView() {
        setRegion(GasDistributionRegions.NORTHERN);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new GasDistributionRegionsMapViewSkin(this);
    }
}
