// Stands in for the Ikonli handler of the maker's CRM icon font: draws CrmIcon with the served materialdesign font.
package uk.co.pelmedor.icons.crm;

import java.io.InputStream;
import java.net.URL;

import org.kordamp.ikonli.AbstractIkonHandler;
import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.materialdesign.MaterialDesignIkonHandler;

/**
 * Claims only descriptions starting with crm-icon- and takes its font resource, stream and family
 * from a materialdesign handler.
 */
public class CrmIconIkonHandler extends AbstractIkonHandler {
    private final MaterialDesignIkonHandler font = new MaterialDesignIkonHandler();

    @Override
    public boolean supports(String description) {
        return description != null && description.startsWith("crm-icon-");
    }

    @Override
    public Ikon resolve(String description) {
        return CrmIcon.findByDescription(description);
    }

    @Override
    public URL getFontResource() {
        return font.getFontResource();
    }

    @Override
    public InputStream getFontResourceAsStream() {
        return font.getFontResourceAsStream();
    }

    @Override
    public String getFontFamily() {
        return font.getFontFamily();
    }
}
