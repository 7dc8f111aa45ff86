package uk.co.pelmedor.desktop.shell.controls;

import com.jpro.webapi.WebAPI;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;

import uk.co.pelmedor.desktop.shell.util.UIUtil;

/**
 * Label that lets the user pick or drop a file, uploads it and shows the upload progress.
 *
 */
public class FileUploadLabel extends Label {

  /**
   * Label that picks or takes a dropped file, uploads it straight away and shows the progress as
   * its text.
   */
  private static final String CLICK_OR_DROP_FILE = "Click or Drop File";

  public final WebAPI.FileUploader fileHandler;

  public FileUploadLabel(WebAPI webAPI) {
    setText(CLICK_OR_DROP_FILE);
    getStyleClass().add("file-upload-label");

    setWrapText(true);

    fileHandler = webAPI.makeFileUploadNode(this);
    fileHandler.setSelectFileOnClick(true);
    fileHandler.setSelectFileOnDrop(true);
    fileHandler.selectionModeProperty().bind(selectionModeProperty());
    // Extensions are copied in one direction, from this label's list to the uploader.
    Bindings.bindContent(fileHandler.supportedExtensions(), supportedExtensions);

    fileHandler.fileDragOverProperty()
        .addListener((obs, oldValue, newValue) -> UIUtil.toggleClassOnCondition(this, "file-drag", newValue));
    // Upload starts as soon as a file is chosen; there is no confirming step.
    fileHandler.setOnFileSelected(file -> {
      updatePercentage();
      fileHandler.uploadFile();
    });
    fileHandler.progressProperty().addListener((obs, oldV, newV) -> updatePercentage());
    fileHandler.uploadedFileProperty().addListener(it -> {
      // Restores the prompt once the upload finishes.
      setText(CLICK_OR_DROP_FILE);
    });
  }

  /**
   * @return the internal file handler.
   */
  public WebAPI.FileUploader getFileHandler() {
    return fileHandler;
  }

  private void updatePercentage() {
    // Progress runs from 0 to 1 and is truncated, e.g. 0.457 becomes "45%".
    String percentages = (int) (fileHandler.getProgress() * 100) + "%";
    setText(percentages);
    // At exactly full progress the prompt is shown again in place of "100%".
    if (fileHandler.getProgress() == 1d) {
      setText(CLICK_OR_DROP_FILE);
    }
  }

  /**
   * The selection mode for the number of files to select in the file selection dialog
   */
  private final ObjectProperty<SelectionMode> selectionMode =
      new SimpleObjectProperty<>(this, "selectionMode", SelectionMode.SINGLE);

  /**
   * The selection mode for the number of files to select in the file selection dialog
   * 
   * @return the selection mode
   */
  public final SelectionMode getSelectionMode() {
    return selectionMode.get();
  }

  public final ObjectProperty<SelectionMode> selectionModeProperty() {
    return selectionMode;
  }

  public final void setSelectionMode(final SelectionMode selectionMode) {
    this.selectionMode.set(selectionMode);
  }

  /**
   * A list of supported extensions for this file upload
   */
  private final ObservableList<String> supportedExtensions = FXCollections.observableArrayList();

  public ObservableList<String> getSupportedExtensions() {
    return supportedExtensions;
  }
}
