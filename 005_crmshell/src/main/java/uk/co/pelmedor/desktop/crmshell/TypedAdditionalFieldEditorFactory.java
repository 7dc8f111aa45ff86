/*
 * Builds a JavaFX editor for each kind of typed additional field and ties it to one StringProperty
 * that holds the value as text. create picks a builder by type. Each builder parses the property's
 * current text into the control, then keeps the property in step through a listener or a
 * bidirectional binding, writing back "true"/"false", "yyyy-MM-dd HH:mm" timestamps, number
 * strings or an agent id. Most builders also write to the property while they build, so creating
 * an editor can change the stored value before any user input. The agent editor loads its choices
 * through the shell and stays disabled until that call ends.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.gemsfx.TimePicker;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Optional;
import java.util.function.BiConsumer;

import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import uk.co.pelmedor.crm.market.model.MarketRole;
import uk.co.pelmedor.crm.user.management.service.client.IndustryAgentServices;
import uk.co.pelmedor.desktop.crmshell.fields.CurrencyNumberTextField;
import uk.co.pelmedor.desktop.crmshell.fields.DoubleNumberTextField;
import uk.co.pelmedor.desktop.crmshell.fields.LongNumberTextField;
import uk.co.pelmedor.desktop.crmshell.fields.PercentageNumberTextField;
import uk.co.pelmedor.desktop.crmshell.model.TypedAdditionalField;
import uk.co.pelmedor.desktop.crmshell.search.IndustryAgentSearchField;

public class TypedAdditionalFieldEditorFactory {

  /**
   * Used both to parse stored date-times and to write new ones; the pattern stops at minutes, so
   * seconds from a picked time are dropped from the stored text.
   */
  private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

  private final CrmShell shell;
  private final IndustryAgentServices industryAgentServices;

  @Inject public TypedAdditionalFieldEditorFactory(CrmShell shell, IndustryAgentServices industryAgentServices) {
    this.shell = shell;
    this.industryAgentServices = industryAgentServices;
  }

  /**
   * The property is both the source of the starting value and where edits are written. A null
   * type, or any constant not listed here, matches no branch and ends in the exception.
   */
  public Node create(TypedAdditionalField.Type type, StringProperty initialValue) {
    if (type == TypedAdditionalField.Type.BOOLEAN) {
      return createBooleanEditor(initialValue);
    } else if (type == TypedAdditionalField.Type.TEXT) {
      return createTextEditor(initialValue);
    } else if (type == TypedAdditionalField.Type.DATE) {
      return createDateEditor(initialValue);
    } else if (type == TypedAdditionalField.Type.DATETIME) {
      return createDateTimeEditor(initialValue);
    } else if (type == TypedAdditionalField.Type.DECIMAL) {
      return createDecimalEditor(initialValue);
    } else if (type == TypedAdditionalField.Type.INTEGER) {
      return createIntegerEditor(initialValue);
    } else if (type == TypedAdditionalField.Type.CURRENCY) {
      return createCurrencyEditor(initialValue);
    } else if (type == TypedAdditionalField.Type.VAT_PERCENTAGE) {
      return createPercentageEditor(initialValue);
    } else if (type == TypedAdditionalField.Type.AGENT) {
      return createAgentEditor(initialValue);
    }
    throw new UnsupportedOperationException("Unsupported type: " + type);
  }

  private Node createTextEditor(StringProperty initialValue) {
    TextField editor = new TextField();
    editor.textProperty().bindBidirectional(initialValue);

    // The binding is bidirectional, so setting the text to "" also stores "" in the property in
    // place of null; the input view's required check rejects only null, so an empty text value
    // passes it.
    if (StringUtils.isEmpty(initialValue.get())) {
      editor.setText("");
    }

    return editor;
  }

  private Node createBooleanEditor(StringProperty initialValue) {
    ToggleButton yesButton = new ToggleButton("YES");
    ToggleButton noButton = new ToggleButton("NO");
    yesButton.getStyleClass().add("yes-button");
    noButton.getStyleClass().add("no-button");

    ToggleGroup toggleGroup = new ToggleGroup();
    toggleGroup.getToggles().setAll(yesButton, noButton);
    // The listener is added before the initial selection so that selection is written back at
    // once. Only the exact text "true" selects YES; null, "TRUE" or any other text selects NO and
    // is stored as "false". A null selection is also stored as "false".
    toggleGroup.selectedToggleProperty().addListener((obs, oldV, newV) -> initialValue.set(newV == yesButton ? "true" : "false"));
    toggleGroup.selectToggle("true".equals(initialValue.get()) ? yesButton : noButton);

    HBox hBox = new HBox(yesButton, noButton);
    hBox.getStyleClass().add("yes-no-button-box");

    return hBox;
  }

  private Node createDateEditor(StringProperty initialValue) {
    CrmCalendarPicker datePicker = new CrmCalendarPicker();
    datePicker.setMaxWidth(Double.MAX_VALUE);

    LocalDate localDate = null;

    try {
      // Any exception from the picker's converter, for example on unparsable text, leaves
      // localDate null.
      localDate = datePicker.getConverter().fromString(initialValue.get());
    } catch (Exception ex) {
      // ignore invalid input
    }

    datePicker.valueProperty().addListener((obs, oldV, newV) -> {
      initialValue.set(datePicker.getConverter().toString(newV));
    });
    // The listener is already attached, so this value is written back through the converter; a
    // missing or unreadable date is replaced by today's date and stored.
    datePicker.setValue(Optional.ofNullable(localDate).orElse(LocalDate.now()));

    return datePicker;
  }

  private Node createDateTimeEditor(StringProperty initialValue) {
    CrmCalendarPicker datePicker = new CrmCalendarPicker();
    TimePicker timePicker = new TimePicker();
    timePicker.setMaxWidth(Double.MAX_VALUE);

    HBox box = new HBox(10, datePicker, timePicker);
    HBox.setHgrow(datePicker, Priority.NEVER);
    HBox.setHgrow(timePicker, Priority.ALWAYS);

    LocalDateTime dateTime = null;

    // Blank text and text that does not match the pattern both leave dateTime null.
    if (!StringUtils.isBlank(initialValue.get())) {
      try {
         dateTime = LocalDateTime.parse(initialValue.get(), DATE_TIME_FORMATTER);
      } catch (Exception ex) {
        // ignore invalid date formats
      }
    }

    BiConsumer<LocalDate, LocalTime> listener = (date, time) -> {
      // Both parts are needed; if either is missing the property is set to null, which the input
      // view reports as a missing value.
      if (date == null || time == null) {
        initialValue.set(null);
        return;
      }
      LocalDateTime newValue = date.atTime(time);
      initialValue.set(DATE_TIME_FORMATTER.format(newValue));
    };

    datePicker.valueProperty().addListener((obs, oldV, newV) -> listener.accept(newV, timePicker.getTime()));
    timePicker.timeProperty().addListener((obs, oldV, newV) -> listener.accept(datePicker.getValue(), newV));

    // The time is set before the date. If the date picker is still empty at this point, the time
    // listener stores null, and the next line then stores the combined text. With no usable stored
    // value, the current date and time are used.
    timePicker.setValue(Optional.ofNullable(dateTime).map(LocalTime::from).orElse(LocalTime.now()));
    datePicker.setValue(Optional.ofNullable(dateTime).map(LocalDateTime::toLocalDate).orElse(LocalDate.now()));

    return box;
  }

  private Node createDecimalEditor(StringProperty initialValue) {
    DoubleNumberTextField field = new DoubleNumberTextField();

    field.setValue(NumberUtils.toDouble(initialValue.get()));

    field.valueProperty().addListener((obs, oldV, newV) -> initialValue.set(newV == null ? null : newV.toString()));

    // Writes the field's own value back, so the property holds that rendering rather than the raw
    // input text.
    initialValue.set(String.valueOf(field.getValue()));

    return field;
  }

  private Node createIntegerEditor(StringProperty initialValue) {
    LongNumberTextField field = new LongNumberTextField();

    // toLong returns 0 for null or for text that is not a whole number, such as "1.5".
    field.setValue(NumberUtils.toLong(initialValue.get()));

    field.valueProperty().addListener((obs, oldV, newV) -> initialValue.set(newV == null ? null : newV.toString()));

    // As in the decimal editor, the property is replaced by the text of the field's value.
    initialValue.set(String.valueOf(field.getValue()));

    return field;
  }

  private Node createCurrencyEditor(StringProperty initialValue) {
    CurrencyNumberTextField field = new CurrencyNumberTextField();

    field.setValue(NumberUtils.toDouble(initialValue.get()));

    field.valueProperty().addListener((obs, oldV, newV) -> initialValue.set(newV == null ? null : newV.toString()));

    initialValue.set(String.valueOf(field.getValue()));

    return field;
  }

  private Node createPercentageEditor(StringProperty initialValue) {
    PercentageNumberTextField field = new PercentageNumberTextField();
    // Shows the percentage with two digits after the point.
    field.setFractionDigits(2);

    field.setValue(NumberUtils.toDouble(initialValue.get()));

    field.valueProperty().addListener((obs, oldV, newV) -> initialValue.set(newV == null ? null : newV.toString()));

    // A missing or unreadable starting value ends up stored as the text of the zero it was parsed
    // into.
    initialValue.set(String.valueOf(field.getValue()));

    return field;
  }

  private Node createAgentEditor(StringProperty initialValue) {
    IndustryAgentSearchField editor = new IndustryAgentSearchField();
    // Limits the search to PSR_AGENT references and blocks input until the agent list has loaded.
    editor.setMarketRole(MarketRole.PSR_AGENT);
    editor.setDisable(true);

    String initialAgentId = initialValue.get();
    // The property is cleared until the agents load, so the field counts as empty while the editor
    // is disabled; the old id is kept in initialAgentId for reselection.
    initialValue.set(null);

    // Runs the agent lookup through the shell with a progress message. onSuccess fills the list
    // and tries to reselect the old id. onFinally re-enables the editor, whether or not the call
    // succeeded.
    shell.execute(ServiceInvocation.create(
        "Loading industry agents ...",
        () -> industryAgentServices.getAllAgentReferences().execute())
      .onSuccess(agents -> {
        if (agents != null) {
          editor.setIndustryAgents(FXCollections.observableArrayList(agents));

          if (initialAgentId != null) {
            // If no loaded agent has the old id, the selection is set to null and the value stays
            // empty.
            editor.setSelectedItem(agents.stream()
              .filter(reference -> reference.getId().equals(initialAgentId))
              .findFirst()
              .orElse(null));
          }
        } else {
          // A null result leaves the list empty; the value stays null and the required check
          // reports it.
          shell.showWarning("Industry Agents Lookup", "No industry agents were found.");
        }
      })
      .onFinally(() -> editor.setDisable(false)));

    // Reselection in onSuccess reaches the property only through this listener, so it must be
    // attached before that callback runs.
    editor.selectedItemProperty().addListener((obs, oldV, newV) -> initialValue.set(newV == null ? null : newV.getId()));

    return editor;
  }
}
