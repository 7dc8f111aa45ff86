/*
 * Small icon button showing the download icon; unlike its siblings it adds no extra style class.
 */
package uk.co.pelmedor.desktop.crmshell;

import uk.co.pelmedor.icons.crm.CrmIcon;

public class DownloadButton extends SmallIconButton {

    public DownloadButton() {
        setIcon(CrmIcon.DOWNLOAD);
    }

    public DownloadButton(Type type) {
        this();
        setType(type);
    }
}
