/*
 * Turns a stack pane into a drop target for file uploads in a JPro browser session. Once the pane
 * has a scene it asks that scene's WebAPI for a file uploader, feeds it the pane's selection mode
 * and extension list, and starts an upload as soon as a file is selected. The uploaded file is
 * then exposed as a read-only property.
 */
package uk.co.pelmedor.desktop.shell.controls;

import com.jpro.webapi.WebAPI;

import java.io.File;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.StackPane;

import uk.co.pelmedor.desktop.shell.util.UIUtil;

/**
 * Stack pane that takes files dropped on it in a browser session and uploads them at once; the
 * uploader is made when the pane first gets a scene.
 */
public class FileUploadStackPane extends StackPane {

    /**
     * Null until the pane first joins a scene, so getFileHandler returns null before then.
     */
    private WebAPI.FileUploader fileHandler;

    public FileUploadStackPane() {
        getStyleClass().add("file-upload-stack-pane");
        sceneProperty().addListener((obs, oldScene, scene) -> {
            // The null check keeps the first uploader when the pane later moves to another scene
            // or leaves and comes back.
            if (scene != null && fileHandler == null) {
                fileHandler = WebAPI.getWebAPI(scene).makeFileUploadNode(this);
                fileHandler.setSelectFileOnDrop(true);
                fileHandler.selectionModeProperty().bind(selectionMode);
                // Copies the current extensions and mirrors later edits of the pane's list into
                // the uploader's list.
                Bindings.bindContent(fileHandler.supportedExtensions(), supportedExtensions);
                fileHandler.fileDragOverProperty().addListener((o, oldValue, drag) -> UIUtil.toggleClassOnCondition(this, "file-drag", drag));
                // Selecting a file, including by dropping it, starts the upload with no further
                // step.
                fileHandler.setOnFileSelected(file -> fileHandler.uploadFile());
                uploadedFile.bind(fileHandler.uploadedFileProperty());
            }
        });
    }

    public WebAPI.FileUploader getFileHandler() {
        return fileHandler;
    }

    private final ReadOnlyObjectWrapper<File> uploadedFile = new ReadOnlyObjectWrapper<>(this, "uploadedFile");

    public final ReadOnlyObjectProperty<File> uploadedFileProperty() {
        return uploadedFile.getReadOnlyProperty();
    }

    private final ObjectProperty<SelectionMode> selectionMode = new SimpleObjectProperty<>(this, "selectionMode", SelectionMode.SINGLE);

    public final ObjectProperty<SelectionMode> selectionModeProperty() {
        return selectionMode;
    }

    private final ObservableList<String> supportedExtensions = FXCollections.observableArrayList();

    public final ObservableList<String> getSupportedExtensions() {
        return supportedExtensions;
    }
}
