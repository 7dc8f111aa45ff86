/*
 * Exercises the CRM shell and its controls in two ways. Some tests drive whole dialogs of the
 * running shell, such as contact and form dialogs, DTC flow create and open, file uploads, the
 * user profile and preferences, and check results through UserServices. Others build a single
 * control, such as a chart, form view, session, pager, number field or calendar picker, and check
 * its state after a given sequence of calls. Dialogs are found by title in shell.getDialogs on the
 * FX thread and their buttons by ButtonType text. Upload and open files are written to a JUnit
 * temporary folder, and several tests assert that uncaught holds no exceptions.
 */
package uk.co.pelmedor.desktop.crmshell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dlsc.gemsfx.CalendarView;
import com.dlsc.gemsfx.DialogPane;
import com.dlsc.gemsfx.PhotoView;
import com.dlsc.gemsfx.infocenter.Notification;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.util.WaitForAsyncUtils;

import uk.co.pelmedor.crm.address.hub.common.SummarizedAddress;
import uk.co.pelmedor.crm.contract.management.model.ContractStatus;
import uk.co.pelmedor.crm.contract.management.model.ElectricitySupplyContract;
import uk.co.pelmedor.crm.contract.management.model.GasSupplyContract;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.crm.user.management.service.model.Contact;
import uk.co.pelmedor.crm.user.management.service.model.TraditionalMeterReading;
import uk.co.pelmedor.desktop.crmshell.fields.DoubleNumberTextField;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.MultipleValueChoiceField;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;
import uk.co.pelmedor.desktop.crmshell.model.form.Section;
import uk.co.pelmedor.desktop.crmshell.model.form.SingleValueChoiceField;
import uk.co.pelmedor.desktop.crmshell.model.form.Value;
import uk.co.pelmedor.desktop.crmshell.model.form.YesNoField;
import uk.co.pelmedor.desktop.crmshell.view.AddressEditor;
import uk.co.pelmedor.desktop.crmshell.view.SimpleServiceContractView;
import uk.co.pelmedor.desktop.crmshell.view.charts.DecoratedChartView;
import uk.co.pelmedor.desktop.crmshell.view.charts.TagBarChart;
import uk.co.pelmedor.desktop.shell.ShellNotification.NotificationType;
import uk.gov.govtalk.people.bs7666.AONrangeStructure;
import uk.gov.govtalk.people.bs7666.AONstructure;
import uk.gov.govtalk.people.bs7666.BSaddressStructure;

class CrmShellTest extends ProgramTest {

    /**
     * This supply number appears in the written flow and CSV files and is also what readings()
     * queries, so an upload for it changes that count.
     */
    private static final String MPAN = "1012345678901";

    /**
     * JUnit creates a fresh folder for each test and removes it afterwards.
     */
    @TempDir
    Path folder;

    @Test
    void anEmptyRequiredFieldIsRefusedAndAFilledOneSubmits() {
        // The submit callback adds to this list, so it stays empty while validation refuses the
        // form.
        List<Contact> submitted = new ArrayList<>();
        interact(() -> shell.showContactDialog("Contact", new Contact(), submitted::add));
        // The dialog is shown asynchronously, so the test waits for its SUBMIT button.
        await(() -> lookup("SUBMIT").tryQuery().isPresent());

        clickOn("SUBMIT");
        assertTrue(submitted.isEmpty());
        assertEquals("Required field", lookup(".validation-error-message").<javafx.scene.text.Text>query().getText());

        // The first text field in the form view is the required contact name field.
        clickOn(lookup(".form-view .text-field").<TextField>query()).write("Jane Doe");
        clickOn("SUBMIT");
        assertEquals("Jane Doe", submitted.getFirst().getContactName());
    }

    @Test
    void dtcFlowCreateRefusesAnEmptyRequiredHeaderFieldThenSendsTheFlow() {
        // The flow names must be loaded before the drawer action runs, since the selection list
        // and dialog titles use them.
        await(() -> !shell.getDFlowName(10).isEmpty());
        // runLater only queues the action, so the test thread does not wait on it and instead
        // polls for the dialog by title.
        Platform.runLater(() -> drawerItem("DTC Flow", "Create...").fire());
        dialog("Select Flow");
        DFlowSelectionView.DFlowListView flows = lookup(DFlowSelectionView.DFlowListView.class::isInstance).query();
        // The flow with counter 10 is selected from the list.
        interact(() -> flows.getSelectionModel().select(flows.getItems().stream().filter(flow -> flow.getFlowCounter() == 10).findFirst().orElseThrow()));
        press("Select Flow", "OK");

        // the template leaves the mandatory file identifier and checksum empty
        press("Creating D0010 - Meter Readings", "Send to Electralink");
        // The refused send keeps the dialog open and opens no audit comment dialog.
        assertTrue(dialogShown("Creating D0010 - Meter Readings"));
        assertFalse(dialogShown("Audit Comment"));

        DTCFlowFileView view = (DTCFlowFileView) dialog("Creating D0010 - Meter Readings").getContent();
        // Every empty text field is filled with "F1" so that the required header fields pass
        // validation.
        interact(() -> from(view).lookup((TextField field) -> field.getText().isEmpty()).queryAllAs(TextField.class)
                .forEach(field -> field.setText("F1")));
        press("Creating D0010 - Meter Readings", "Send to Electralink");
        // The audit comment dialog appears only once validation passes.
        DialogPane.Dialog<?> comment = dialog("Audit Comment");
        interact(() -> from(comment.getContent()).lookup(TextInputControl.class::isInstance).queryAs(TextInputControl.class).setText("Monthly reads"));
        press("Audit Comment", "OK");
        // The test ends by waiting for the submit dialog; it fails if that dialog never shows.
        dialog("Submit Flow File");
    }

    @Test
    void dtcFlowOpenParsesTheFlowFileAndShowsIt() throws IOException {
        // A three-line, pipe-separated flow file; the test only checks that FID0002 and the supply
        // number come back as labels in the shown dialog.
        Path file = Files.writeString(folder.resolve("readings.flow"), "ZHV|FID0002|D0010002|D|DCOL|X|SUPP|20261201120000|\n026|" + MPAN + "|V|\nZPT|1|5512|\n");
        await(() -> !shell.getDFlowName(10).isEmpty());
        // chooseFile hands the file to the file chooser that the action opens.
        chooseFile(() -> drawerItem("DTC Flow", "Open...").fire(), file);
        DialogPane.Dialog<?> shown = dialog("DTC Flow - Meter Readings");
        assertTrue(from(shown.getContent()).lookup((Label label) -> "FID0002".equals(label.getText())).tryQuery().isPresent());
        assertTrue(from(shown.getContent()).lookup((Label label) -> MPAN.equals(label.getText())).tryQuery().isPresent());
    }

    @Test
    void uploadMeterReadingsCreatesTheReadingsOfTheFile() throws IOException {
        int before = readings().size();
        // A header row and one data row for MPAN with value 10700, so the stored count must rise
        // by exactly one.
        Path file = Files.writeString(folder.resolve("readings.csv"), "MPRN,register,date,value\n" + MPAN + ",1,2026-12-10,10700\n");
        // the shell's Menu button shows the drawer, whose own button opens the file dialog
        press("Menu");
        // Only the shown button with that text is taken, from the drawer the Menu button opened.
        ButtonBase upload = lookup((ButtonBase b) -> "Upload Meter Readings ...".equals(b.getText()) && showing(b)).query();
        chooseFile(upload::fire, file);
        dialog("Meter Reading Upload");
        List<TraditionalMeterReading> after = readings();
        assertEquals(before + 1, after.size());
        // The new reading is found by the value of its first register reading.
        assertTrue(after.stream().anyMatch(reading -> reading.getRegisterReadings().getFirst().getRegisterReading() == 10700));
    }

    @Test
    void uploadRegistrationDataShowsTheServersAnswer() throws IOException {
        // This file has no header row; the server answer quotes its size.
        Path file = Files.writeString(folder.resolve("registrations.csv"), "CUST-1001,ESC-1001,REGISTERED\n");
        chooseFile(() -> drawerItem("Upload Registration Data ...").fire(), file);
        DialogPane.Dialog<?> answer = dialog("Registration Data Upload");
        // the server's answer, which names the size of the file it received
        String shown = from(answer.getContent()).lookup((Label label) -> label.getText() != null && label.getText().startsWith("Result: ")).queryAs(Label.class).getText();
        // Parentheses are escaped for the regex. The file is 30 bytes long, so a passing text
        // reads like "Result: RECEIVED (30 bytes, upload 7)". The text itself is the failure
        // message.
        assertTrue(shown.matches("Result: RECEIVED \\(" + Files.size(file) + " bytes, upload \\d+\\)"), shown);
    }

    @Test
    void aCallThatFailsWithAnErrorStatusIsShownAsAnErrorNotification() throws IOException {
        int before = readings().size();
        // This supply number is expected to make the call answer with an error status, so no
        // reading is created.
        Path file = Files.writeString(folder.resolve("unknown.csv"), "9999999999999,1,2026-12-10,10700\n");
        chooseFile(() -> drawerItem("Upload Meter Readings ...").fire(), file);
        // The failure is shown as a notification, not a dialog, and its user object carries the
        // notification type.
        await(() -> !notifications().isEmpty());
        Notification<Object> shown = notifications().getFirst();
        assertEquals("Uploading electricity meter reading(s) ...", shown.getTitle());
        assertFalse(shown.getSummary().isBlank());
        assertEquals(NotificationType.ERROR, shown.getUserObject());
        assertEquals(before, readings().size());
    }

    @Test
    void aCropOfATranslucentImageIsSavedAsTheUsersPicture() throws IOException {
        // a double click on Sam Taylor in the dashboard's user list opens the profile, its OK button saves it
        click(node(UserListCell.class, cell -> cell.getItem() != null && "U-2".equals(cell.getItem().getId())).getGraphic(), 2);
        // Alpha grows with x as x/64, from 0 in column 0 to 63/64 in column 63, so the image holds
        // fully transparent and partly translucent pixels that the saved picture must handle.
        WritableImage translucent = new WritableImage(64, 64);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                translucent.getPixelWriter().setColor(x, y, Color.rgb(200, 40, 40, x / 64.0));
            }
        }
        PhotoView photoView = from(dialog("User Profile").getContent()).lookup(PhotoView.class::isInstance).queryAs(PhotoView.class);
        interact(() -> photoView.setPhoto(translucent));
        // The crop is computed after the photo is set, so the test waits before pressing OK.
        await(() -> photoView.getCroppedImage() != null);
        press("User Profile", "OK");
        UserServices users = context.getInstance(UserServices.class);
        // The save is asynchronous, so the test polls until the picture can be fetched.
        await(() -> users.getUserProfilePicture("U-2").execute().isSuccessful());
        byte[] picture = users.getUserProfilePicture("U-2").execute().body().bytes();
        assertTrue(picture.length > 0);
        // ImageIO.read returns null for data it cannot decode, so non-null means a readable image
        // was stored.
        assertNotNull(ImageIO.read(new ByteArrayInputStream(picture)));
    }

    @Test
    void theSystemConfigurationOpenedAgainShowsItsFirstCategory() {
        // The About... dialog from the user menu holds the System Configuration button.
        MenuItem about = shell.getUserMenuItems().stream().filter(item -> "About...".equals(item.getText())).findFirst().orElseThrow();
        interact(about::fire);
        press("System Configuration");
        // The first preferences dialog is cancelled and waited out, so that the second press opens
        // a new one.
        interact(dialog("Preferences")::cancel);
        await(() -> !dialogShown("Preferences"));
        press("System Configuration");
        BorderPane preferences = (BorderPane) dialog("Preferences").getContent();
        // On the second opening the first category's same view instance must be the centre again,
        // with the preferences pane as its parent.
        assertSame(shell.getPreferenceCategories().getFirst().getView(), preferences.getCenter());
        assertSame(preferences, preferences.getCenter().getParent());
        // uncaught collects exceptions thrown during UI handling; the supplier shows them if the
        // check fails.
        assertTrue(uncaught.isEmpty(), uncaught::toString);
    }

    /**
     * The drawer's item that the menu button with the text fires, or the item of its menu.
     */
    private MenuItem drawerItem(String text, String... menuItem) {
        MenuItem item = shell.getMenuDrawer().getItems().stream().filter(i -> text.equals(i.getText())).findFirst().orElseThrow();
        // Only the first element of menuItem is used, and the item is cast to Menu in that case;
        // either lookup throws if nothing matches.
        return menuItem.length == 0 ? item : ((Menu) item).getItems().stream().filter(i -> menuItem[0].equals(i.getText())).findFirst().orElseThrow();
    }

    private Optional<DialogPane.Dialog<?>> shownDialog(String title) {
        // Dialogs are read on the FX thread with a 5000 ms timeout, and the first one with the
        // title is taken.
        return WaitForAsyncUtils.waitForAsyncFx(5000, () -> shell.getDialogs().stream().filter(d -> title.equals(d.getTitle())).findFirst());
    }

    private boolean dialogShown(String title) {
        return shownDialog(title).isPresent();
    }

    private DialogPane.Dialog<?> dialog(String title) {
        // The dialog is fetched again after the wait, because await only returns once the
        // condition holds.
        await(() -> dialogShown(title));
        return shownDialog(title).orElseThrow();
    }

    private void press(String title, String button) {
        DialogPane.Dialog<?> dialog = dialog(title);
        // The button is found by the text of its ButtonType and fired on the FX thread.
        ButtonType type = dialog.getButtonTypes().stream().filter(t -> button.equals(t.getText())).findFirst().orElseThrow();
        interact(() -> dialog.getButton(type).fire());
    }

    private List<TraditionalMeterReading> readings() throws IOException {
        // A synchronous call whose body is the list of readings for MPAN, with null for the other
        // two arguments.
        return context.getInstance(UserServices.class).getTraditionalElectricityMeterReadings(MPAN, null, null).execute().body();
    }

    @Test
    void theStatisticsOfAChartFollowItsDataAndAHiddenSeriesKeepsThemHidden() {
        LineChart<String, Number> chart = new LineChart<>(new CategoryAxis(), new NumberAxis());
        XYChart.Series<String, Number> shown = new XYChart.Series<>();
        shown.setName("Shown");
        XYChart.Series<String, Number> hidden = new XYChart.Series<>();
        hidden.setName("Hidden");
        chart.getData().add(shown);
        // The view is built on the FX thread with a 5000 ms timeout.
        DecoratedChartView view = WaitForAsyncUtils.waitForAsyncFx(5000, () -> new DecoratedChartView(chart));
        interact(() -> {
            // The hidden series is added, listed in hideSeries and refreshed before any data
            // arrives, so the statistics must follow data added afterwards.
            view.setStatistics(new DecoratedChartView.Statistics("Average", "Maximum", "Minimum", "kWh"));
            chart.getData().add(hidden);
            view.getHideSeries().add("Hidden");
            view.refresh();
            shown.getData().add(new XYChart.Data<>("Monday", 4));
            hidden.getData().add(new XYChart.Data<>("Monday", 7));
        });

        List<Label> shownRow = from(view).lookup(".data-box-row1").queryAllAs(Label.class).stream().toList();
        // The only shown point is 4, so each of the four labels in the first row reads "4 kWh".
        assertEquals(4, shownRow.size());
        shownRow.forEach(label -> assertEquals("4 kWh", label.getText()));
        // The hidden series' value 7 was added after hiding, yet its row stays invisible.
        assertTrue(from(view).lookup(".data-box-row2").queryAll().stream().noneMatch(Node::isVisible));
    }

    @Test
    void aBarsTagShowsTheBarsNewValue() {
        TagBarChart<String, Number> chart = WaitForAsyncUtils.waitForAsyncFx(5000, () -> new TagBarChart<>(new CategoryAxis(), new NumberAxis()));
        XYChart.Data<String, Number> october = new XYChart.Data<>("October", 120);
        interact(() -> {
            // With animation off, bars and tags are laid out without animated transitions.
            chart.setAnimated(false);
            chart.getData().add(new XYChart.Series<>(FXCollections.observableArrayList(october)));
            // The value changes after the data is added, so the tag must show the new value 150,
            // not 120.
            october.setYValue(150);
        });

        assertEquals(List.of("150"), tags(chart));
    }

    @Test
    void aSeriesAddedToASeriesListSetOnABarChartGetsItsTags() {
        TagBarChart<String, Number> chart = WaitForAsyncUtils.waitForAsyncFx(5000, () -> new TagBarChart<>(new CategoryAxis(), new NumberAxis()));
        interact(() -> {
            chart.setAnimated(false);
            // setData replaces the data list, and a series added to that new list must still get
            // tags.
            chart.setData(FXCollections.observableArrayList());
            chart.getData().add(new XYChart.Series<>(FXCollections.observableArrayList(new XYChart.Data<>("November", 90))));
        });

        assertEquals(List.of("90"), tags(chart));
    }

    private List<String> tags(TagBarChart<?, ?> chart) {
        // Bar tags are the labels whose parent is a Group.
        return from(chart).lookup((Label label) -> label.getParent() instanceof Group).queryAllAs(Label.class).stream().map(Label::getText).toList();
    }

    @Test
    void aContractRowShownAfterAnotherTakesNoneOfItsTextsWhenItsContractHasNoDefinition() throws IOException {
        ElectricitySupplyContract electricity = context.getInstance(UserServices.class).getElectricitySupplyContractById("ESC-1001").execute().body();
        GasSupplyContract gas = new GasSupplyContract();
        // A gas contract with only its status set, for the row to show after the stored
        // electricity contract.
        gas.setContractStatus(ContractStatus.NEW);
        SimpleServiceContractView row = WaitForAsyncUtils.waitForAsyncFx(5000, () -> new SimpleServiceContractView(true));
        interact(() -> {
            row.setContract(electricity);
            // After the second contract, no label of the first one may remain with text.
            row.setContract(gas);
        });

        assertEquals(List.of(), from(row).lookup((Label label) -> showing(label) && label.getText() != null && !label.getText().isEmpty())
                .queryAllAs(Label.class).stream().map(Label::getText).toList());
    }

    @Test
    void anAddressShownAfterAnotherTakesNoneOfItsUprnOrHouseNumber() {
        SummarizedAddress numbered = new SummarizedAddress();
        BSaddressStructure numberedStructure = new BSaddressStructure();
        AONstructure paon = new AONstructure();
        AONrangeStructure number = new AONrangeStructure();
        // The first address has house number 12 and a UPRN; the second has neither.
        number.setNumber(12);
        paon.setStartRange(number);
        numberedStructure.setPAON(paon);
        numberedStructure.setStreetDescription("Mill Lane");
        numberedStructure.setUniquePropertyReferenceNumber(100090001L);
        numbered.setBsAddressStructure(numberedStructure);
        SummarizedAddress unnumbered = new SummarizedAddress();
        BSaddressStructure unnumberedStructure = new BSaddressStructure();
        unnumberedStructure.setStreetDescription("Station Road");
        unnumbered.setBsAddressStructure(unnumberedStructure);

        AddressEditor editor = WaitForAsyncUtils.waitForAsyncFx(5000, () -> context.getInstance(AddressEditor.class));
        interact(() -> {
            editor.setAddress(numbered);
            editor.setAddress(unnumbered);
            // commit writes the editor fields into the second structure, whose PAON must then hold
            // an empty start range number and no UPRN.
            editor.commit();
        });

        assertNull(unnumberedStructure.getUniquePropertyReferenceNumber());
        assertNull(unnumberedStructure.getPAON().getStartRange().getNumber());
        assertEquals("Station Road", unnumberedStructure.getStreetDescription());
    }

    @Test
    void aFormsDropDownAndListShowTheChoicesTheFieldsHold() {
        Value gas = Value.create().withId("GAS").withLabel("Gas");
        // Power is marked as the default, but the held gas choice must stay selected.
        Value power = Value.create().withId("POWER").withLabel("Power").withDefaultValue(true);
        ObjectProperty<Value> fuel = new SimpleObjectProperty<>(gas);
        // The list field's value holds gas, so the list view must select it.
        ObservableList<Value> services = FXCollections.observableArrayList(gas);
        FormView form = new FormView(shell);
        form.setForm(Form.create().withPages(Page.create().withId("page").withSections(Section.create().withId("section").withFields(
                SingleValueChoiceField.create().withId("fuel").withLabel("Fuel").withType(SingleValueChoiceField.Type.DROPDOWN)
                        .withOptions(power, gas).withValueProperty(fuel),
                MultipleValueChoiceField.create().withId("services").withLabel("Services").withType(MultipleValueChoiceField.Type.LIST)
                        .withOptions(power, gas).withValue(services)))));
        interact(() -> shell.showFormView("Supply", form));
        ComboBox<?> fuelBox = from(form).lookup(ComboBox.class::isInstance).queryAs(ComboBox.class);
        ListView<?> servicesList = from(form).lookup(ListView.class::isInstance).queryAs(ListView.class);
        // the choices the fields hold stay chosen, the default option does not replace them
        assertEquals(gas, fuelBox.getValue());
        assertEquals(gas, fuel.get());
        assertTrue(servicesList.getSelectionModel().getSelectedItems().contains(gas));
        // a cleared drop-down clears its resolved value
        interact(() -> fuel.set(null));
        // Clearing the property must not throw inside the form.
        assertTrue(uncaught.isEmpty(), uncaught::toString);
        assertNull(form.getFieldIdToResolvedValueMap().get("fuel"));
    }

    @Test
    void aRequiredYesNoAnswerClickedAgainStaysGiven() {
        FormView form = new FormView(shell);
        form.setForm(Form.create().withPages(Page.create().withId("page").withSections(Section.create().withId("section").withFields(
                YesNoField.create().withId("moving").withLabel("Moving home").withRequired(true)))));
        interact(() -> shell.showFormView("Move", form));
        ToggleButton yes = from(form).lookup((ToggleButton button) -> "YES".equals(button.getText())).query();
        // The second click on an already selected YES must not deselect a required answer.
        clickOn(yes);
        clickOn(yes);
        assertTrue(yes.isSelected());
        // The resolved value of the field is the string "yes".
        assertEquals("yes", form.getFieldIdToResolvedValueMap().get("moving"));
    }

    @Test
    void aDeclinedRefreshKeepsTheUnsavedEditsWhenThePageIsShownAgain() {
        List<String> loads = new ArrayList<>();
        // A local session with two pages; only the details page records its loads.
        class EditedSession extends Session<String, EditedSession> {
            final SessionPage<String> details = new SessionPage<>("Details") {
                @Override
                public void loadData(String modelObject) {
                    loads.add("Details of " + modelObject);
                }
            };
            final SessionPage<String> history = new SessionPage<>("History");

            @Override
            public void save(Consumer<String> onSaved) {
            }
        }
        EditedSession session = new EditedSession();
        // This supplies the session's injected members before it is used.
        context.injectMembers(session);
        interact(() -> {
            // The order is fixed: pages, then model object, start page, selection and dirty mark,
            // so that refresh asks for confirmation in a "Refresh" dialog.
            session.getPages().setAll(session.details, session.history);
            session.setModelObject("CUST-1001");
            session.showStartPage();
            session.setSelected(true);
            session.markDirty("name edited");
            session.refresh();
        });
        press("Refresh", "No");
        interact(() -> {
            // Leaving the details page and showing it again must not reload it, so loads keeps
            // only the first load.
            session.showPage(session.history);
            session.showPage(session.details);
        });

        assertEquals(List.of("Details of CUST-1001"), loads);
        assertTrue(session.isDirty());
    }

    @Test
    void aPagerWhoseLastPagesGoShowsItsNewLastPage() {
        List<String> contracts = new ArrayList<>(List.of("ESC-1001", "ESC-1002", "ESC-1003"));
        CrmPagination pagination = new CrmPagination();
        interact(() -> {
            pagination.setPageCount(contracts.size());
            // Indexes past the list give an error label, so a stale page shows up in the
            // assertion.
            pagination.setPageFactory(index -> new Label(index < contracts.size() ? contracts.get(index) : "Error in page factory"));
            // The pager sits on page index 2 when two of its three entries go and the count drops
            // to 1; it must then show index 0, "ESC-1001".
            pagination.setPageIndex(2);
            contracts.subList(1, 3).clear();
            pagination.setPageCount(contracts.size());
        });

        assertEquals(List.of("ESC-1001"), from(pagination).lookup(Label.class::isInstance).queryAllAs(Label.class).stream().map(Label::getText).toList());
    }

    @Test
    void aNumberFieldTakesTypedGroupedDigitsButNoLetterAfterThem() {
        DoubleNumberTextField field = new DoubleNumberTextField();
        // The grouping separator comes from the default locale, for example a comma in a UK
        // locale.
        char grouping = DecimalFormatSymbols.getInstance().getGroupingSeparator();
        interact(() -> {
            // Characters are appended one at a time, as typing would; the trailing letter a must
            // be refused.
            for (char typed : ("1" + grouping + "000a").toCharArray()) {
                field.appendText(String.valueOf(typed));
            }
        });

        assertEquals("1" + grouping + "000", field.getText());
        // The grouped text parses to 1000.0.
        assertEquals(1000.0, field.getValue());
    }

    @Test
    void aCalendarPickerTakesNoDayBeforeTheEarliestDateOfItsCalendar() {
        // The 15th of this month; ten days earlier is the 5th, which must not be selectable.
        LocalDate earliest = LocalDate.now().withDayOfMonth(15);
        CrmCalendarPicker picker = new CrmCalendarPicker();
        interact(() -> {
            picker.getCalendarView().setEarliestDate(earliest);
            Stage stage = new Stage();
            stage.setScene(new Scene(new StackPane(picker), 400, 100));
            stage.show();
            picker.show();
        });
        // The picker's popup shows asynchronously, so the test waits for the cell of the refused
        // day.
        await(() -> lookup((CalendarView.DateCell cell) -> earliest.minusDays(10).equals(cell.getDate())).tryQuery().isPresent());

        clickOn(lookup((CalendarView.DateCell cell) -> earliest.minusDays(10).equals(cell.getDate())).<Node>query());

        // Clicking a day before the earliest date leaves the value null.
        assertNull(picker.getValue());
        // The stage created above is hidden so it does not stay open.
        interact(() -> picker.getScene().getWindow().hide());
    }
}
