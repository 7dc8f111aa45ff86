/*
 * Shows one electricity meter as a card of labels and lets the user edit it in a dialog. Setting
 * the meter property refreshes every value label through updateLabels, while setting the number
 * rewrites only the heading. The injected utility decides for each meter whether the edit button
 * and the set-up notice appear. editMeter loads the current meter into an edit view shown in the
 * shell's dialog pane. On OK it saves into that same meter, redraws the labels and runs the
 * optional onSave callback.
 */
package uk.co.pelmedor.desktop.crmshell.view.meter;

import com.dlsc.gemsfx.DialogPane;

import jakarta.inject.Inject;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Region;

import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.util.ElectricityMeterUtil;

public class ElectricityMeterController implements Initializable {

    @FXML
    private Label setupRequiredLabel;

    @FXML
    private Button editMeterButton;

    @FXML
    private Label meterNameLabel;

    @FXML
    private Label mpanValueLabel;

    @FXML
    private Label pcValueLabel;

    @FXML
    private Label mtcValueLabel;

    @FXML
    private Label llfValueLabel;

    @FXML
    private Label meterTypeValueLabel;

    @FXML
    private Label greenDealValueLabel;

    @FXML
    private Label msnValueLabel;

    @FXML
    private Label typeValueLabel;

    @Inject
    private ElectricityMeterUtil electricityMeterUtil;

    @Inject
    private CrmShell shell;

    /**
     * Current meter; while it is null, updateLabels returns early and leaves the labels untouched.
     */
    private final ObjectProperty<ElectricityMeter> meter = new SimpleObjectProperty<>(this, "meter");

    private final IntegerProperty number = new SimpleIntegerProperty(this, "number");

    /**
     * Held only for callers to read or bind; nothing in this controller reads it.
     */
    private final BooleanProperty selected = new SimpleBooleanProperty(this, "selected");

    /**
     * Optional callback run after an OK save; it stays null until setOnSave is called and is then
     * skipped.
     */
    private Runnable onSave;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // updateLabels reads the property, which revalidates it, so the next set of a different
        // meter fires again; setting the same instance does not fire.
        meter.addListener((InvalidationListener) it -> updateLabels());

        // The heading is written only when the number changes, so it keeps its loaded text until
        // setNumber gives a new value.
        number.addListener(it -> updateMeterNameLabel());

        // Keeps these labels from shrinking below their preferred width, so values are not cut off
        // when the card is narrow.
        mtcValueLabel.setMinWidth(Region.USE_PREF_SIZE);
        greenDealValueLabel.setMinWidth(Region.USE_PREF_SIZE);
        msnValueLabel.setMinWidth(Region.USE_PREF_SIZE);
        typeValueLabel.setMinWidth(Region.USE_PREF_SIZE);
        llfValueLabel.setMinWidth(Region.USE_PREF_SIZE);
        pcValueLabel.setMinWidth(Region.USE_PREF_SIZE);
        mpanValueLabel.setMinWidth(Region.USE_PREF_SIZE);

        // Fills the labels once at start for any meter already held when the listener is added.
        updateLabels();
    }

    public BooleanProperty selectedProperty() {
        return selected;
    }

    public void setSelected(boolean b) {
        this.selected.set(b);
    }

    public boolean isSelected() {
        return this.selected.get();
    }

    public void setMeter(ElectricityMeter meter) {
        this.meter.set(meter);
    }

    public ObjectProperty<ElectricityMeter> meterProperty() {
        return meter;
    }

    public void setNumber(int number) {
        this.number.set(number);
    }

    private void updateMeterNameLabel() {
        // MessageFormat formats the number with the default locale, so 3 gives "Electricity, Meter
        // 3" and 1200 gives "Electricity, Meter 1,200" in an English locale.
        meterNameLabel.setText(MessageFormat.format("Electricity, Meter {0}", number.get()));
    }

    private void updateLabels() {
        ElectricityMeter meter = this.meter.get();
        if (meter == null) {
            return;
        }

        // The same flag drives both the button and the set-up notice, so they appear and disappear
        // together.
        boolean showEditButton = electricityMeterUtil.isShowingEditButton(meter);

        editMeterButton.setVisible(showEditButton);
        // Unmanaged nodes take no layout space, so a hidden button leaves no gap.
        editMeterButton.setManaged(showEditButton);
        setupRequiredLabel.setVisible(showEditButton);
        setupRequiredLabel.setManaged(showEditButton);

        mpanValueLabel.setText(meter.getMprn());
        pcValueLabel.setText(meter.getProfileClass());
        mtcValueLabel.setText(meter.getMeterTimeSwitchClass());
        llfValueLabel.setText(meter.getLineLossfactor());
        // A meter with no type shows "Unknown" in both text and tooltip instead of calling name()
        // on null.
        if (meter.getMeterType() != null) {
            meterTypeValueLabel.setText(meter.getMeterType().name());
            meterTypeValueLabel.setTooltip(new Tooltip(meter.getMeterType().getDescription()));
        } else {
            meterTypeValueLabel.setText("Unknown");
            meterTypeValueLabel.setTooltip(new Tooltip("Unknown"));
        }

        meterTypeValueLabel.setMinWidth(Region.USE_PREF_SIZE);
        greenDealValueLabel.setText(meter.getGreendealStatus());
        msnValueLabel.setText(meter.getMeterSerialNumber());
        typeValueLabel.setText(meter.getMpanDesignation());
    }

    @FXML
    private void editMeter() {
        EditElectricityMeterView view = shell.getInstance(EditElectricityMeterView.class);
        // The edit view gets the current meter before it is shown, so its fields start from the
        // stored values.
        view.getController().load(meter.get());

        ScrollPane scrollPane = new ScrollPane(view.getView());
        // Makes the form match the viewport width, so long forms only scroll vertically.
        scrollPane.setFitToWidth(true);

        var dialog = new DialogPane.Dialog(shell.getDialogPane(), DialogPane.Type.INPUT);
        dialog.setTitle("Edit Meter " + meter.get().getMprn());
        dialog.setContent(scrollPane);
        dialog.setSameWidthButtons(true);
        dialog.onClose(buttonType -> {
            // Any button other than OK closes the dialog without saving.
            if (buttonType.equals(ButtonType.OK)) {
                view.getController().save(meter.get());
                // save is given the same meter instance, so the property value does not change and
                // no listener fires; the labels are refreshed directly.
                updateLabels();
                if (onSave != null) {
                    onSave.run();
                }
            }
        });
        dialog.show();
    }

    public void setOnSave(Runnable onSave) {
        this.onSave = onSave;
    }
}
