/*
 * States an attachment's status property can take; UNKNOWN is the initial value.
 */
package uk.co.pelmedor.desktop.crmshell.model;

public enum AttachmentStatus {

    DOWNLOADING,
    UPLOADING,
    COMPLETED,
    ERROR,
    UNKNOWN


}
