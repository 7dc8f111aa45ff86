/*
 * An attachment identified by a remote id. The constructors chain down to one that takes every
 * value, filling in the generic attachment icon and a size of -1 when these are not given.
 */
package uk.co.pelmedor.desktop.crmshell.model;

import org.kordamp.ikonli.Ikon;

import uk.co.pelmedor.icons.crm.CrmIcon;

public class DownloadAttachment extends Attachment {

    private String id;

    public DownloadAttachment(String name, String id, long size, Ikon ikon) {
        super(name, size, ikon);
        this.id = id;
    }

    public DownloadAttachment(String name, String id, long size) {
        this(name, id, size, CrmIcon.ATTACHMENT);
    }

    public DownloadAttachment(String name, String id) {
        // Size falls back to -1, a value no real file length has, so it marks a size that was not
        // supplied.
        this(name, id, -1);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


}
