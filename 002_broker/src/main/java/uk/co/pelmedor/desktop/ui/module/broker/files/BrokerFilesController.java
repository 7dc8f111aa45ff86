/*
 * Shows broker files in a filterable, paged list and lets the user fetch each file's raw contents.
 * Files come from the broker browser controller's list and are sorted newest first by created
 * date. They then pass through the filter view's text filter, filter groups and broker-instance
 * predicate. The filtered items feed the paging list, where each row is a BrokerFileItemView. Each
 * row looks up its broker instance through the browser controller, so changes there trigger a
 * refresh. Filter groups are rebuilt whenever the supported brokers change.
 */
package uk.co.pelmedor.desktop.ui.module.broker.files;

import com.dlsc.gemsfx.FilterView;
import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.common.collect.Lists;
import com.jpro.webapi.WebAPI;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.awt.Desktop;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.crm.broker.management.model.Broker;
import uk.co.pelmedor.crm.broker.management.model.BrokerFile;
import uk.co.pelmedor.crm.broker.management.model.BrokerFileLite;
import uk.co.pelmedor.crm.broker.management.model.BrokerInstance;
import uk.co.pelmedor.crm.broker.management.model.FileType;
import uk.co.pelmedor.crm.broker.management.service.client.BrokerServices;
import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemPagingListView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.csv.CsvParser;
import uk.co.pelmedor.desktop.crmshell.csv.CsvReader;
import uk.co.pelmedor.desktop.crmshell.csv.CsvRow;
import uk.co.pelmedor.desktop.crmshell.util.FilterUtil;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.shell.controls.ShellFilterView;
import uk.co.pelmedor.desktop.shell.panes.SectionPaneWithFilterView;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;
import uk.co.pelmedor.desktop.ui.module.broker.BrokerBrowserController;

@Singleton
public class BrokerFilesController implements Initializable {

  @FXML
  private SectionPaneWithFilterView<BrokerFile> sectionPane;

  @FXML
  private AdvancedItemPagingListView<BrokerFile> itemListView;

  @FXML
  private LoadingPane loadingPane;

  @Inject
  private BrokerBrowserController brokerBrowserController;

  @Inject
  private BrokerServices brokerServices;

  @Inject
  private CrmShell shell;

  @Inject
  private FilterUtil filterUtil;

  /**
   * Runs after the FXML fields are injected. Filter groups are built before the items are set.
   * Item views resolve their broker instance (for the logo and the Broker filter) at display time,
   * so the list is refreshed when broker instances change.
   */
  public void initialize(URL url, ResourceBundle resourceBundle) {
    loadingPane.statusProperty().bind(brokerBrowserController.brokerFilesLoadingStatusProperty());
    brokerBrowserController.supportedBrokersProperty().addListener((Observable it) -> updateFilterGroups());
    brokerBrowserController.brokerInstancesProperty().addListener((Observable it) -> itemListView.refresh());
    updateFilterGroups();
    ShellFilterView<BrokerFile> filterView = sectionPane.getFilterView();
    filterView.setShell(shell);
    filterView.setFilterViewId("broker-files");
    // The section is expanded only while at least one file passes the filters.
    sectionPane.expandedProperty().bind(filterView.filteredItemsProperty().emptyProperty().not());
    SortedList<BrokerFile> sortedBrokerFiles = new SortedList<>(
            brokerBrowserController.brokerFilesProperty());
    // Reversed ascending order puts the most recently created file first.
    sortedBrokerFiles
            .setComparator(Comparator.comparing(BrokerFileLite::getCreatedDate).reversed());
    filterView.setItems(sortedBrokerFiles);
    // The file name is lowercased before the containment check, so "Report.CSV" is matched by the
    // filter text "report".
    filterView
            .setTextFilterProvider(
                    filterText -> brokerFile -> brokerFile.getFileName().toLowerCase()
                            .contains(filterText));

    itemListView.setItemViewFactory(view -> new BrokerFileItemView());
    itemListView.itemsProperty().bind(filterView.filteredItemsProperty());

    // Replaces the extra predicate each time the selected instance changes. A non-null instance
    // keeps only files whose broker instance id equals its id; null lets every file through. The
    // listener is not run here, so the predicate is applied only from the first change on.
    brokerInstanceProperty().addListener(it -> {
      BrokerInstance instance = getBrokerInstance();
      if (instance != null) {
        filterView.setAdditionalFilterPredicate(
                brokerFile -> brokerFile.getBrokerInstanceId().equals(instance.getId()));
      } else {
        filterView.setAdditionalFilterPredicate(brokerFile -> true);
      }
    });
  }

  /**
   * Broker instance whose files are shown; null means files from all instances.
   */
  private final ObjectProperty<BrokerInstance> brokerInstance = new SimpleObjectProperty<>(this,
          "brokerInstance");

  public BrokerInstance getBrokerInstance() {
    return brokerInstance.get();
  }

  public ObjectProperty<BrokerInstance> brokerInstanceProperty() {
    return brokerInstance;
  }

  public void setBrokerInstance(BrokerInstance brokerInstance) {
    this.brokerInstance.set(brokerInstance);
  }

  /**
   * Returns true here, which adds the Broker filter group and the broker logo column to each row.
   * When false, rows use three columns and the download box moves to column 2.
   */
  protected boolean isShowingAllBrokerFiles() {
    return true;
  }

  /**
   * Replaces all groups at once, so filters built from an older broker list do not linger.
   */
  private void updateFilterGroups() {
    sectionPane.getFilterView().getFilterGroups().setAll(createFilterGroups());
  }

  private List<FilterView.FilterGroup<BrokerFile>> createFilterGroups() {
    // Groups appear in the order Date Added, Broker (when shown), File Type.
    List<FilterView.FilterGroup<BrokerFile>> filterGroups = Lists.newArrayList(createBrokerDateFilterGroup());
    if (isShowingAllBrokerFiles()) {
      filterGroups.add(createBrokerFilterGroup());
    }
    filterGroups.add(createFileTypeGroup());
    return filterGroups;
  }

  /**
   * Creates one filter per broker in the supported-brokers list at call time, so brokers added
   * later need a rebuild via updateFilterGroups. A broker whose code is "internal", in any case,
   * is labelled "Internal"; the others use their name.
   */
  private <T extends BrokerFile> FilterView.FilterGroup<T> createBrokerFilterGroup() {
    FilterView.FilterGroup<T> filterGroup = new FilterView.FilterGroup<>("Broker");
    brokerBrowserController.supportedBrokersProperty().forEach(broker -> {
      FilterView.Filter<T> filter = new FilterView.Filter<>(
              broker.getBrokerCode().equalsIgnoreCase("internal") ? "Internal"
                      : broker.getName()) {
        @Override
        public boolean test(T t) {
          // A file whose broker instance id is not known to the browser controller matches none of
          // the broker filters.
          String brokerInstanceId = t.getBrokerInstanceId();
          Optional<BrokerInstance> brokerInstanceById = brokerBrowserController
                  .getBrokerInstanceById(brokerInstanceId);
          if (brokerInstanceById.isPresent()) {
            BrokerInstance brokerInstance = brokerInstanceById.get();
            return brokerInstance.getBroker().equals(broker);
          }
          return false;
        }
      };
      filterGroup.getFilters().add(filter);
    });
    return filterGroup;
  }

  /**
   * One filter per FileType constant, labelled with the constant's name and matched by equality
   * with the file's type.
   */
  private <T extends BrokerFile> FilterView.FilterGroup<T> createFileTypeGroup() {
    FilterView.FilterGroup<T> filterGroup = new FilterView.FilterGroup<>("File Type");
    for (FileType fileType : FileType.values()) {
      FilterView.Filter<T> filter = new FilterView.Filter<>(fileType.name()) {
        @Override
        public boolean test(T t) {
          return fileType.equals(t.getFileType());
        }
      };
      filterGroup.getFilters().add(filter);
    }
    return filterGroup;
  }

  /**
   * Filters on the broker file date, while the list itself is sorted by created date.
   */
  private <T extends BrokerFile> FilterView.FilterGroup<T> createBrokerDateFilterGroup() {
    return filterUtil
            .createDateFilterGroup("Date Added", brokerFile -> brokerFile.getBrokerFileDate());
  }

  /**
   * Row view for one broker file. Its controls are built once in the constructor and refilled by
   * the item listener whenever the row is given another file.
   */
  class BrokerFileItemView extends AdvancedItemView<BrokerFile, Status> {
    public BrokerFileItemView() {
      setShowTitle(false);

      // grid pane setup
      if (isShowingAllBrokerFiles()) {
        // Percent widths 10/40/25/25 add up to 100: date, file name, broker logo, download box.
        ColumnConstraints col1 = new ColumnConstraints();
        ColumnConstraints col2 = new ColumnConstraints();
        ColumnConstraints col3 = new ColumnConstraints();
        ColumnConstraints col4 = new ColumnConstraints();
        col1.setHalignment(HPos.LEFT);
        col2.setHalignment(HPos.LEFT);
        col3.setHalignment(HPos.CENTER);
        col4.setHalignment(HPos.RIGHT);
        col1.setPercentWidth(10);
        col2.setPercentWidth(40);
        col3.setPercentWidth(25);
        col4.setPercentWidth(25);
        getGridPane().getColumnConstraints().setAll(col1, col2, col3, col4);
      } else {
        // Without the broker column the widths are 20/50/30: date, file name, download box.
        ColumnConstraints col1 = new ColumnConstraints();
        ColumnConstraints col2 = new ColumnConstraints();
        ColumnConstraints col3 = new ColumnConstraints();
        col1.setHalignment(HPos.LEFT);
        col2.setHalignment(HPos.LEFT);
        col3.setHalignment(HPos.LEFT);
        col1.setPercentWidth(20);
        col2.setPercentWidth(50);
        col3.setPercentWidth(30);
        getGridPane().getColumnConstraints().setAll(col1, col2, col3);
      }
      getGridPane().setHgap(20);

      // date time box
      Label dateLabel = createFieldValueLabel();
      Label timeLabel = createFieldTitleLabel();
      VBox dateTimeBox = createColumnBox(dateLabel, timeLabel);
      dateTimeBox.getStyleClass().add("date-time-box");

      // file box
      Label fileNameLabel = createFieldValueLabel(); // filename.csv
      fileNameLabel.getStyleClass().add("file-name-label");

      // broker image view
      ImageView brokerImageView = new ImageView();
      // The logo is scaled to fit a 40-high, 200-wide box with its ratio kept, so a 400×100 image
      // shows at 160×40.
      brokerImageView.setFitHeight(40);
      brokerImageView.setFitWidth(200);
      brokerImageView.setPreserveRatio(true);

      // download box
      Label fileTypeLabel = createFieldValueLabel(); // CSV
      fileTypeLabel.setWrapText(true);
      FontIcon fontIcon = new FontIcon(MaterialDesign.MDI_FILE_DOCUMENT);
      Label downloadLabel = new Label("Download File");
      downloadLabel.getStyleClass().add("download-link");
      downloadLabel.setWrapText(true);
      downloadLabel.setOnMouseClicked(evt -> {
        // Only a single primary-button click starts a download; double clicks and other buttons
        // are ignored.
        if (evt.getButton() == MouseButton.PRIMARY && evt.getClickCount() == 1) {
          // Captures the row's file at click time so the callback writes the file that was
          // clicked.
          final BrokerFile brokerFile = getItem();
          shell.execute(ServiceInvocation.create("Loading broker  file ...",
                  () -> brokerServices.getRawBrokerFile(brokerFile.getBrokerInstanceId(),
                          brokerFile.getId()).execute())
                  .onSuccess(responseBody -> {
                    try {
                      // The suffix lets the desktop pick an application by extension; any other
                      // type gets no suffix.
                      final String suffix = switch (brokerFile.getFileType()) {
                        case CSV -> ".csv";
                        case TXT -> ".txt";
                        case XML -> ".xml";
                        default -> "";
                      };
                      // Creates a new, uniquely named file in the default temp directory on each
                      // click.
                      Path tempFile = Files.createTempFile("broker-file", suffix);
                      FileOutputStream out = new FileOutputStream(tempFile.toFile());
                      out.write(responseBody.bytes());
                      out.close();

                      // test reading and log each row
                      if (brokerFile.getFileType().equals(FileType.CSV)) {
                        CsvReader csvReader = new CsvReader();
                        csvReader.setContainsHeader(true);
                        try (CsvParser csvParser = csvReader.parse(tempFile, StandardCharsets.UTF_8)) {
                          CsvRow row;
                          while ((row = csvParser.nextRow()) != null) {
                            LoggingDomain.MODEL.debug(row.toString());
                          }
                        }
                      }

                      // In a browser session the file is handed to the client as a download
                      // through its file URL.
                      if (WebAPI.isBrowser()) {
                        WebAPI.getWebAPI(getScene()).downloadURL(tempFile.toFile().toURI().toURL());
                      } else {
                        // Opened off the FX thread: on Linux the desktop call waits for the GTK
                        // lock that the FX thread holds.
                        Thread.ofVirtual().start(() -> {
                          try {
                            Desktop.getDesktop().open(tempFile.toFile());
                          } catch (IOException e) {
                            LoggingDomain.SERVICE.error("error when loading broker file", e);
                          }
                        });
                      }
                    } catch (IOException e) {
                      LoggingDomain.SERVICE.error("error when loading broker file", e);
                    }
                  }));
        }
      });
      StackPane iconWrapper = new StackPane(fontIcon);
      iconWrapper.setAlignment(Pos.CENTER);
      iconWrapper.getStyleClass().add("download-icon-wrapper");
      VBox vBox = new VBox(fileTypeLabel, downloadLabel);
      vBox.setAlignment(Pos.CENTER_LEFT);
      HBox hBox = new HBox(iconWrapper, vBox);
      hBox.setFillHeight(true);
      hBox.setAlignment(Pos.CENTER_LEFT);
      hBox.getStyleClass().add("download-box");

      // set children position
      getGridPane().add(dateTimeBox, 0, 0);
      getGridPane().add(fileNameLabel, 1, 0);
      if (isShowingAllBrokerFiles()) {
        getGridPane().add(brokerImageView, 2, 0);
      }
      // The download box is added in browser sessions, which download the file, or when the
      // desktop can open files. Its column shifts to 2 when the broker column is
      // absent.
      if (WebAPI.isBrowser() || (Desktop.isDesktopSupported()
              && Desktop.getDesktop().isSupported(Desktop.Action.OPEN))) {
        // With the broker column shown, the download box goes in column 3; without it, in column
        // 2.
        getGridPane().add(hBox, isShowingAllBrokerFiles() ? 3 : 2, 0);
      }

      // Refills every field from the new item; this assumes the row is never given a null item.
      itemProperty().addListener(it -> {
        BrokerFile file = getItem();
        dateLabel.setText(format(file.getBrokerFileDate()));
        timeLabel.setText(formatTime(file.getBrokerFileDate()));
        fileNameLabel.setText(file.getFileName());
        // The switch covers CSV, TXT and XML only; for any other type the label keeps its previous
        // text.
        switch (file.getFileType()) {
        case CSV -> fileTypeLabel.setText("CSV");
        case TXT -> fileTypeLabel.setText("TXT");
        case XML -> fileTypeLabel.setText("XML");
        }
        Optional<BrokerInstance> brokerInstanceById = brokerBrowserController
                .getBrokerInstanceById(file.getBrokerInstanceId());
        if (brokerInstanceById.isPresent()) {
          BrokerInstance brokerInstance = brokerInstanceById.get();
          Broker broker = brokerInstance.getBroker();
          // The internal broker shows the shell's organisation logo and follows later changes to
          // it.
          if (broker.getBrokerCode().equalsIgnoreCase("internal")) {
            // For internal broker, just use organisation logo
            brokerImageView.imageProperty().bind(shell.organisationLogoProperty());
          } else {
            // The binding must be removed before calling setImage, because setting a bound JavaFX
            // property throws.
            brokerImageView.imageProperty().unbind();
            brokerImageView.setImage(new Image(broker.getBrokerImage()));
          }
          brokerImageView.setVisible(true);
        } else {
          // When the broker instance is unknown the logo is hidden, and its previous image stays
          // behind it.
          brokerImageView.setVisible(false);
        }
      });
    }
  }
}
