/*
 * An attachment backed by a local File. The file-based constructors take the name and size from
 * the file. The name-and-size constructors leave the file null until setFile is called.
 */
package uk.co.pelmedor.desktop.crmshell.model;

import java.io.File;

import org.kordamp.ikonli.Ikon;

import uk.co.pelmedor.icons.crm.CrmIcon;

public class UploadAttachment extends Attachment {

    private File file;

    public UploadAttachment(String name, long size, Ikon ikon) {
        super(name, size, ikon);
    }

    public UploadAttachment(String name, long size) {
        this(name, size, CrmIcon.ATTACHMENT);
    }

    public UploadAttachment(File file) {
        this(file, CrmIcon.ATTACHMENT);
    }

    public UploadAttachment(File file, Ikon ikon) {
        // File.length() returns 0 for a path that does not exist, so a missing file gives size 0
        // rather than an error. getName() gives only the last path segment.
        this(file.getName(), file.length(), ikon);
        this.file = file;
    }


    public File getFile() {
        return file;
    }


    public void setFile(File file) {
        this.file = file;
    }


}
