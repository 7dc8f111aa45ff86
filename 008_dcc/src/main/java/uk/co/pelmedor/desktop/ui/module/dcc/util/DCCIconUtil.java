/*
 * Returns the Material Design certificate icon whatever certificate is passed, null included.
 */
package uk.co.pelmedor.desktop.ui.module.dcc.util;

import jakarta.inject.Singleton;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.crm.security.framework.model.CertificateDataLite;

@Singleton
public class DCCIconUtil {

    public Ikon getIconCode(CertificateDataLite certificate) {
        return MaterialDesign.MDI_CERTIFICATE;
    }
}
