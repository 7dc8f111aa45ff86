/*
 * Lets the user attach backing data files to an electricity quotation by choosing a file type,
 * plus a format for consumption files, and then dropping files. Each dropped file is sent as a
 * multipart upload through the quotation service, and the shell runs the call asynchronously. On
 * success the returned quotation replaces the current one and the info bus is told about the
 * change. Every upload the service is called for, successful or not, adds the file to the files
 * list. The inner FilesArea redraws one row per file from that list and successMap, and a row's
 * delete button asks the service to remove the stored file with the same name. The quotation
 * property must be set before any upload or delete, because both read its id or its files.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity;

import com.dlsc.retrofitfx.ServiceInvocation;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.kordamp.ikonli.fontawesome.FontAwesome;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.crm.common.utils.PelmedorObjectMapperFactory;
import uk.co.pelmedor.crm.sales.management.client.QuotationService;
import uk.co.pelmedor.crm.sales.management.model.quotation.BackingDataFile;
import uk.co.pelmedor.crm.sales.management.model.quotation.BackingDataFileFormat;
import uk.co.pelmedor.crm.sales.management.model.quotation.BackingDataFileType;
import uk.co.pelmedor.crm.sales.management.model.quotation.ElectricityQuotation;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.DeleteButton;
import uk.co.pelmedor.desktop.crmshell.FileDropArea;
import uk.co.pelmedor.desktop.crmshell.InfoBus;
import uk.co.pelmedor.desktop.crmshell.util.EnumStringConverter;
import uk.co.pelmedor.desktop.crmshell.util.FilesUtil;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.shell.util.MarkdownUtil;
import uk.co.pelmedor.desktop.shell.util.UIUtil;

public class AttachBackingDataFileView extends GridPane {

  @Inject
  private QuotationService quotationService;

  @Inject
  private CrmShell shell;

  @Inject
  private InfoBus infoBus;

  /**
   * Converts the type enum values into the text shown in the type box.
   */
  private final EnumStringConverter<BackingDataFileType> fileTypeConverter = new EnumStringConverter<>();

  public AttachBackingDataFileView() {
    getStyleClass().add("attach-backing-data-file-view");

    ComboBox<BackingDataFileType> typeBox = new ComboBox<>();
    // The two-way binding keeps the selection and fileType in step, so setFileType preselects a
    // type and a user choice becomes visible to uploadFile.
    typeBox.valueProperty().bindBidirectional(fileTypeProperty());
    typeBox.getItems().setAll(BackingDataFileType.values());
    typeBox.setMaxWidth(Double.MAX_VALUE);
    typeBox.setConverter(fileTypeConverter);
    UIUtil.requestFocus(typeBox);

    ComboBox<BackingDataFileFormat> formatBox = new ComboBox<>();
    formatBox.valueProperty().bindBidirectional(fileFormatProperty());
    formatBox.getItems().setAll(BackingDataFileFormat.values());
    formatBox.setMaxWidth(Double.MAX_VALUE);
    // Binding managed as well as visible takes the hidden format box out of the layout, so no
    // empty row is left when the type is not CONSUMPTION_FILE.
    formatBox.visibleProperty().bind(typeBox.valueProperty().isEqualTo(BackingDataFileType.CONSUMPTION_FILE));
    formatBox.managedProperty().bind(typeBox.valueProperty().isEqualTo(BackingDataFileType.CONSUMPTION_FILE));
    // Because the binding is two-way, this default also sets the fileFormat property.
    formatBox.setValue(BackingDataFileFormat.PELMEDOR_STANDARD);
    formatBox.setConverter(new EnumStringConverter<>());

    Label typeLabel = new Label("File Type");
    typeLabel.getStyleClass().add("box-label");

    Label formatLabel = new Label("File Format");
    formatLabel.getStyleClass().add("box-label");
    formatLabel.visibleProperty().bind(typeBox.valueProperty().isEqualTo(BackingDataFileType.CONSUMPTION_FILE));
    formatLabel.managedProperty().bind(typeBox.valueProperty().isEqualTo(BackingDataFileType.CONSUMPTION_FILE));

    // Enables dropping only once the inputs are complete. With no type the result is false.
    // CONSUMPTION_FILE with no format is false. Any other type is true whatever the format. It is
    // recomputed whenever either box changes.
    BooleanBinding showDropArea = Bindings.createBooleanBinding(() -> {
      BackingDataFileType type = typeBox.getValue();
      if (type != null) {
        if (type.equals(BackingDataFileType.CONSUMPTION_FILE)) {
          return formatBox.getValue() != null;
        } else {
          return true;
        }
      } else {
        return false;
      }
    }, typeBox.valueProperty(), formatBox.valueProperty());

    FileDropArea dropArea = new FileDropArea();
    // The drop area stays visible but is disabled, which also keeps getFileType non-null whenever
    // uploadFile runs from a drop.
    dropArea.disableProperty().bind(showDropArea.not());
    dropArea.setOnUploadFile(this::tryToUpload);

    FilesArea filesArea = new FilesArea();
    // The list of uploaded files is hidden and left out of the layout while it is empty.
    filesArea.visibleProperty().bind(filesProperty().emptyProperty().not());
    filesArea.managedProperty().bind(filesProperty().emptyProperty().not());

    add(typeLabel, 0, 0);
    add(typeBox, 1, 0);
    add(formatLabel, 0, 1);
    add(formatBox, 1, 1);
    add(filesArea, 0, 3);
    // Grid position comes from the row index, not from the order of adding, so the drop area in
    // row 2 sits above the file list in row 3.
    add(dropArea, 0, 2);

    GridPane.setHgrow(dropArea, Priority.ALWAYS);
    GridPane.setFillWidth(dropArea, true);
    GridPane.setColumnSpan(dropArea, 2);

    GridPane.setHgrow(typeBox, Priority.ALWAYS);
    GridPane.setHgrow(formatBox, Priority.ALWAYS);
    GridPane.setHgrow(filesArea, Priority.ALWAYS);
    GridPane.setFillWidth(typeBox, true);
    GridPane.setFillWidth(formatBox, true);
    GridPane.setFillWidth(filesArea, true);
    GridPane.setColumnSpan(filesArea, 2);
  }

  /**
   * Catches only the IOException from reading the file or serialising its metadata. It shows an
   * error naming the file in bold and logs it. In that case no service call is made and the file
   * is not added to the list. Outcomes of the service call itself are handled by the callbacks in
   * uploadFile.
   */
  private void tryToUpload(File file) {
    try {
      uploadFile(file);
    } catch (IOException e) {
      shell.showError(
          "Error",
          "An error occurred when trying to upload a file." +
              "\n\n" +
              "File: " + MarkdownUtil.bold(file.getName()),
          e);
      LoggingDomain.VIEW.error(e);
    }
  }

  /**
   * Reads the outer view's files list and successMap to draw one row per file.
   */
  class FilesArea extends GridPane {
    public FilesArea() {
      getStyleClass().add("files-area");
      // Any change to the list, such as an add or a remove, rebuilds the whole grid.
      getFiles().addListener((InvalidationListener) it -> updateView());
      updateView();
    }

    private void updateView() {
      // Rebuilds from scratch, moving the row counter past both file rows and separators. With
      // three files the rows are: file at 0, separator at 1, file at 2, separator at 3, file at 4.
      getChildren().clear();
      int row = 0;
      ObservableList<File> files = getFiles();
      for (int i = 0; i < files.size(); i++) {
        File file = files.get(i);
        FontIcon documentIcon = new FontIcon(MaterialDesign.MDI_FILE_DOCUMENT);

        Label nameLabel = new Label(file.getName());
        nameLabel.setMaxWidth(Double.MAX_VALUE);

        FontIcon statusIcon;
        // Shows the outcome the upload callbacks recorded for this file: true draws a check and
        // false draws a cross.
        if (successMap.get(file)) {
          statusIcon = new FontIcon(FontAwesome.CHECK);
          statusIcon.getStyleClass().addAll("status-icon", "success");
        } else {
          statusIcon = new FontIcon(FontAwesome.TIMES);
          statusIcon.getStyleClass().addAll("status-icon", "error");
        }

        Label sizeLabel = new Label(FilesUtil.humanReadableByteCountBin(file));
        DeleteButton deleteButton = new DeleteButton();
        deleteButton.setOnAction(event -> deleteFile(file));
        add(documentIcon, 0, row);
        add(nameLabel, 1, row);
        add(statusIcon, 2, row);
        add(sizeLabel, 3, row);
        add(deleteButton, 4, row);

        GridPane.setHgrow(nameLabel, Priority.ALWAYS);

        row++;

        // A separator goes only between file rows, never after the last one.
        if (i < files.size() - 1) {
          Region separator = new Region();
          separator.getStyleClass().add("grid-separator");
          add(separator, 0, row);

          // Spans all five columns: icon, name, status, size and delete.
          GridPane.setColumnSpan(separator, 5);
          GridPane.setHgrow(separator, Priority.ALWAYS);
          GridPane.setFillWidth(separator, true);

          row++;
        }
      }
    }
  }

  /**
   * Controls both which inputs are shown and the type sent with each upload.
   */
  private final ObjectProperty<BackingDataFileType> fileType = new SimpleObjectProperty<>(this, "fileType");

  public BackingDataFileType getFileType() {
    return fileType.get();
  }

  public ObjectProperty<BackingDataFileType> fileTypeProperty() {
    return fileType;
  }

  public void setFileType(BackingDataFileType fileType) {
    this.fileType.set(fileType);
  }

  private final ObjectProperty<BackingDataFileFormat> fileFormat = new SimpleObjectProperty<>(this, "fileFormat");

  public BackingDataFileFormat getFileFormat() {
    return fileFormat.get();
  }

  public ObjectProperty<BackingDataFileFormat> fileFormatProperty() {
    return fileFormat;
  }

  public void setFileFormat(BackingDataFileFormat fileFormat) {
    this.fileFormat.set(fileFormat);
  }

  /**
   * The quotation that files are attached to. It is replaced by the quotation the service returns
   * after each successful upload or delete.
   */
  private final ObjectProperty<ElectricityQuotation> quotation = new SimpleObjectProperty<>(this, "quotation");

  public ElectricityQuotation getQuotation() {
    return quotation.get();
  }

  public ObjectProperty<ElectricityQuotation> quotationProperty() {
    return quotation;
  }

  public void setQuotation(ElectricityQuotation quotation) {
    this.quotation.set(quotation);
  }

  /**
   * Feeds FilesArea. uploadFile adds a file after each service call, and a successful delete
   * removes it.
   */
  private final ListProperty<File> files = new SimpleListProperty<>(FXCollections.observableArrayList());

  public ObservableList<File> getFiles() {
    return files.get();
  }

  public ListProperty<File> filesProperty() {
    return files;
  }

  public void setFiles(ObservableList<File> files) {
    this.files.set(files);
  }

  /**
   * Holds the upload outcome for each file, keyed by the File object.
   */
  private final Map<File, Boolean> successMap = new HashMap<>();
  private final Map<File, BackingDataFile> backingDataFileMap = new HashMap<>();

  /**
   * Reads the whole file into memory and sends two form parts: "file" with the raw bytes and
   * "backingData" with the JSON metadata.
   */
  private void uploadFile(File file) throws IOException {
    String filename = file.getName();
    byte[] bytes = Files.readAllBytes(file.toPath());

    // Build multipart request body
    RequestBody requestFile =
        RequestBody.create(
            bytes,
            MediaType.parse("multipart/form-data"));

    MultipartBody.Part filePart =
        MultipartBody.Part.createFormData(
            "file",
            filename,
            requestFile);

    BackingDataFile backingDataFile = new BackingDataFile();
    backingDataFile.setFileName(file.getName());
    backingDataFile.setBackingDataFileType(getFileType());
    // Only consumption files carry a format in the JSON metadata. The service call below still
    // passes getFileFormat() as a separate argument for every type.
    if (getFileType().equals(BackingDataFileType.CONSUMPTION_FILE)) {
      backingDataFile.setBackingDataFileFormat(getFileFormat());
    }


    // Each upload builds its own project-configured mapper to serialise the metadata.
    ObjectMapper objectMapper = PelmedorObjectMapperFactory.createObjectMapper();

    String backingDataFileStr = objectMapper.writeValueAsString(backingDataFile);

    MultipartBody.Part backingDataPart =
        MultipartBody.Part.createFormData(
            "backingData",
            backingDataFileStr);

    // Keeps the quotation from before the call so that the info bus receives the previous value
    // together with the updated one. The service call reads getQuotation() again when it runs, to
    // get the id.
    ElectricityQuotation quotation = getQuotation();
    shell.execute(
            ServiceInvocation.create(
                    "Uploading backing data file ...",
                    () -> quotationService.attachFileToElectricityQuotation(
                            filePart,
                            backingDataPart,
                            getQuotation().getId(),
                            getFileType(),
                            getFileFormat())
            .execute())
            .onSuccess(updatedQuotation -> {
              // On failure or exception the outcome is recorded as false instead. onFinally adds
              // the file in every case, which triggers FilesArea to draw it with its status.
              setQuotation(updatedQuotation);
              successMap.put(file, true);
              infoBus.updated(updatedQuotation, quotation);
            }).onFailure((title, message) -> successMap.put(file, false))
            .onException((title, ex) -> successMap.put(file, false))
            .onFinally(() -> getFiles().add(file)));
  }

  /**
   * Matches the file to the quotation's backing files by file name and acts only on the first
   * match. If nothing matches, nothing happens and the row stays.
   */
  private void deleteFile(File file) {
    ElectricityQuotation quotation = getQuotation();
    quotation
            .getBackingDataFiles()
            .stream()
            .filter(backingFile -> backingFile.getFileName().equals(file.getName())).findFirst().ifPresent(backingDataFile -> {
              // Removes the entry from the current quotation object locally before the service
              // call is made.
              quotation.getBackingDataFiles().remove(backingDataFile);
              shell.execute(ServiceInvocation.create(
                      "Removing backing data file ...",
                      () -> quotationService.removeFileFromElectricityQuotation(
                                      quotation.getId(),
                                      backingDataFile.getFileName())
                              .execute())
                      .onSuccess(updatedQuotation -> {
                        // Only success is handled here. It swaps in the returned quotation, clears
                        // the file's map entries and removes the file from the list, which makes
                        // FilesArea drop its row.
                        setQuotation(updatedQuotation);
                        successMap.remove(file);
                        backingDataFileMap.remove(file);
                        getFiles().remove(file);
                        infoBus.updated(updatedQuotation, quotation);
                      })
      );
    });
  }
}
