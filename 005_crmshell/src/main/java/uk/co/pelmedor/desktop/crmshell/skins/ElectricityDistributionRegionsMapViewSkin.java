/*
 * Loads the map overlay images for the electricity distribution regions and builds skins for
 * ElectricityDistributionRegionsMapView that use them. A static initializer runs once, when the
 * class is first loaded. For each region in ElectricityDistributionRegions.ALL_REGIONS, it asks
 * getImageFileName for a PNG name, loads that file from the "electricity" folder beside the view
 * class, and puts the Image into imageMap keyed by region. Each constructed skin then hands its
 * view to the base class and calls updateImage. Because the map is filled at class initialization,
 * it is complete before any skin exists.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import java.net.URL;

import javafx.scene.image.Image;

import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegion;
import uk.co.pelmedor.crm.market.model.ElectricityDistributionRegions;
import uk.co.pelmedor.desktop.crmshell.view.map.ElectricityDistributionRegionsMapView;

public class ElectricityDistributionRegionsMapViewSkin
    extends DistributionRegionsMapViewSkinBase<ElectricityDistributionRegionsMapView, ElectricityDistributionRegion>
{
    /**
     * Regions for which getImageFileName returns null get no entry in imageMap.
     */
    static
    {
        for (ElectricityDistributionRegion region : ElectricityDistributionRegions.ALL_REGIONS)
        {
            String imageFileName = getImageFileName(region);
            if (imageFileName != null)
            {
                // The path is resolved against the package of
                // ElectricityDistributionRegionsMapView, not this skin's package. For example,
                // LONDON resolves to "electricity/London.png". toExternalForm turns the URL into
                // the string form that the Image constructor takes.
                URL resource = ElectricityDistributionRegionsMapView.class.getResource("electricity/" + imageFileName);
                imageMap.put(region, new Image(resource.toExternalForm()));
            }
        }
    }

    public ElectricityDistributionRegionsMapViewSkin(ElectricityDistributionRegionsMapView view)
    {
        super(view);
        // Runs only after super(view) returns, so base-class state is set when updateImage runs.
        // Class initialization has already filled imageMap by this point.
        updateImage();
    }

    /**
     * Compares the region with each constant using equals, from top to bottom, and returns the
     * first match. File names do not always follow the constant names: NORTH_EAST_ENGLAND maps to
     * "NE_England.png" and NORTH_WALES_CHESIRE maps to "North_Wales.png".
     */
    private static String getImageFileName(ElectricityDistributionRegion region)
    {
        if (region.equals(ElectricityDistributionRegions.EAST_MIDLANDS))
        {
            return "East_Midlands.png";
        }
        if (region.equals(ElectricityDistributionRegions.WEST_MIDLANDS))
        {
            return "West_Midlands.png";
        }
        if (region.equals(ElectricityDistributionRegions.EASTERN_ENGLAND))
        {
            return "Eastern_England.png";
        }
        if (region.equals(ElectricityDistributionRegions.SOUTHERN_ENGLAND))
        {
            return "Southern_England.png";
        }
        if (region.equals(ElectricityDistributionRegions.LONDON))
        {
            return "London.png";
        }
        if (region.equals(ElectricityDistributionRegions.NORTH_EAST_ENGLAND))
        {
            return "NE_England.png";
        }
        if (region.equals(ElectricityDistributionRegions.NORTH_SCOTLAND))
        {
            return "North_Scotland.png";
        }
        if (region.equals(ElectricityDistributionRegions.NORTH_WEST_ENGLAND))
        {
            return "NW_England.png";
        }
        if (region.equals(ElectricityDistributionRegions.SOUTH_SCOTLAND))
        {
            return "South_Scotland.png";
        }
        if (region.equals(ElectricityDistributionRegions.SOUTH_EAST_ENGLAND))
        {
            return "SE_England.png";
        }
        if (region.equals(ElectricityDistributionRegions.SOUTH_WEST_ENGLAND))
        {
            return "SW_England.png";
        }
        if (region.equals(ElectricityDistributionRegions.SOUTH_WALES))
        {
            return "South_Wales.png";
        }
        if (region.equals(ElectricityDistributionRegions.NORTH_WALES_CHESIRE))
        {
            return "North_Wales.png";
        }
        if (region.equals(ElectricityDistributionRegions.YORKSHIRE))
        {
            return "Yorkshire.png";
        }
        // A region missing from this chain yields null, so the static initializer loads no image
        // for it.
        return null;
    }
}
