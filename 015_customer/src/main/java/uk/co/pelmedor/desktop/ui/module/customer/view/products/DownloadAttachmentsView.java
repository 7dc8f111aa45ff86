/*
 * A grid pane styled "download-attachments-view" that holds an observable list of attachments,
 * each a record of name, size, url and icon.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.products;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.layout.GridPane;

import org.kordamp.ikonli.Ikon;

import uk.co.pelmedor.icons.crm.CrmIcon;

public class DownloadAttachmentsView extends GridPane {

    public record DownloadAttachment(String name, long size, String url, Ikon icon) {

        /**
         * Three-argument form for attachments without a specific icon; it defaults to the generic
         * attachment icon.
         */
        public DownloadAttachment(String name, long size, String url) {
            this(name, size, url, CrmIcon.ATTACHMENT);
        }

    }

    public DownloadAttachmentsView() {
        getStyleClass().add("download-attachments-view");
    }

    private final ObservableList<DownloadAttachment> attachments = FXCollections.observableArrayList();

    public ObservableList<DownloadAttachment> getAttachments() {
        return attachments;
    }
}
