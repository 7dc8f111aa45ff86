/*
 * Opens the reporting module, waits for the report list, chooses one report and checks the labels
 * shown by its parameter, delivery and format grids.
 */
package uk.co.pelmedor.desktop.ui.module.reporting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

import org.junit.jupiter.api.Test;

import uk.co.pelmedor.desktop.crmshell.ProgramTest;

class ReportingJobsTest extends ProgramTest {

    /**
     * Collects the text of the grid's direct Label children in child-list order, so the expected
     * lists follow that order, not row and column.
     */
    private List<String> labels(String gridId) {
        return lookup(gridId).queryAs(GridPane.class).getChildren().stream().filter(Label.class::isInstance).map(node -> ((Label) node).getText()).toList();
    }

    @Test
    void listsTheReportsAndShowsTheChosenOnesParametersDeliveryAndFormats() {
        openModule(ReportingModule.class);
        ComboBox<String> reports = lookup("#reportsBox").queryComboBox();
        await(() -> !reports.getItems().isEmpty());
        assertEquals(List.of("Monthly billing summary", "Smart meter read performance"), reports.getItems());

        interact(() -> reports.setValue("Smart meter read performance"));

        // Only the format grid is awaited; the other two grids are read straight after and are
        // expected to be filled already.
        await(() -> !labels("#reportFormatBox").isEmpty());
        assertEquals(List.of("fromDate:", "toDate:", "gspGroup:"), labels("#inputParameterBox"));
        assertEquals(List.of("Delivery Type:", "SFTP", "host", "reports.acme-energy.example", "directory", "/outgoing/smart"), labels("#deliveryMethodBox"));
        assertEquals(List.of("Report Formats", "Format:", "XLSX", "(application/vnd.openxmlformats-officedocument.spreadsheetml.sheet)", "Format:", "CSV", "(text/csv)"),
                labels("#reportFormatBox"));
    }
}
