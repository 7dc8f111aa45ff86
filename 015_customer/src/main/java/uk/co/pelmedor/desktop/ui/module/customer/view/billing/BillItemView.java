/*
 * Shows one billing bill as an item in a customer list, with its title, id, status,
 * charging-period dates, currency total, payment-state subtitle and a due or paid note, and offers
 * the actions a user can run on that bill. Setting the item fires a listener that refills every
 * label, and width changes re-lay out the grid so the date columns appear only on wide rows.
 * Opening the menu asks the billing service for the operations allowed on the bill, then rebuilds
 * the menu. The actions open the PDF in a dialog, save the PDF or CSV to disk, run server
 * operations, or take an ad hoc payment using the customer's payment mandates. Every server call
 * goes through the shell as a ServiceInvocation, and the payment and mandate paths read the
 * customer from the session property, so that property must be set before they run.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.billing;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.retrofitfx.ServiceInvocation;
import com.google.common.collect.Lists;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.NumberFormat;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.crm.billingengine.model.Bill;
import uk.co.pelmedor.crm.billingengine.model.BillStatus;
import uk.co.pelmedor.crm.billingengine.model.BillType;
import uk.co.pelmedor.crm.billingengine.model.ChargingPeriod;
import uk.co.pelmedor.crm.billingengine.model.PaymentState;
import uk.co.pelmedor.crm.common.StatusCategory;
import uk.co.pelmedor.crm.payment.management.service.client.PaymentServices;
import uk.co.pelmedor.crm.payment.management.service.model.AdhocCreditCardPayment;
import uk.co.pelmedor.crm.payment.management.service.model.BitcoinMandate;
import uk.co.pelmedor.crm.payment.management.service.model.CreditCardMandate;
import uk.co.pelmedor.crm.payment.management.service.model.DirectDebitMandate;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentMandate;
import uk.co.pelmedor.crm.payment.management.service.model.PaymentMandates;
import uk.co.pelmedor.crm.payment.management.service.model.PaypalMandate;
import uk.co.pelmedor.crm.user.management.service.client.BillingServices;
import uk.co.pelmedor.crm.user.management.service.client.UserServices;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.ui.module.customer.view.CustomerSession;
import uk.co.pelmedor.desktop.ui.module.customer.view.CustomerSessionView;
import uk.co.pelmedor.icons.crm.CrmIcon;

import static org.apache.commons.lang3.StringUtils.isBlank;
import static org.apache.commons.lang3.StringUtils.isNotBlank;
import static org.kordamp.ikonli.materialdesign.MaterialDesign.MDI_CREDIT_CARD;
import static org.kordamp.ikonli.materialdesign.MaterialDesign.MDI_DOWNLOAD;
import static org.kordamp.ikonli.materialdesign.MaterialDesign.MDI_FILE_PDF;
import static uk.co.pelmedor.common.javafx.util.EnumUtil.convertToStyleClassName;
import static uk.co.pelmedor.common.javafx.util.EnumUtil.formatEnumNameAsCapitalized;
import static uk.co.pelmedor.common.javafx.util.EnumUtil.formatEnumNameAsTitleCase;
import static uk.co.pelmedor.desktop.shell.util.LoggingDomain.VIEW;
import static uk.co.pelmedor.desktop.shell.util.MarkdownUtil.codeBlock;

/**
 * Item view whose item is a Bill and whose status is its BillStatus, both shown through the base
 * class's title, status and grid slots.
 */
public class BillItemView extends AdvancedItemView<Bill, BillStatus> {

  /**
   * Row width in pixels at or above which both 100-pixel date columns are shown next to the
   * 210-pixel total column; below it only the total is laid out.
   */
  private static final double WIDTH_THRESHOLD = 755;

  private final Label startDateLabel;
  private final Label endDateLabel;

  /**
   * Holds the bill total formatted as UK currency; it sits above billStatusLabel inside totalBox.
   */
  private final Label totalLabel =new Label();

  /**
   * Shows the due, overdue or paid note from createStatusResult; it is hidden and takes no space
   * whenever its text is empty.
   */
  private final Label billStatusLabel=new Label();;

  private final VBox startDateBox;
  private final VBox endDateBox;
  private final VBox totalBox;

  /**
   * Injected fields are filled after the constructor returns, so the constructor only registers
   * callbacks that use them later and never calls them directly.
   */
  @Inject
  private CrmShell shell;
  @Inject
  private BillingServices billingServices;
  @Inject
  private PaymentServices paymentServices;
  @Inject
  private UserServices userServices;
  @Inject
  private Provider<CustomerSessionView> customerSessionViewProvider;
  @Inject
  private Provider<BillView> billViewProvider;

  public BillItemView() {
    getStyleClass().add("bill-item-view");

    Label startDateTitleLabel = createFieldTitleLabel("Start Date");
    startDateLabel = createFieldValueLabel();
    startDateLabel.setMinWidth(Region.USE_PREF_SIZE);

    Label endDateTitleLabel = createFieldTitleLabel("End Date");
    endDateLabel = createFieldValueLabel();
    endDateLabel.setMinWidth(Region.USE_PREF_SIZE);

    startDateBox = createColumnBox(startDateTitleLabel, startDateLabel);
    endDateBox = createColumnBox(endDateTitleLabel, endDateLabel);

    totalLabel.getStyleClass().add("total-label");
    totalLabel.setMinWidth(Region.USE_PREF_SIZE);

    totalBox = new VBox(totalLabel, billStatusLabel);
    totalBox.getStyleClass().add("total-box");
    totalBox.setAlignment(Pos.CENTER_RIGHT);

    // At construction the width is still 0, which is below the threshold, so the first layout
    // shows only the total column until the width listener runs again.
    updateView();

    // when the width of the item view changes, decide whether to show some or all of the information
    widthProperty().subscribe((oldWidth, newWidth) -> updateView());

    setStatusLabelStrategy(StatusLabelStrategy.ALWAYS_SHOW);
    setIcon(CrmIcon.MODULE_BILLING_MANAGEMENT);

    getSubtitleLabel().setWrapText(false);
    getSubtitleLabel().setTextOverrun(OverrunStyle.CENTER_ELLIPSIS);

    // Expects a non-null bill, because bill.getId() and the other getters are called without a
    // check; each time a new bill is set, every label and style class is rewritten from it.
    itemProperty().addListener(it -> {
      Bill bill = getItem();
      setTitle(createTitle(bill));
      setSuperTitle("#" + bill.getId());
      setStatus(bill.getBillStatus());

      ChargingPeriod chargingPeriod = bill.getChargingPeriod();
      if (chargingPeriod != null) {
        ZonedDateTime startTime = chargingPeriod.getStartTime();
        if (startTime != null) {
          startDateLabel.setText(DateTimeFormatters.Date.SHORT_FORMATTER.format(startTime));
        } else {
          // A charging period that lacks a start or end time shows placeholder text, while a
          // missing period leaves both labels blank.
          startDateLabel.setText("???");
        }

        ZonedDateTime endTime = chargingPeriod.getEndTime();
        if (endTime != null) {
          endDateLabel.setText(DateTimeFormatters.Date.SHORT_FORMATTER.format(endTime));
        }
        else {
          endDateLabel.setText("???");
        }
      }
      else {
        startDateLabel.setText("");
        endDateLabel.setText("");
      }

      // Charges are held in hundredths of the currency unit, so a total of 12345 is divided to
      // 123.45 and shown as £123.45.
      totalLabel.setText(NumberFormat.getCurrencyInstance(Locale.UK).format(bill.getTotalCharges() / 100.0));

      StatusResult statusResult = createStatusResult(bill);
      billStatusLabel.setText(statusResult.text);
      billStatusLabel.setWrapText(true);
      // setAll replaces the previous category class, so reusing the view for another bill does not
      // pile up status styles.
      billStatusLabel.getStyleClass().setAll("label", "bill-status-label", convertToStyleClassName(statusResult.statusCategory));
      // Binding visibility and managed state to non-empty text lets an empty status note collapse
      // out of the total box.
      billStatusLabel.visibleProperty().bind(billStatusLabel.textProperty().isNotEmpty());
      billStatusLabel.managedProperty().bind(billStatusLabel.textProperty().isNotEmpty());

      // remove all status category style classes
      Label subtitleText = getSubtitleLabel();
      ObservableList<String> subtitleTextStyleClasses = subtitleText.getStyleClass();
      // Removes every lowercase category name before the current one is added, so that only the
      // current payment state's style class remains.
      for (StatusCategory category : StatusCategory.values()) {
        subtitleTextStyleClasses.remove(category.name().toLowerCase());
      }

      PaymentState paymentState = bill.getPaymentState();
      if (paymentState == null) {
        setSubtitle("Unknown payment state");
      }
      else {
        String s = switch (paymentState) {
          case PAID -> "Paid";
          case UNPAID -> "Unpaid";
          case REQUEST_PENDING -> "Payment request pending";
          case REQUESTED -> "Payment requested";
          case SUCCESSFUL -> "Payment successful";
          case FAILED -> "Payment failed";
          case CANCELLED -> "Payment cancelled";
        };
        setSubtitle(s);

        // add the new style class
        subtitleTextStyleClasses.add(paymentState.getStatusCategory().name().toLowerCase());
      }
    });

    setOnOpenItem(item -> showBill());

    setShowMenuButtonWhenEmpty(true);

    // A disabled placeholder with a small spinner, shown while the allowed operations are being
    // fetched.
    MenuItem busyItem = new MenuItem("Loading options ...");
    ProgressIndicator progressIndicator = new ProgressIndicator();
    progressIndicator.setPrefSize(16,16);
    busyItem.setGraphic(progressIndicator);
    busyItem.setDisable(true);
    // The menu is rebuilt on every showing, so a changed bill state gets fresh operations; if the
    // fetch fails, onSuccess never runs and the placeholder stays.
    getMenuButton().setOnShowing(evt -> {
      getMenuItems().setAll(busyItem);

      // Removing the placeholder first leaves the list empty, so fillMenuWithStandardOptions adds
      // no separator, and the server operations are appended after the standard entries.
      Runnable onSuccess = () -> {
        getMenuItems().remove(busyItem);
        fillMenuWithStandardOptions();
      };

      loadOperations(BillItemView.this::executeOperation, onSuccess);
    });
  }

  /**
   * Uses the bill's own title when it is not blank; otherwise the bill type is formatted, with
   * "Bill" passed to the helper as its fallback text.
   */
  private String createTitle(Bill bill) {
    if (isNotBlank(bill.getTitle())) {
      return bill.getTitle();
    }
    else {
      return formatEnumNameAsCapitalized(bill.getBillType(), "Bill");
    }
  }

  /**
   * Fetches the operation names allowed for the current bill; onSuccess runs before any operation
   * entries are added, and each entry calls operationConsumer only after the user confirms.
   */
  private void loadOperations(Consumer<String> operationConsumer, Runnable onSuccess) {
    shell.execute(ServiceInvocation.create("Loading allowed operations ...", () -> billingServices.getAllowedBillOperations(getItem().getId()).execute())
      .onSuccess(operations -> {
        onSuccess.run();

        // A null list adds nothing, while an empty list adds one disabled "No server operations"
        // entry.
        if (operations != null) {
          if (operations.isEmpty()) {
            MenuItem noOps = new MenuItem("No server operations");
            noOps.setDisable(true);
            getMenuItems().add(noOps);
          }
          else {
            operations.forEach(op -> {
              MenuItem menuItem = new MenuItem(formatEnumNameAsTitleCase(op));
              menuItem.setOnAction(evt -> shell.confirm("Are you sure you want to run the operation '" + op +"'?", () -> operationConsumer.accept(op)));
              getMenuItems().add(menuItem);
            });
          }
        }
      }));
  }

  /**
   * The service returns the updated bill, and setItem passes it to the item listener, which
   * redraws every label with the new state.
   */
  private void executeOperation(String operation) {
    shell.execute(ServiceInvocation.create("Executing bill operation ...", () -> billingServices.executeBillOperation(getItem().getId(), operation).execute())
      .onSuccess(this::setItem));
  }

  /**
   * Fetches the PDF body for the bill and opens it in a dialog; onFinally closes the busy
   * indicator whether the call succeeds or fails.
   */
  private void showBill() {
    Bill bill = getItem();

    DialogPane.Dialog<Void> busyIndicator = shell.showBusyIndicator();

    shell.execute(ServiceInvocation.create("Showing bill ...", () -> billingServices.getBillPdfUrl(bill.getId()).execute())
      .onSuccess(data -> {
        try {
          // Reading the body bytes can throw IOException, which is logged and opens no dialog.
          showPDFWithPdfViewer(bill, data.bytes());
        }
        catch (IOException e) {
          VIEW.error("error when accessing PDF file data", e);
        }
      })
      .onFinally(busyIndicator::cancel));
  }

  private void downloadBill() {
    Bill bill = getItem();

    DialogPane.Dialog<Void> busyIndicator = shell.showBusyIndicator();

    shell.execute(ServiceInvocation.create("Downloading bill ...", () -> billingServices.getBillPdfUrl(bill.getId()).execute())
      .onSuccess(data -> {
        try {
          List<FileChooser.ExtensionFilter> filters = Lists.newArrayList(new FileChooser.ExtensionFilter("PDF Files", "*.pdf"));

          // Offers a name such as Bill-42.pdf in the user's home folder; a null result means the
          // dialog was cancelled and nothing is written.
          File file = shell.showFileSaveDialog("Save Bill", new File(System.getProperty("user.home")), "Bill-" + bill.getId() + ".pdf", filters, filters.getFirst());

          if (file != null) {
            // REPLACE_EXISTING overwrites a file the user picked that already exists, instead of
            // failing.
            Files.copy(new ByteArrayInputStream(data.bytes()), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
          }
        }
        catch (IOException e) {
          VIEW.error("error when accessing PDF file data", e);
        }
      })
      .onFinally(busyIndicator::cancel));
  }

  private void downloadConsumptionDataCSV() {
    Bill bill = getItem();

    DialogPane.Dialog<Void> busyIndicator = shell.showBusyIndicator();

    shell.execute(ServiceInvocation.create("Downloading csv ...", () -> billingServices.getBillCsvUrl(bill.getId()).execute())
      .onSuccess(data -> {
        try {
          String dataString = data.string();

          // A blank body shows an error and never opens the save dialog.
          if (isBlank(dataString)) {
            shell.showError("Downloading CSV", "No data received.");
          }
          else {
            List<FileChooser.ExtensionFilter> filters = Lists.newArrayList(new FileChooser.ExtensionFilter("CSV Files", "*.csv"));

            File file = shell.showFileSaveDialog("Save consumption data", new File(System.getProperty("user.home")), "consumptiondata-" + bill.getId() + ".csv", filters, filters.getFirst());

            if (file != null) {
              // getBytes uses the platform's default charset to turn the CSV text back into bytes.
              Files.copy(new ByteArrayInputStream(dataString.getBytes()), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
          }
        }
        catch (IOException e) {
          VIEW.error("Error when accessing csv file data", e);
        }
      })
      .onFinally(busyIndicator::cancel));
  }

  /**
   * Adds a separator only when entries are already present, then the four fixed actions that each
   * work on the current item.
   */
  private void fillMenuWithStandardOptions() {
    if (!getMenuItems().isEmpty()) {
      getMenuItems().add(new SeparatorMenuItem());
    }
    MenuItem openBillItem = new MenuItem("Open Bill");
    openBillItem.setOnAction(evt -> showBill());
    openBillItem.setGraphic(new FontIcon(MDI_FILE_PDF));
    getMenuItems().add(openBillItem);

    MenuItem adhocPaymentItem = new MenuItem("Make a Payment");
    adhocPaymentItem.setOnAction(evt -> makeAdhocPayment(getItem()));
    adhocPaymentItem.setGraphic(new FontIcon(MDI_CREDIT_CARD));
    getMenuItems().add(adhocPaymentItem);

    MenuItem downloadItem = new MenuItem("Download PDF");
    downloadItem.setOnAction(evt -> downloadBill());
    downloadItem.setGraphic(new FontIcon(MDI_DOWNLOAD));
    getMenuItems().add(downloadItem);

    MenuItem downloadCSV = new MenuItem("Download CSV");
    downloadCSV.setOnAction(evt -> downloadConsumptionDataCSV());
    downloadCSV.setGraphic(new FontIcon(MDI_DOWNLOAD));
    getMenuItems().add(downloadCSV);
  }

  /**
   * Result of createStatusResult; by default it has empty text with the OK category.
   */
  private static class StatusResult {

    public StatusCategory statusCategory = StatusCategory.OK;
    public String text = "";
  }

  /**
   * A bill counts as unpaid while the amount paid is less than the total charges, and days is the
   * whole-day gap to the due date with its sign dropped. For example, charges of 5000 with nothing
   * paid and a due date three days ago give "Overdue by 3 days" with ERROR, and a due date 2.5
   * days ahead gives "Due in 2 days" with NEUTRAL.
   */
  private StatusResult createStatusResult(Bill bill) {
    double totalCharges = bill.getTotalCharges();
    double totalAmountPaid = bill.getTotalAmountPaid();
    StatusResult result = new StatusResult();

    boolean unpaid = totalAmountPaid < totalCharges;

    if (bill.getDueDate() != null) {
      boolean late = bill.getDueDate().isBefore(ZonedDateTime.now());
      long days = Math.abs(bill.getDueDate().until(ZonedDateTime.now(), ChronoUnit.DAYS));
      if (unpaid) {
        if (late) {
          result.text = "Overdue by " + days + " days";
          result.statusCategory = StatusCategory.ERROR;
        } else {
          result.text = "Due in " + days + " days";
          result.statusCategory = StatusCategory.NEUTRAL;
        }
      } else {
        if (bill.getSettledDate() != null) {
          result.text = "Paid on " + DateTimeFormatters.Date.SHORT_FORMATTER.format(bill.getSettledDate());
        } else {
          // Paid without a settled date gives empty text, which hides the status label.
          result.text = "";
        }
        result.statusCategory = StatusCategory.OK;
      }
    }

    else {
      // With no due date, an unpaid bill gets ERROR but empty text, so the label stays hidden even
      // though the error class is applied.
      if (unpaid) {
        result.text = "";
        result.statusCategory = StatusCategory.ERROR;
      } else {
        if (bill.getSettledDate() != null) {
          result.text = "Paid on " + DateTimeFormatters.Date.SHORT_FORMATTER.format(bill.getSettledDate());
        } else {
          result.text = "";
        }
        result.statusCategory = StatusCategory.OK;
      }
    }

    return result;
  }

  /**
   * Builds new column constraints on each call and clears the grid before adding the boxes again,
   * so each resize starts from an empty grid.
   */
  private void updateView() {
    ColumnConstraints col1 = new ColumnConstraints();
    ColumnConstraints col2 = new ColumnConstraints();
    ColumnConstraints col3 = new ColumnConstraints();
    col3.setHalignment(HPos.RIGHT);

    col1.setFillWidth(true);
    col2.setFillWidth(true);
    col3.setFillWidth(true);

    col1.setMinWidth(100);
    col1.setPrefWidth(100);
    col1.setMaxWidth(100);
    col2.setMinWidth(100);
    col2.setPrefWidth(100);
    col2.setMaxWidth(100);
    col3.setMinWidth(210);
    col3.setPrefWidth(210);
    col3.setMaxWidth(210);
    col3.setHgrow(Priority.ALWAYS);
    col3.setHalignment(HPos.RIGHT);

    GridPane gridPane = getGridPane();
    gridPane.getChildren().clear();

    if (getWidth() >= WIDTH_THRESHOLD) {
      gridPane.getColumnConstraints().setAll(col1, col2, col3);
      gridPane.add(startDateBox, 0, 0);
      gridPane.add(endDateBox, 1, 0);
      gridPane.add(totalBox, 2, 0);
    }
    else {
      // Narrow rows drop both date boxes and keep only the total.
      gridPane.getColumnConstraints().setAll(col3);
      gridPane.add(totalBox, 2, 0);
    }
  }

  /**
   * Writes the PDF bytes to a temporary file, loads it into a BillView and shows it in an
   * information dialog with the view's controls as extras. The payment action in the view goes to
   * makeAdhocPayment.
   */
  private void showPDFWithPdfViewer(Bill bill, byte[] data) {
    try {
      File file = File.createTempFile("bill", ".pdf");
      Files.write(file.toPath(), data);
      BillView billView = billViewProvider.get();
      billView.load(bill, file);

      billView.setOnAddHocPayment(this::makeAdhocPayment);

      // Adds the bill type to the title, for example "Bill #42 (Ad-Hoc)"; any other type leaves
      // just "Bill #42".
      String title = "Bill #" + bill.getId();
      BillType billType = bill.getBillType();
      if (Objects.equals(billType, BillType.AD_HOC)) {
        title += " (Ad-Hoc)";
      }
      else if (Objects.equals(billType, BillType.SCHEDULED)) {
        title += " (Scheduled)";
      }

      DialogPane.Dialog<ButtonType> dialog = new DialogPane.Dialog<>(shell.getDialogPane(), DialogPane.Type.INFORMATION);
      dialog.setContent(billView);
      dialog.setTitle(title);
      dialog.setExtras(billView.getControls());
      dialog.show();
    }
    catch (IOException e) {
      VIEW.error("error when showing PDF file", e);
    }
  }

  /**
   * Customer session whose model object gives the customer id and address id used by the payment
   * and mandate calls.
   */
  private final ObjectProperty<CustomerSession> session = new SimpleObjectProperty<>(this, "session");

  public CustomerSession getSession() {
    return session.get();
  }

  public ObjectProperty<CustomerSession> sessionProperty() {
    return session;
  }

  public void setSession(CustomerSession session) {
    this.session.set(session);
  }

  /**
   * Loads the session customer's payment mandates and opens the payment dialog for the given bill;
   * session is read inside the invocation, so it must not be null.
   */
  private void makeAdhocPayment(Bill bill) {
    CustomerSession session = getSession();

    shell.execute(ServiceInvocation.create("Loading payment mandates ...", () -> paymentServices.getPaymentMandatesByCustomerId(session.getModelObject().getId()).execute())
      .onSuccess(mandates -> showAdhocPaymentView(mandates, bill)));

  }

  /**
   * The amount is preset to the bill's total charges in their stored unit, and each add-mandate
   * button starts a form for a new empty mandate of its type. Pressing OK passes the selected
   * mandate and the entered amount to executePayment.
   */
  private void showAdhocPaymentView(PaymentMandates paymentMandates, Bill bill) {
    AdhocPaymentView adhocPaymentView = new AdhocPaymentView();
    adhocPaymentView.load(paymentMandates);
    adhocPaymentView.setAmount(bill.getTotalCharges());
    adhocPaymentView.setNotes("Ad hoc payment");

    AdhocPaymentView.PaymentMenuButton addMandateButton = adhocPaymentView.getAddMandateButton();
    addMandateButton.setOnAddCreditCard(() -> createMandate("Add Credit Card", adhocPaymentView, new CreditCardMandate()));
    addMandateButton.setOnAddDirectDebit(() -> createMandate("Add Direct Debit", adhocPaymentView, new DirectDebitMandate()));
    addMandateButton.setOnAddBitcoin(() -> createMandate("Add Bitcoin", adhocPaymentView, new BitcoinMandate()));
    addMandateButton.setOnAddPaypal(() -> createMandate("Add PayPal", adhocPaymentView, new PaypalMandate()));

    shell.showNode(DialogPane.Type.INPUT, "Add a Payment", adhocPaymentView).onClose(buttonType -> {
        if (buttonType.equals(ButtonType.OK)) {
          executePayment(adhocPaymentView.getPaymentMandate(), adhocPaymentView.getAmount(), bill);
        }
      }
    );
  }

  /**
   * Dispatches on the mandate's runtime type; a null or unlisted mandate fails every instanceof
   * test, so nothing happens.
   */
  private void executePayment(PaymentMandate mandate, Double amount, Bill bill) {
    if (mandate instanceof CreditCardMandate) {
      executePayment((CreditCardMandate) mandate, amount, bill);
    }
    else if (mandate instanceof DirectDebitMandate) {
      executePayment((DirectDebitMandate) mandate, amount, bill);
    }
    else if (mandate instanceof PaypalMandate) {
      executePayment((PaypalMandate) mandate, amount, bill);
    }
    else if (mandate instanceof BitcoinMandate) {
      executePayment((BitcoinMandate) mandate, amount, bill);
    }
  }

  /**
   * Copies the card details and customer id from the mandate and the contract id from the bill
   * into a one-off card payment, then shows the service's reply as a code block when it succeeds.
   */
  private void executePayment(CreditCardMandate mandate, Double amount, Bill bill) {
    AdhocCreditCardPayment payment = new AdhocCreditCardPayment();
    payment.setAmount(amount);
    payment.setBillingAddress(mandate.getBillingAddress());
    payment.setCardExpiry(mandate.getCardExpiry());
    payment.setSecurityCode(mandate.getSecurityCode());
    payment.setCardHolderName(mandate.getCardHolderName());
    payment.setCardNumber(mandate.getCardNumber());

    payment.setContractId(bill.getContractId());

    payment.setCustomerId(mandate.getCustomerId());

    shell.execute(ServiceInvocation.create("Processing credit card payment", () -> paymentServices.processAdhocCreditCardPayment(payment).execute())
      .onSuccess(message -> shell.showInformation("Payment", "The payment has been executed.\n\nResponse: " + codeBlock(message)))
    );
  }

  private void executePayment(PaypalMandate mandate, Double amount, Bill bill) {
    shell.showError("Error", "Not implemented, yet!");
  }

  private void executePayment(DirectDebitMandate mandate, Double amount, Bill bill) {
    shell.showError("Error", "Not implemented, yet!");
  }

  private void executePayment(BitcoinMandate mandate, Double amount, Bill bill) {
    shell.showError("Error", "Not implemented, yet!");
  }

  /**
   * The customer id is set on the mandate before the address is loaded. The form is then shown
   * with usage mode hidden, and when it completes it saves into the mandate and makes that mandate
   * the payment view's choice.
   */
  private void createMandate(String title, AdhocPaymentView adhocPaymentView, PaymentMandate mandate) {
    MandateFormView formView = createMandateFormView(mandate);
    mandate.setCustomerId(getSession().getModelObject().getId());

    shell.execute(ServiceInvocation.create("Loading customer address ...", () -> userServices.getAddress(getSession().getModelObject().getAddressId()).execute())
      .onSuccess(address -> {
        formView.setShowUsageMode(false);
        formView.setAddress(address);

        shell.showFormView(title, formView, result -> {
            formView.save(mandate);
            adhocPaymentView.setPaymentMandate(mandate);
          }
        );
    }));
  }

  /**
   * Resolves the form view matching the mandate type through the shell; any other type throws
   * UnsupportedOperationException, so only the four types created in showAdhocPaymentView can
   * pass.
   */
  private MandateFormView createMandateFormView(PaymentMandate mandate) {
    if (mandate instanceof CreditCardMandate) {
      return shell.getInstance(CreditCardMandateFormView.class);
    }
    else if (mandate instanceof DirectDebitMandate) {
      return shell.getInstance(DirectDebitMandateFormView.class);
    }
    else if (mandate instanceof PaypalMandate) {
      return shell.getInstance(PayPalMandateFormView.class);
    }
    else if (mandate instanceof BitcoinMandate) {
      return shell.getInstance(BitcoinMandateFormView.class);
    }

    throw new UnsupportedOperationException("mandate type " + mandate + " is not supported");

  }
}
