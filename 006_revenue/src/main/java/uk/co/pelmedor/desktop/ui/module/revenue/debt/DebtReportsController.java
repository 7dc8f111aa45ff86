/*
 * Runs the debt reports screen. initialize runs once the FXML fields are injected: it binds the
 * reports list to a list view whose cells each reuse one ReportView, then fills the list.
 * ReportView shows a Report's title, creation date and creator, and refreshes its labels when a
 * new report is set. onCreateReport builds a two-step wizard, styles it with DebtReports.css and
 * passes it to the shell. The first step has a name field and a type box, and the type box chooses
 * which per-type options pane is visible.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.debt;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

import uk.co.pelmedor.crm.debt.management.model.AgeOfDebt;
import uk.co.pelmedor.crm.debt.management.model.AmountOfDebt;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.Wizard;
import uk.co.pelmedor.desktop.crmshell.WizardStep;
import uk.co.pelmedor.desktop.crmshell.util.AgeOfDebtUtil;
import uk.co.pelmedor.desktop.crmshell.util.AmountOfDebtUtil;
import uk.co.pelmedor.desktop.crmshell.util.SimpleStringConverter;
import uk.co.pelmedor.desktop.shell.controls.PrettyListView;
import uk.co.pelmedor.desktop.shell.panes.SectionPane;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;

@Singleton
public class DebtReportsController implements Initializable {

    @FXML
    private SectionPane sectionPane;

    @FXML
    private PrettyListView<Report> listView;

    @Inject
    private AmountOfDebtUtil amountOfDebtUtil;

    @Inject
    private AgeOfDebtUtil ageOfDebtUtil;

    @Inject
    private CrmShell shell;

    /**
     * The list view uses this list as its items, so replacing its contents with setAll refreshes
     * the rows.
     */
    private final ObservableList<Report> reports = FXCollections.observableArrayList();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        listView.setItems(reports);
        // Each cell builds its ReportView once and keeps it while the cell is recycled for other
        // items, so updateItem only swaps the report and creates no new nodes.
        listView.setCellFactory(view -> new ListCell<>() {
            private final ReportView reportView = new ReportView();

            {
                setGraphic(reportView);
                setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                // updateItem leaves the last report in place when a cell becomes empty, so this
                // binding hides that stale content on empty cells.
                reportView.visibleProperty().bind(emptyProperty().not());
            }

            @Override
            protected void updateItem(Report report, boolean empty) {
                super.updateItem(report, empty);
                // A null or empty item keeps the previous report in the view, and the visibility
                // binding above hides it.
                if (!empty && report != null) {
                    reportView.setReport(report);
                }
            }
        });

        // Each entry is stamped with the time at which initialize runs, so all three share nearly
        // the same date.
        var report1 = new Report();
        report1.setTitle("Accounts whose debt was handed over to debt agency");
        report1.setCreatedBy("Alex Morgan");
        report1.setCreatedOn(ZonedDateTime.now());

        var report2 = new Report();
        report2.setTitle("Accounts who are in debt over £500");
        report2.setCreatedBy("Sam Taylor");
        report2.setCreatedOn(ZonedDateTime.now());

        var report3 = new Report();
        report3.setTitle("Accounts who have a low debt amount but for a period over 60 days");
        report3.setCreatedBy("Sam Taylor");
        report3.setCreatedOn(ZonedDateTime.now());

        // setAll replaces any previous contents in one change; the single report2 instance fills
        // many consecutive rows.
        reports.setAll(report1,
                report2, report2, report2, report2, report2, report2, report2, report2, report2, report2, report2, report2, report2, report2, report2, report2, report2,
                report2, report2, report2, report2, report2, report2, report2, report2,
                report3);
    }

    @FXML
    private void onCreateReport() {
        // A new wizard is built on every call, so each time the step contents start blank and the
        // stylesheet is added to that instance alone.
        CreateReportWizard wizard = new CreateReportWizard();
        // requireNonNull fails at once with a NullPointerException if DebtReports.css cannot be
        // found beside this class.
        wizard.getStylesheets().add(Objects.requireNonNull(DebtReportsController.class.getResource("DebtReports.css")).toExternalForm());
        shell.showWizard("New Report", wizard, () -> System.out.println("submit"));
    }

    /**
     * One row of the report list. The title grows into any spare width, while the date and creator
     * labels keep their preferred widths. Each label carries its own style class for the
     * stylesheet.
     */
    static class ReportView extends HBox {

        private final Label titleLabel = new Label();
        private final Label createdOnLabel = new Label();
        private final Label createdByLabel = new Label();

        public ReportView(){
            getStyleClass().add("report-list-cell-view");

            setFillHeight(true);

            titleLabel.getStyleClass().add("title-label");
            createdOnLabel.getStyleClass().add("created-on-label");
            createdByLabel.getStyleClass().add("created-by-label");

            HBox.setHgrow(titleLabel, Priority.ALWAYS);
            HBox.setHgrow(createdOnLabel, Priority.NEVER);
            HBox.setHgrow(createdByLabel, Priority.NEVER);

            // Invalidation listener: calling getReport inside it revalidates the property, which
            // keeps later changes firing. Setting the same Report again does not fire, and a null
            // report keeps the old text.
            reportProperty().addListener(obs -> {
                final Report report = getReport();
                if (report != null) {
                    titleLabel.setText(report.getTitle());
                    createdOnLabel.setText(DateTimeFormatters.Date.MEDIUM_FORMATTER.format(report.getCreatedOn()));
                    createdByLabel.setText(report.getCreatedBy());
                }
            });

            getChildren().setAll(titleLabel, createdOnLabel, createdByLabel);
        }

        /**
         * Assigned in the instance initializer below. Field and instance initializers all run
         * before the constructor body, so the listener added there sees a non-null property.
         */
        private final ObjectProperty<Report> report;

        public Report getReport() {
            return report.get();
        }

        public ObjectProperty<Report> reportProperty() {
            return report;
        }

        public void setReport(Report report) {
            this.report.set(report);
        }

        {
            report = new SimpleObjectProperty<>(this, "report");
        }
    }

    /**
     * Mutable holder for one listed report, with every field null until set. Changing a field
     * after the row shows it does not update the labels, because only a new value in
     * reportProperty triggers a refresh.
     */
    static class Report {

        private String title;
        private ZonedDateTime createdOn;
        private String createdBy;

        public Report() {
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public ZonedDateTime getCreatedOn() {
            return createdOn;
        }

        public void setCreatedOn(ZonedDateTime createdOn) {
            this.createdOn = createdOn;
        }

        public String getCreatedBy() {
            return createdBy;
        }

        public void setCreatedBy(String createdBy) {
            this.createdBy = createdBy;
        }
    }

    /**
     * Kinds offered in the type box, in declaration order. Only AGE_OF_DEBT and AMOUNT_OF_DEBT
     * have an options pane in CreateReportStep1.
     */
    enum ReportType {
        DEBT_OVERVIEW,
        AGE_OF_DEBT,
        AMOUNT_OF_DEBT,
        DEBT_STATUS
    }

    /**
     * Not static, because it constructs CreateReportStep1, which needs the enclosing controller
     * instance. Steps appear in the order given to setAll: parameters, then time scale.
     */
    class CreateReportWizard extends Wizard {

        public CreateReportWizard() {
            WizardStep step1 = new WizardStep();
            step1.setName("Report Parameters");
            step1.setContent(new CreateReportStep1());

            WizardStep step2 = new WizardStep();
            step2.setName("Time Scale");
            step2.setContent(new CreateReportStep2());

            getSteps().setAll(step1, step2);
        }
    }

    /**
     * Not static, because its option panes read the controller's injected amountOfDebtUtil and
     * ageOfDebtUtil. It must therefore be built after injection, as onCreateReport does.
     */
    class CreateReportStep1 extends GridPane {

        /**
         * Maps a report type to its options pane. A type with no entry gets no pane, and choosing
         * it hides them all.
         */
        private final Map<ReportType, Node> typeUIMap = new HashMap<>();

        public CreateReportStep1() {
            setHgap(20);
            setVgap(20);

            setMaxWidth(Double.MAX_VALUE);

            Label nameLabel = new Label("Report Name:");
            add(nameLabel, 0, 0);

            TextField nameField = new TextField();
            nameField.setMaxWidth(Double.MAX_VALUE);
            add(nameField, 1, 0);
            GridPane.setFillWidth(nameField, true);
            GridPane.setHgrow(nameField, Priority.ALWAYS);

            Label typeLabel = new Label("Report Type:");
            add(typeLabel, 0, 1);

            ComboBox<ReportType> typeBox = new ComboBox<>();
            typeBox.setMaxWidth(Double.MAX_VALUE);
            add(typeBox, 1, 1);
            GridPane.setFillWidth(typeBox, true);
            typeBox.getItems().setAll(ReportType.values());
            // A switch expression over the enum must cover every constant, so adding a ReportType
            // without a display name here stops compilation.
            typeBox.setConverter(new SimpleStringConverter<>(reportType -> switch (reportType) {
                case DEBT_OVERVIEW -> "Debt Overview";
                case AGE_OF_DEBT -> "Age of Debt";
                case AMOUNT_OF_DEBT -> "Amount of Debt";
                case DEBT_STATUS -> "Debt Status";
            }, ""));

            typeUIMap.put(ReportType.AGE_OF_DEBT, createAgeOfDebtUI());
            typeUIMap.put(ReportType.AMOUNT_OF_DEBT, createAmountOfDebtUI());

            // All option panes share one StackPane so switching types only toggles visibility.
            // They start hidden because the type box has no initial value.
            StackPane stackPane = new StackPane();
            typeUIMap.values().forEach(node -> {
                stackPane.getChildren().add(node);
                node.setVisible(false);
            });

            // only the options of the selected report type are shown
            typeBox.valueProperty().addListener(obs -> {
                // A null selection or a type without a pane gives null, and no pane equals null,
                // so all are hidden. Example: choosing DEBT_STATUS hides both panes.
                Node currentUI = typeUIMap.get(typeBox.getValue());
                typeUIMap.values().forEach(node -> node.setVisible(node == currentUI));
            });

            // Spans both columns at row 2, below the name row (0) and the type row (1).
            GridPane.setColumnSpan(stackPane, 2);
            add(stackPane, 0, 2);
        }

        /**
         * The label sits in column 0 of row 1, and each AmountOfDebt value adds one check box in
         * column 1 from row 1 down. The first box shares the label's row. Example: three values
         * fill rows 1 to 3.
         */
        private Node createAmountOfDebtUI() {
            final GridPane gridPane = createOptionsPane();

            final Label label = new Label("Customers who owe the amount");
            int row = 1;
            gridPane.add(label, 0, row);
            for (AmountOfDebt amount : AmountOfDebt.values()) {
                final CheckBox checkBox = new CheckBox(amountOfDebtUtil.getListTitle(amount));
                gridPane.add(checkBox, 1, row++);
                GridPane.setHgrow(checkBox, Priority.ALWAYS);
                GridPane.setFillWidth(checkBox, true);
                checkBox.setMaxWidth(Double.MAX_VALUE);
            }
            return gridPane;
        }

        /**
         * Same layout as the amount pane, with one check box per AgeOfDebt value, titled by
         * ageOfDebtUtil.
         */
        private Node createAgeOfDebtUI() {
            final GridPane gridPane = createOptionsPane();

            final Label label = new Label("Customers who owe an amount for");
            int row = 1;
            gridPane.add(label, 0, row);
            for (AgeOfDebt age : AgeOfDebt.values()) {
                final CheckBox checkBox = new CheckBox(ageOfDebtUtil.getListTitle(age));
                gridPane.add(checkBox, 1, row++);
                GridPane.setHgrow(checkBox, Priority.ALWAYS);
                GridPane.setFillWidth(checkBox, true);
                checkBox.setMaxWidth(Double.MAX_VALUE);
            }
            return gridPane;
        }

        /**
         * Gives both option panes the same style class so the stylesheet treats them alike.
         */
        private GridPane createOptionsPane() {
            final GridPane gridPane = new GridPane();
            gridPane.getStyleClass().add("new-report-options-pane");
            return gridPane;
        }
    }

    static class CreateReportStep2 extends GridPane {
    }
}
