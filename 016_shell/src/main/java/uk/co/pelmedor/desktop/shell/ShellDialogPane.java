/*
 * Dialog pane that gives every dialog the shell's look. Labels render their text as Markdown, the
 * animation setting follows the shell, and footers use a button order chosen by operating system.
 * Headers show the title, optional extras and a close button. Just before a dialog is shown, the
 * selected module's stylesheets are added to its content so module styles reach dialogs.
 */
package uk.co.pelmedor.desktop.shell;

import com.dlsc.gemsfx.DialogPane;
import com.sandec.mdfx.MarkdownView;

import java.util.Objects;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class ShellDialogPane extends DialogPane {

    private final Shell shell;

    public ShellDialogPane(Shell shell) {

        // Kept so that showDialog can ask for the currently selected module each time a dialog
        // opens.
        this.shell = Objects.requireNonNull(shell, "shell can not be null");

        getStyleClass().add("shell-dialog-pane");

        // The MarkdownView is bound to the label's text and is the only thing displayed, so
        // callers set plain label text and see rendered Markdown rather than the raw string.
        setLabelSupplier(() -> {
            var label = new Label();
            final MarkdownView markdownView = new MarkdownView();
            markdownView.getStyleClass().add("shell-dialog-markdown");
            markdownView.mdStringProperty().bind(label.textProperty());
            label.setGraphic(markdownView);
            label.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            return label;
        });

        // Because this property is bound, setting it directly on the pane would throw; change it
        // through the shell instead.
        animateDialogsProperty().bind(shell.animateDialogsProperty());

        setFooterFactory(dialog -> {
            var buttonBar = new DialogButtonBar(dialog);

            // Only the prefix of os.name is checked, Mac first; any other system name gets the
            // third order.
            if (System.getProperty("os.name").startsWith("Mac")) {
                buttonBar.setButtonOrder("L_HE+U+FBIX_NCYOA_R");
            } else if (System.getProperty("os.name").startsWith("Windows")) {
                buttonBar.setButtonOrder("L_E+U+FBXI_YNOCAH_R");
            } else {
                buttonBar.setButtonOrder("L_HE+UNYACBXIO_R");
            }

            return buttonBar;
        });

        setHeaderFactory(dialog -> {
            var dialogHeader = new HBox();
            dialogHeader.setAlignment(Pos.CENTER_LEFT);
            dialogHeader.getStyleClass().add("dialog-header");

            // The placeholder text is replaced at once by the binding to the dialog's title.
            var dialogTitle = new Label("Dialog");
            dialogTitle.setMaxWidth(Double.MAX_VALUE);
            dialogTitle.getStyleClass().add("dialog-title");
            dialogTitle.textProperty().bind(dialog.titleProperty());

            var dialogCloseButton = new Button();
            dialogCloseButton.setFocusTraversable(false);
            // The close button cancels the dialog rather than closing it with a result.
            dialogCloseButton.setOnAction(evt -> dialog.cancel());

            var closeIcon = new FontIcon(CrmIcon.CLOSE);
            dialogCloseButton.setGraphic(closeIcon);
            dialogCloseButton.getStyleClass().addAll("dialog-close-button");

            // The title takes all free width, which keeps the extras and the close button at the
            // right edge.
            HBox.setHgrow(dialogTitle, Priority.ALWAYS);

            // When extras are present they sit between the title and the close button.
            var titleExtras = dialog.getExtras();
            if (titleExtras != null) {
                dialogHeader.getChildren().setAll(dialogTitle, titleExtras, dialogCloseButton);
            } else {
                dialogHeader.getChildren().setAll(dialogTitle, dialogCloseButton);
            }

            return dialogHeader;
        });

    }

    /**
     * If no module is selected, nothing is added. Content that is not a Region is skipped. A
     * stylesheet already on the content is not added again, so showing the same dialog twice adds
     * no duplicates.
     */
    @Override
    public void showDialog(Dialog<?> dialog) {
        var module = shell.getSelectedModule();
        if (module != null) {
            var moduleStylesheets = module.getModuleStylesheets();
            moduleStylesheets.forEach(sheet -> {
                var content = dialog.getContent();
                if (content instanceof Region region) {
                    if (!region.getStylesheets().contains(sheet)) {
                        LoggingDomain.CONFIG.info("adding stylesheet to dialog content: {}", sheet);
                        region.getStylesheets().add(sheet);
                    }
                }
            });
        }

        // Called last so that the stylesheets are already in place when the dialog appears.
        super.showDialog(dialog);
    }
}
