/*
 * Shows an electricity meter's identifiers as a two-row grid of labels beside an optional meter
 * image and a fixed "S" letter. The constructor builds the node tree once and installs the result
 * as the skin's only child. The image comes from a binding on the view's meter property. The label
 * texts are pushed by updateView, which runs once at the end of the constructor and again on every
 * meter change. The view's showMeterImage property drives both the visibility and the managed
 * state of the image wrapper, so hiding the image also gives back its layout space.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.desktop.crmshell.util.ElectricityMeterUtil;
import uk.co.pelmedor.desktop.crmshell.view.MeterInfoView;

public class MeterInfoViewSkin extends SkinBase<MeterInfoView> {

    private final Label profileTypeLabel;
    private final Label meterTimeSwitchCodeLabel;
    private final Label lineLossLabel;
    private final Label distributorIdLabel;
    private final Label uniqueIdLabel;
    private final Label checkDigitLabel;
    /**
     * Used only to decide which of the two meter images to load, based on the meter's type.
     */
    private final ElectricityMeterUtil electricityMeterUtil = new ElectricityMeterUtil();

    public MeterInfoViewSkin(final MeterInfoView view) {
        super(view);

        ImageView meterImageView = new ImageView();
        meterImageView.setFitHeight(48.0);
        meterImageView.setFitWidth(48.0);
        meterImageView.setPreserveRatio(true);
        // Recomputed on every meter change. A null meter clears the image, a SMETS2 meter type
        // loads smart-meter.png, and any other type loads traditional-meter.png. Both images
        // resolve relative to MeterInfoView's package, and each recomputation creates a new Image.
        meterImageView.imageProperty().bind(Bindings.createObjectBinding(() -> {
            ElectricityMeter meter = view.getMeter();
            if (meter == null) {
                return null;
            } else {
                if (electricityMeterUtil.isSMETS2(meter.getMeterType())) {
                    return new Image(MeterInfoView.class.getResourceAsStream("smart-meter.png"));
                } else {
                    return new Image(MeterInfoView.class.getResourceAsStream("traditional-meter.png"));
                }
            }
        }, view.meterProperty()));

        Label letterLabel = new Label("S");
        // These placeholder texts are replaced by the updateView call at the end of the
        // constructor, because every branch of updateView sets all six labels.
        profileTypeLabel = new Label("XX");
        meterTimeSwitchCodeLabel = new Label("XXX");
        lineLossLabel = new Label("XXX");

        // Upper labels
        profileTypeLabel.setPrefWidth(108.0);
        // Each pref width only sets a starting column width; the unbounded max width is what lets
        // the ALWAYS horizontal grow stretch the label past it.
        profileTypeLabel.setMaxWidth(Double.MAX_VALUE);
        meterTimeSwitchCodeLabel.setPrefWidth(150.0);
        meterTimeSwitchCodeLabel.setMaxWidth(Double.MAX_VALUE);
        lineLossLabel.setPrefWidth(110.0);
        lineLossLabel.setMaxWidth(Double.MAX_VALUE);
        // The unbounded max height lets each label stretch to the full row height, so the row
        // fills vertically.
        profileTypeLabel.setMaxHeight(Double.MAX_VALUE);
        meterTimeSwitchCodeLabel.setMaxHeight(Double.MAX_VALUE);
        lineLossLabel.setMaxHeight(Double.MAX_VALUE);

        distributorIdLabel = new Label("XX");
        uniqueIdLabel = new Label("XXXXXXXX");
        checkDigitLabel = new Label("XXX");

        // Lower labels
        distributorIdLabel.setPrefWidth(90.0);
        // The lower row's pref widths total 370 against the upper row's 368, so both rows start at
        // almost the same width before growing.
        distributorIdLabel.setMaxWidth(Double.MAX_VALUE);
        uniqueIdLabel.setPrefWidth(190.0);
        uniqueIdLabel.setMaxWidth(Double.MAX_VALUE);
        checkDigitLabel.setPrefWidth(90.0);
        checkDigitLabel.setMaxWidth(Double.MAX_VALUE);
        distributorIdLabel.setMaxHeight(Double.MAX_VALUE);
        uniqueIdLabel.setMaxHeight(Double.MAX_VALUE);
        checkDigitLabel.setMaxHeight(Double.MAX_VALUE);

        // Lets the single letter fill whatever height the two rows give the letter box.
        letterLabel.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);

        // Add styles
        letterLabel.getStyleClass().add("letter-label");

        // Column sizing
        HBox.setHgrow(profileTypeLabel, Priority.ALWAYS);
        HBox.setHgrow(meterTimeSwitchCodeLabel, Priority.ALWAYS);
        HBox.setHgrow(lineLossLabel, Priority.ALWAYS);
        HBox.setHgrow(distributorIdLabel, Priority.ALWAYS);
        HBox.setHgrow(uniqueIdLabel, Priority.ALWAYS);
        HBox.setHgrow(checkDigitLabel, Priority.ALWAYS);

        // Upper and lower boxes
        HBox upperBox = new HBox(profileTypeLabel, meterTimeSwitchCodeLabel, lineLossLabel);
        HBox lowerBox = new HBox(distributorIdLabel, uniqueIdLabel, checkDigitLabel);
        upperBox.setFillHeight(true);

        VBox innerBox = new VBox(upperBox, lowerBox);

        // Row sizing
        VBox.setVgrow(upperBox, Priority.ALWAYS);
        VBox.setVgrow(lowerBox, Priority.ALWAYS);

        // Meter image
        StackPane imageWrapper = new StackPane(meterImageView);
        imageWrapper.getStyleClass().add("image-wrapper");
        imageWrapper.visibleProperty().bind(view.showMeterImageProperty());
        // Binding managed as well as visible makes a hidden image wrapper take no space, so the
        // letter sits flush against the left edge.
        imageWrapper.managedProperty().bind(view.showMeterImageProperty());

        HBox letterBox = new HBox(imageWrapper, letterLabel);
        letterBox.getStyleClass().add("letter-box");
        // Leaves a one-pixel gap on the right, between the letter box and the label grid.
        BorderPane.setMargin(letterBox, new Insets(0.0, 1.0, 0.0, 0.0));

        // Set the border pane content
        BorderPane content = new BorderPane();

        content.setLeft(letterBox);
        content.setCenter(innerBox);

        HBox.setHgrow(innerBox, Priority.ALWAYS);

        innerBox.getStyleClass().add("inner-box");
        upperBox.getStyleClass().add("upper-box");
        lowerBox.getStyleClass().add("lower-box");
        content.getStyleClass().add("box-container");

        getChildren().add(content);

        // This is an invalidation listener, but updateView reads the current meter itself, so it
        // needs no old or new value.
        view.meterProperty().addListener(it -> updateView());
        updateView();
    }

    /**
     * Fills the six labels from the current meter. Blank fields show as empty text. The MPRN is
     * split only when it is exactly 13 characters long. For example, "1234567890123" gives "12",
     * "3456 7890" and "123": the last 3 characters come from substring(10). Any other length, or a
     * blank MPRN, clears the three lower labels. A null meter shows "---" in all six labels.
     */
    private void updateView() {
        ElectricityMeter meter = getSkinnable().getMeter();
        if (meter != null) {
            profileTypeLabel.setText(StringUtils.isNotBlank(meter.getProfileClass()) ? meter.getProfileClass() : "");
            meterTimeSwitchCodeLabel.setText(StringUtils.isNotBlank(meter.getMeterTimeSwitchClass()) ? meter.getMeterTimeSwitchClass() : "");
            lineLossLabel.setText(StringUtils.isNotBlank(meter.getLineLossfactor()) ? meter.getLineLossfactor() : "");
            if (StringUtils.isNotBlank(meter.getMprn()) && meter.getMprn().length() == 13) {
                distributorIdLabel.setText(meter.getMprn().substring(0, 2));
                uniqueIdLabel.setText(meter.getMprn().substring(2, 6) + " " + meter.getMprn().substring(6, 10));
                checkDigitLabel.setText(meter.getMprn().substring(meter.getMprn().length() - 3));
            } else {
                distributorIdLabel.setText("");
                uniqueIdLabel.setText("");
                checkDigitLabel.setText("");
            }
        } else {
            profileTypeLabel.setText("---");
            meterTimeSwitchCodeLabel.setText("---");
            lineLossLabel.setText("---");
            distributorIdLabel.setText("---");
            uniqueIdLabel.setText("---");
            checkDigitLabel.setText("---");
        }
    }
}
