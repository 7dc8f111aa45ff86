/*
 * Loads the map overlay images for the gas distribution regions and builds skins for
 * GasDistributionRegionsMapView that use them. A static initializer runs once, when the class is
 * loaded. It walks GasDistributionRegions.ALL_REGIONS, names a PNG for each region through
 * getImageFileName, loads it from the "gas" folder beside the view class, and stores the Image in
 * imageMap by region. Each skin then passes its view to the base class and calls updateImage, so
 * every instance uses the images loaded at class initialization.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import java.net.URL;

import javafx.scene.image.Image;

import uk.co.pelmedor.crm.market.model.GasDistributionRegion;
import uk.co.pelmedor.crm.market.model.GasDistributionRegions;
import uk.co.pelmedor.desktop.crmshell.view.map.GasDistributionRegionsMapView;

public class GasDistributionRegionsMapViewSkin
    extends DistributionRegionsMapViewSkinBase<GasDistributionRegionsMapView, GasDistributionRegion>
{
    static
    {
        for (GasDistributionRegion region : GasDistributionRegions.ALL_REGIONS)
        {
            String imageFileName = getImageFileName(region);
            if (imageFileName != null)
            {
                // The path is resolved against the package of GasDistributionRegionsMapView. For
                // example, SCOTLAND loads "gas/Scotland.png".
                URL resource = GasDistributionRegionsMapView.class.getResource("gas/" + imageFileName);
                imageMap.put(region, new Image(resource.toExternalForm()));
            }
        }
    }

    public GasDistributionRegionsMapViewSkin(GasDistributionRegionsMapView view)
    {
        super(view);
        // Runs after the base constructor. imageMap is already filled, because class
        // initialization precedes construction.
        updateImage();
    }

    /**
     * Tests each constant with equals in order and returns the first match, or null for a region
     * not listed. The static initializer skips regions that get null, so they have no entry in
     * imageMap.
     */
    private static String getImageFileName(GasDistributionRegion region)
    {
        if (region.equals(GasDistributionRegions.EAST_MIDLANDS))
        {
            return "East_Midlands.png";
        }
        if (region.equals(GasDistributionRegions.WEST_MIDLANDS))
        {
            return "West_Midlands.png";
        }
        if (region.equals(GasDistributionRegions.EAST_ANGLIA))
        {
            return "East_Anglia.png";
        }
        if (region.equals(GasDistributionRegions.SOUTHERN))
        {
            return "Southern.png";
        }
        if (region.equals(GasDistributionRegions.NORTHERN))
        {
            return "Northern.png";
        }
        if (region.equals(GasDistributionRegions.NORTH_EAST))
        {
            return "North_East.png";
        }
        if (region.equals(GasDistributionRegions.SCOTLAND))
        {
            return "Scotland.png";
        }
        if (region.equals(GasDistributionRegions.NORTH_WEST))
        {
            return "North_West.png";
        }
        if (region.equals(GasDistributionRegions.SOUTH_EAST))
        {
            return "South_East.png";
        }
        if (region.equals(GasDistributionRegions.SOUTH_WEST))
        {
            return "South_West.png";
        }
        if (region.equals(GasDistributionRegions.WALES_SOUTH))
        {
            return "Wales_South.png";
        }
        if (region.equals(GasDistributionRegions.WALES_NORTH))
        {
            return "Wales_North.png";
        }
        if (region.equals(GasDistributionRegions.NORTH_THAMES))
        {
            return "North_Thames.png";
        }
        return null;
    }
}
