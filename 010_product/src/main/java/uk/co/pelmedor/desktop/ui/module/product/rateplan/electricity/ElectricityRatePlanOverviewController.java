/*
 * Drives the overview panel for an electricity rate plan session, which shows either the plain
 * rate plan view or a quotation view, depending on whether a quotation is set. The controller's
 * quotation property is bound both ways to the current session's quotation. Setting either side
 * runs the quotation listener, which fills the header, status, description, validity, contract
 * length and attachment rows, and asks the quotation service for the usage summary figures. Dialog
 * edits change the quotation object in place, refresh the labels, mark the session dirty and
 * publish the change on the info bus. The loadingQuotation flag keeps status values set while
 * loading apart from status changes made by the user.
 */
package uk.co.pelmedor.desktop.ui.module.product.rateplan.electricity;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import java.net.URL;
import java.time.Period;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.crm.product.management.model.ElectricityRatePlan;
import uk.co.pelmedor.crm.sales.management.client.QuotationService;
import uk.co.pelmedor.crm.sales.management.model.quotation.BackingDataFile;
import uk.co.pelmedor.crm.sales.management.model.quotation.ElectricityQuotation;
import uk.co.pelmedor.crm.sales.management.model.quotation.ValidityPeriod;
import uk.co.pelmedor.desktop.crmshell.DeleteButton;
import uk.co.pelmedor.desktop.crmshell.SessionController;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.crmshell.view.EntityOverviewHeader;
import uk.co.pelmedor.desktop.shell.controls.CrmLabel;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.ui.module.product.rateplan.RatePlanOverviewController;

public class ElectricityRatePlanOverviewController extends SessionController<ElectricityRatePlan, ElectricityRatePlanSession> {

    @FXML
    private Label totalAmountUsedLabel;

    @FXML
    private Label averageMonthlyUsageLabel;

    @FXML
    private Label averageDailyUsageLabel;

    @FXML
    private Label highestDailyUsageLabel;

    @FXML
    private Label lowestDailyUsageLabel;

    @FXML
    private Label dayWithLowestUsageLabel;

    @FXML
    private GridPane attachmentsGridPane;

    @FXML
    private Label validityLabel1;

    @FXML
    private Label validityLabel2;

    @FXML
    private Label contractLengthLabel;

    @FXML
    private ElectricityQuotationStatusButton quotationStatusButton;

    @FXML
    private CrmLabel quotationDescriptionLabel;

    @FXML
    private EntityOverviewHeader quotationOverviewHeader;

    @FXML
    private VBox standardView;

    @FXML
    private VBox quotationView;

    @FXML
    private RatePlanOverviewController ratePlanOverviewController;

    @Inject
    private Provider<AttachBackingDataFileView> attachBackingDataFileViewProvider;

    @Inject
    private Provider<ValidityPeriodView> validityPeriodViewProvider;

    @Inject
    private QuotationService quotationService;

    // set while the view is filled from a quotation so that status changes do not mark the session dirty
    private boolean loadingQuotation;

    /**
     * Runs after the FXML fields are injected. Visibility and managed state are bound to the same
     * null check, so exactly one of the two boxes is shown, and the hidden one takes no layout
     * space.
     */
    public void initialize(URL location, ResourceBundle resources) {
        // The rate plan sub-controller follows whichever session this controller is given, so it
        // never needs separate session handling here.
        ratePlanOverviewController.sessionProperty().bind(sessionProperty());

        standardView.visibleProperty().bind(quotation.isNull());
        standardView.managedProperty().bind(quotation.isNull());
        quotationView.visibleProperty().bind(quotation.isNotNull());
        quotationView.managedProperty().bind(quotation.isNotNull());

        quotationOverviewHeader.setOnEdit(this::onEditQuotationName);

        // An invalidation listener, so it fires only when a different quotation instance (or null)
        // is set, not when the current object is changed in place. Attachments are redrawn even
        // for null, which clears the grid.
        quotation.addListener((Observable it) -> {
            ElectricityQuotation quotation = getQuotation();
            if (quotation != null) {
                loadQuotation(quotation);
            }
            updateAttachmentsView();
        });

        // Copies the chosen status into the quotation. While loadQuotation sets the button, the
        // copied value is the one just read from the quotation, so only user choices mark the
        // session dirty and notify the info bus.
        quotationStatusButton.statusProperty().addListener((Observable it) -> {
            ElectricityQuotation quotation = getQuotation();
            if (quotation != null) {
                quotation.setState(quotationStatusButton.getStatus());

                if (!loadingQuotation) {
                    getSession().markDirty("quotation status has changed");
                    infoBus.updated(quotation, quotation);
                }
            }
        });
    }

    @Override
    protected void updateSession(ElectricityRatePlanSession oldSession, ElectricityRatePlanSession newSession) {
        super.updateSession(oldSession, newSession);
        // Unbinding first stops the previous session from receiving quotation changes made in this
        // panel.
        if (oldSession != null) {
            quotation.unbindBidirectional(oldSession.quotationProperty());
        }
        if (newSession != null) {
            quotation.bindBidirectional(newSession.quotationProperty());
        }
    }

    /**
     * Null means the plain rate plan view is shown, and non-null means the quotation view is
     * shown.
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

    @Override
    protected void loadData(ElectricityRatePlan modelObject) {
        ElectricityQuotation quotation = getQuotation();
        if (quotation != null) {
            loadQuotation(quotation);
        }
    }

    /**
     * Fills the labels directly from the quotation, then hands the summary request to
     * shell.execute, whose success callback fills the usage labels. The flag is reset in finally,
     * so it covers the setStatus call made inside this method, and an exception while filling
     * labels cannot leave it set.
     */
    private void loadQuotation(ElectricityQuotation quotation) {
        loadingQuotation = true;

        try {
            quotationOverviewHeader.setEntityId(quotation.getId());
            quotationOverviewHeader.setEntityName(quotation.getName());

            quotationStatusButton.setStatus(quotation.getState());
            quotationDescriptionLabel.setText(quotation.getDescription());

            // The validity period and both of its dates are dereferenced without checks, so a
            // quotation reaching this point must have all three.
            ValidityPeriod validityPeriod = quotation.getValidityPeriod();
            ZonedDateTime validFrom = validityPeriod.getValidFrom();
            ZonedDateTime validTo = validityPeriod.getValidTo();

            // Only the local dates count, so the time of day and the zone are ignored. For
            // example, a span of one year and six months gives P1Y6M, shown as "1 years".
            validityLabel1.setText(convert(Period.between(validFrom.toLocalDate(), validTo.toLocalDate())));

            // Both ends use the same short date formatter, joined by " - ".
            validityLabel2.setText(DateTimeFormatters.Date.SHORT_FORMATTER.format(validFrom) + " - " + DateTimeFormatters.Date.SHORT_FORMATTER.format(validTo));

            // The contract length is shown via its toString and must not be null.
            contractLengthLabel.setText(quotation.getContractLength().toString());

            // The summary is requested by quotation id, and each usage figure is shown with a "
            // KWH" suffix.
            shell.execute(ServiceInvocation.create("Loading analyze data ...", () -> quotationService.getQuotationGeneralDataSummaryLite(quotation.getId()).execute())
                    .onSuccess(summary -> {
                        totalAmountUsedLabel.setText(summary.getTotalAmountUsed() + " KWH");
                        averageMonthlyUsageLabel.setText(summary.getAverageMonthlyUsage() + " KWH");
                        averageDailyUsageLabel.setText(summary.getAverageDailyUsage() + " KWH");
                        highestDailyUsageLabel.setText(summary.getHighestDailyUsage() + " KWH");
                        lowestDailyUsageLabel.setText(summary.getLowestDailyUsage() + " KWH");
                        dayWithLowestUsageLabel.setText(DateTimeFormatters.Date.SHORT_FORMATTER.format(summary.getDayWithLowest()));
                    }));
        } finally {
            loadingQuotation = false;
        }
    }

    /**
     * Reports only the largest positive unit and drops the smaller ones. For example, P2M10D gives
     * "2 months" and P0D gives "less than a day". A period with no positive field, such as one
     * whose end is before its start, also gives "less than a day". Units are always plural, so P1Y
     * gives "1 years".
     */
    public String convert(Period period) {
        if (period == null) {
            return "";
        }

        int years = period.getYears();
        if (years > 0) {
            return years + " years";
        }
        int months = period.getMonths();
        if (months > 0) {
            return months + " months";
        }
        int days = period.getDays();
        if (days > 0) {
            return days + " days";
        }

        return "less than a day";
    }

    public RatePlanOverviewController getRatePlanOverviewController() {
        return ratePlanOverviewController;
    }

    /**
     * Needs a quotation to be set. The name is changed on the same object, so the quotation
     * listener does not fire, and loadData is called to refresh the header by hand.
     */
    private void onEditQuotationName() {
        ElectricityQuotation quotation = getQuotation();
        var dialog = shell.showTextInput("Edit Name", quotation.getName(), true);
        dialog.setOnClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                // The input is trimmed before it is stored, so input of only whitespace becomes an
                // empty name.
                quotation.setName(dialog.getValue().trim());
                loadData(getSession().getModelObject());
                getSession().markDirty("quotation name was edited");
                // The same quotation object is passed as both arguments of the info bus update.
                infoBus.updated(quotation, quotation);
            }
        });
    }

    @FXML
    public void onEditQuotationDescription() {
        ElectricityQuotation quotation = getQuotation();
        var dialog = shell.showTextInput("Description", quotation.getDescription(), true);
        dialog.onClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                quotation.setDescription(dialog.getValue().trim());
                loadQuotation(quotation);
                getSession().markDirty("quotation description was edited");
                infoBus.updated(quotation, quotation);
            }
        });
    }

    @FXML
    private void onEditPeriod() {
        ElectricityQuotation quotation = getQuotation();

        ValidityPeriod validityPeriod = quotation.getValidityPeriod();
        ZonedDateTime validFrom = validityPeriod.getValidFrom();
        ZonedDateTime validTo = validityPeriod.getValidTo();

        // Worked from local dates, so a span that is shorter than a calendar day becomes P0D.
        Period period = Period.between(validFrom.toLocalDate(), validTo.toLocalDate());

        ValidityPeriodView view = validityPeriodViewProvider.get();
        view.setValidityPeriod(period);
        view.setContractLength(quotation.getContractLength());
        view.setValidityFromDate(validFrom.toLocalDate());

        shell.showNode(com.dlsc.gemsfx.DialogPane.Type.INPUT, "Edit Validity Period", view).onClose(buttonType -> {
            if (buttonType.equals(ButtonType.OK)) {
                // Both ends are rebuilt from the chosen start date at London start of day. For
                // example, picking a start day and P1Y sets validTo to exactly one year later at
                // London midnight, and the earlier time of day is dropped.
                validityPeriod.setValidFrom(TimeUtils.LondonTime.startOfDay(view.getValidityFromDate()));
                validityPeriod.setValidTo(TimeUtils.LondonTime.startOfDay(view.getValidityFromDate()).plus(view.getValidityPeriod()));
                quotation.setContractLength(view.getContractLength());
                loadQuotation(quotation);
                getSession().markDirty("Validity period changed");
            }
        });
    }

    @FXML
    private void onViewAllGraphs() {
        shell.execute(
                ServiceInvocation.create("Loading consumption charts ...", () -> quotationService.getQuotationDataSummaryForGraphView(getQuotation().getId()).execute())
                        .onSuccess(summary -> {
                            ChartsView view = new ChartsView(summary);
                            shell.showNode(com.dlsc.gemsfx.DialogPane.Type.INFORMATION, "", view, List.of(ButtonType.CLOSE));
                        }));
    }

    @FXML
    private void onAttachFile() {
        AttachBackingDataFileView view = attachBackingDataFileViewProvider.get();
        view.quotationProperty().bindBidirectional(quotationProperty());
        shell.showNode(com.dlsc.gemsfx.DialogPane.Type.INFORMATION, "Attach Files", view, List.of(ButtonType.CLOSE));
    }

    /**
     * Rebuilds the grid from scratch. Each file gets a row with an icon, a name label that
     * stretches, and a delete button, and separator rows go only between files. For example, three
     * files use rows 0, 2 and 4, with separators in rows 1 and 3. A null quotation or a null file
     * list leaves the grid empty.
     */
    private void updateAttachmentsView() {
        attachmentsGridPane.getChildren().clear();

        int row = 0;
        ElectricityQuotation quotation = getQuotation();

        if (quotation == null) {
            return;
        }

        List<BackingDataFile> files = quotation.getBackingDataFiles();
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                BackingDataFile file = files.get(i);

                FontIcon documentIcon = new FontIcon(MaterialDesign.MDI_FILE_DOCUMENT);

                Label nameLabel = new Label(file.getFileName());
                nameLabel.setMaxWidth(Double.MAX_VALUE);

                DeleteButton deleteButton = new DeleteButton();
                // Each delete button captures its own file, so the handler removes the file shown
                // in that row.
                deleteButton.setOnAction(e -> deleteBackingDataFile(file));

                attachmentsGridPane.add(documentIcon, 0, row);
                attachmentsGridPane.add(nameLabel, 1, row);
                attachmentsGridPane.add(deleteButton, 2, row);
                GridPane.setHgrow(nameLabel, Priority.ALWAYS);

                row++;

                if (i < files.size() - 1) {
                    Region separator = new Region();
                    separator.getStyleClass().add("grid-separator");
                    // The separator starts in column 0 and spans all three columns, so it draws a
                    // full-width line.
                    attachmentsGridPane.add(separator, 0, row);
                    GridPane.setColumnSpan(separator, 3);
                    GridPane.setHgrow(separator, Priority.ALWAYS);
                    GridPane.setFillWidth(separator, true);

                    row++;
                }
            }
        }
    }

    /**
     * Asks the service to remove the file, by its name, from the current quotation. The quotation
     * returned by the service replaces the current one, which refills the view and the attachment
     * grid and reaches the session through the binding.
     */
    private void deleteBackingDataFile(BackingDataFile file) {
        ElectricityQuotation quotation = getQuotation();
        shell.execute(ServiceInvocation.create(
                "Removing backing data file ...", () -> quotationService.removeFileFromElectricityQuotation(quotation.getId(), file.getFileName()).execute())
                .onSuccess(this::setQuotation));
    }
}
