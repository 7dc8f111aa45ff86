/*
 * Holds an attachment's display name, size and icon, all fixed at construction, plus an observable
 * status that starts as UNKNOWN and can be changed and watched at any time. Subclasses add where
 * the content comes from or goes to.
 */
package uk.co.pelmedor.desktop.crmshell.model;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.kordamp.ikonli.Ikon;

public abstract class Attachment {

    protected final Ikon ikon;
    protected final String name;
    protected final long size;


    public Attachment(String name, long size, Ikon ikon) {
        this.name = name;
        this.size = size;
        this.ikon = ikon;
    }



    public Ikon getIkon() {
        return ikon;
    }


    public String getName() {
        return name;
    }


    public long getSize() {
        return size;
    }

    /**
     * The property names this attachment as its bean and "status" as its name, so listeners can
     * tell which attachment fired.
     */
    private final ObjectProperty<AttachmentStatus> status = new SimpleObjectProperty<>(this, "status", AttachmentStatus.UNKNOWN);

    public AttachmentStatus getStatus() {
        return status.get();
    }


    public ObjectProperty<AttachmentStatus> statusProperty() {
        return status;
    }


    public void setStatus(AttachmentStatus status) {
        this.status.set(status);
    }


}
