/*
 * Lets the user supply files by dropping them on a zone, by picking them in a FileChooser, or
 * through a FileUploadStackPane when WebAPI reports a browser, and passes each file to the
 * onUploadFile consumer. updateView rebuilds every child from scratch on construction and whenever
 * small or showAttachmentsPane changes. In compact mode the whole zone is one clickable label;
 * otherwise the zone shows an icon with a BROWSE button. Every input path ends in
 * onUploadFileHandler, which also remembers the folder for the next browse. supportedExtensions
 * and selectionMode shape both the chooser and the browser upload pane. An optional
 * UploadAttachmentPane below the zone shows the bound attachments and forwards deletions to
 * onDeleteAttachment.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.jpro.webapi.WebAPI;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.crmshell.model.UploadAttachment;
import uk.co.pelmedor.desktop.crmshell.view.UploadAttachmentPane;
import uk.co.pelmedor.desktop.shell.controls.FileUploadStackPane;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.shell.util.UIUtil;
import uk.co.pelmedor.icons.crm.CrmIcon;

public class FileDropArea extends VBox {

  /**
   * Parent folder of the first file in the latest upload from any source; browse starts the
   * chooser there if that folder still exists.
   */
  private Path lastChosenDirectory;

  private final SimpleBooleanProperty small = new SimpleBooleanProperty(this, "small", false);

  public boolean isSmall() {
    return small.get();
  }

  public SimpleBooleanProperty smallProperty() {
    return small;
  }

  public void setSmall(boolean small) {
    this.small.set(small);
  }

  private final ObjectProperty<Consumer<File>> onUploadFile
          = new SimpleObjectProperty<>(this, "onUploadFile");

  public Consumer<File> getOnUploadFile() {
    return onUploadFile.get();
  }

  public ObjectProperty<Consumer<File>> onUploadFileProperty() {
    return onUploadFile;
  }

  public void setOnUploadFile(Consumer<File> onUploadFile) {
    this.onUploadFile.set(onUploadFile);
  }

  /**
   * Created on the first browse and reused afterwards, so its title is set only once.
   */
  private FileChooser fileChooser;

  private final BooleanProperty showAttachmentsPane =
      new SimpleBooleanProperty(this, "showAttachmentsPane", true);

  /**
   * Needs the area to be in a scene with a window, because both dialogs are owned by
   * getScene().getWindow().
   */
  private void browse() {
    if (fileChooser == null) {
      fileChooser = new FileChooser();
      fileChooser.setTitle("Choose File");
    }
    if (lastChosenDirectory != null) {
      File file = lastChosenDirectory.toFile();
      if (file.exists())
        fileChooser.setInitialDirectory(file);
    }
    // Filters are rebuilt on every call, so extensions added since the last browse take effect.
    // For example, ".pdf" and "docx" become the patterns "*.pdf" and "*.docx".
    fileChooser.getExtensionFilters().clear();
    List<String> extensions = supportedExtensions.stream()
            .map(ext -> {
              if (ext.startsWith("."))
                ext = ext.substring(1);
              return "*." + ext;
            })
            .toList();
    // With no supported extensions no filter is added, and the chooser lists every file.
    if (!extensions.isEmpty())
      fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Supported Files", extensions));

    // Any selection mode other than MULTIPLE, including the initial null, opens the single-file
    // dialog.
    if (this.getSelectionMode() == SelectionMode.MULTIPLE) {
      // A cancelled dialog returns null, which onUploadFileHandler ignores.
      List<File> files = fileChooser.showOpenMultipleDialog(getScene().getWindow());
      onUploadFileHandler(files);
    } else {
      File selected = fileChooser.showOpenDialog(getScene().getWindow());
      Optional.ofNullable(selected).ifPresent(chosen -> onUploadFileHandler(List.of(chosen)));
    }
  }

  public boolean isShowAttachmentsPane() {
    return showAttachmentsPane.get();
  }

  public BooleanProperty showAttachmentsPaneProperty() {
    return showAttachmentsPane;
  }

  public void setShowAttachmentsPane(boolean showAttachmentsPane) {
    this.showAttachmentsPane.set(showAttachmentsPane);
  }

  private final ObjectProperty<Consumer<UploadAttachment>> onDeleteAttachment =
      new SimpleObjectProperty<>(this, "onDeleteAttachment",
          attachment -> System.out.println("missing onDeleteAttachment handler")
      );

  public Consumer<UploadAttachment> getOnDeleteAttachment() {
    return onDeleteAttachment.get();
  }

  public ObjectProperty<Consumer<UploadAttachment>> onDeleteAttachmentProperty() {
    return onDeleteAttachment;
  }

  public void setOnDeleteAttachment(Consumer<UploadAttachment> onDeleteAttachment) {
    this.onDeleteAttachment.set(onDeleteAttachment);
  }

  private final ListProperty<UploadAttachment> attachments = new SimpleListProperty<>(this, "droppedFiles",
      FXCollections.observableArrayList());

  public ObservableList<UploadAttachment> getAttachments() {
    return attachments.get();
  }

  public ListProperty<UploadAttachment> attachmentsProperty() {
    return attachments;
  }

  public void setAttachments(ObservableList<UploadAttachment> attachments) {
    this.attachments.set(attachments);
  }

  private final ObjectProperty<SelectionMode> selectionMode = new SimpleObjectProperty<>(this, "selectionMode");

  public final SelectionMode getSelectionMode() {
    return selectionMode.get();
  }

  public final ObjectProperty<SelectionMode> selectionModeProperty() {
    return selectionMode;
  }

  public final void setSelectionMode(SelectionMode selectionMode) {
    this.selectionMode.set(selectionMode);
  }

  /**
   * Entries may have a leading dot or not. browse reads them each time it opens, and in a browser
   * they are mirrored into the upload pane.
   */
  private final ObservableList<String> supportedExtensions = FXCollections.observableArrayList();

  public ObservableList<String> getSupportedExtensions() {
    return supportedExtensions;
  }

  public FileDropArea() {
    getStyleClass().add("file-drop-area");
    updateView();
    // Only small and showAttachmentsPane trigger a rebuild; selectionMode and supportedExtensions
    // reach the new children through bindings or are read at browse time.
    InvalidationListener updateViewListener = observable -> {
      updateView();
    };
    smallProperty().addListener(updateViewListener);
    showAttachmentsPaneProperty().addListener(updateViewListener);
  }

  private void updateView() {
    // Clearing first drops the previous zone, browser pane and attachments pane, so repeated
    // rebuilds do not stack layouts.
    getChildren().clear();

    VBox vBox = new VBox();
    vBox.getStyleClass().add("vbox");
    vBox.setAlignment(Pos.CENTER);

    FontIcon dropIcon = new FontIcon(CrmIcon.UPLOAD);
    dropIcon.getStyleClass().add("upload-icon");

    Label label = new Label();
    // In compact mode a click anywhere on the inner box opens the chooser, because there is no
    // separate button.
    if (isSmall()) {
      UIUtil.addClassIfAbsent(this, "small");
      label.setText("Drop files here or click to upload");
      label.getStyleClass().add("message-label");
      label.setGraphic(dropIcon);
      label.setContentDisplay(ContentDisplay.RIGHT);
      vBox.getChildren().add(label);
      vBox.setOnMouseClicked(evt -> this.browse());
    } else {
      // Undoes the small style class that compact mode added, so the full layout is styled
      // normally.
      this.getStyleClass().remove("small");
      label.setText("Drop files here or ");
      label.getStyleClass().add("message-label");
      Button button = new Button("BROWSE");
      button.setOnAction(evt -> browse());
      HBox box = new HBox(label, button);
      box.setAlignment(Pos.CENTER);
      box.getStyleClass().add("box");
      vBox.getChildren().setAll(dropIcon, box);
    }

    vBox.setOnDragEntered(evt -> this.getStyleClass().add("active"));
    vBox.setOnDragExited(evt -> this.getStyleClass().remove("active"));
    // The drop event only fires for drags accepted here, and drags without files are never
    // accepted.
    vBox.setOnDragOver(evt -> {
      if (evt.getDragboard().hasFiles()) {
        evt.acceptTransferModes(TransferMode.ANY);
      }
    });
    vBox.setOnDragDropped(evt -> {
      if (evt.getDragboard().hasFiles()) {
        onUploadFileHandler(evt.getDragboard().getFiles());
      }
    });

    // In a browser the zone is wrapped in a FileUploadStackPane that shares this area's selection
    // mode and extension list and feeds its uploads into the same handler.
    if (WebAPI.isBrowser()) {
      FileUploadStackPane fileUploadStackPane = new FileUploadStackPane();
      fileUploadStackPane.selectionModeProperty().bind(this.selectionModeProperty());
      Bindings.bindContent(fileUploadStackPane.getSupportedExtensions(), supportedExtensions);
      // The uploaded file is read from the file handler on invalidation rather than taken from the
      // property value, and a null file is skipped.
      fileUploadStackPane.uploadedFileProperty().addListener((InvalidationListener) observable -> {
        File file = fileUploadStackPane.getFileHandler().getUploadedFile();
        if (file != null) {
          onUploadFileHandler(List.of(file));
        }
      });
      fileUploadStackPane.getChildren().add(vBox);
      VBox.setVgrow(fileUploadStackPane, Priority.ALWAYS);
      this.getChildren().add(fileUploadStackPane);
    } else {
      VBox.setVgrow(vBox, Priority.ALWAYS);
      this.getChildren().add(vBox);
    }

    // The attachments pane is added last, below the drop zone, and bound so that replacing the
    // list or the delete handler updates it.
    if (isShowAttachmentsPane()) {
      UploadAttachmentPane uploadAttachmentPane = new UploadAttachmentPane();
      uploadAttachmentPane.attachmentsProperty().bind(this.attachmentsProperty());
      uploadAttachmentPane.onDeleteAttachmentProperty().bind(this.onDeleteAttachmentProperty());
      this.getChildren().add(uploadAttachmentPane);
    }
  }

  /**
   * Shared sink for chooser, drop and browser uploads. A null or empty list does nothing.
   * Otherwise the first file's parent is stored for browse, then each file goes to the consumer in
   * list order; for example, two dropped files give two consumer calls. With no consumer set, a
   * warning is logged and the files are not passed on.
   */
  private void onUploadFileHandler(List<File> files) {
    if (files == null || files.isEmpty()) return;
    lastChosenDirectory = files.getFirst().toPath().getParent();
    Consumer<File> fileConsumer = getOnUploadFile();
    if (fileConsumer == null) {
      LoggingDomain.VIEW.warn("Missing onUploadFile handler.");
    } else {
      files.forEach(fileConsumer);
    }
  }
}
