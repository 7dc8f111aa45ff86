/*
 * Fills the carbon intensity summary card from a CarbonSummary. The figures across the top compare
 * the current value with yesterday's. A grid of four day columns shows the average, max and min
 * for today, yesterday, the day before yesterday and tomorrow. The title is bound to the region
 * short name property once, in initialize. After that, each setSummaryData call overwrites every
 * label. The FXML fields must be injected before either method runs.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.carbon;

import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;

import uk.co.pelmedor.desktop.crmshell.Trend;
import uk.co.pelmedor.desktop.crmshell.UpdateNotificationView;
import uk.co.pelmedor.desktop.ui.module.marketdata.TrendLabel;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.CarbonStatistics;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.CarbonSummary;
import uk.co.pelmedor.desktop.ui.module.marketdata.util.NumberUtil;

public class CarbonSummaryController implements Initializable {

    /**
     * Renders the local time on a 12-hour clock with an AM/PM marker, so 14:05 becomes "02:05 PM".
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("hh:mm a");

    @FXML
    public Label summaryTitleLabel;
    // Top figure
    @FXML
    private TrendLabel thanLabel;
    @FXML
    private TrendLabel yesterdayLabel;
    @FXML
    private TrendLabel currentLabel;
    @FXML
    private TrendLabel gapLabel;
    @FXML
    private UpdateNotificationView summaryUpdateNotifyNode;
    // Day 1 ~ 4
    @FXML
    private Label d1Label; // Day
    @FXML
    private Label m1Label; // Month Name

    @FXML
    private Label d1Max;

    @FXML
    private Label d1Min;

    @FXML
    private Label d1Avg;


    @FXML
    private Label d2Label; // Day
    @FXML
    private Label m2Label; // Month Name

    @FXML
    private Label d2Avg;

    @FXML
    private Label d2Max;

    @FXML
    private Label d2Min;


    @FXML
    private Label d3Label; // Day
    @FXML
    private Label m3Label; // Month Name
    @FXML
    private Label d3Avg;

    @FXML
    private Label d3Max;

    @FXML
    private Label d3Min;


    @FXML
    private Label d4Label; // Day
    @FXML
    private Label m4Label; // Month Name
    @FXML
    private Label d4Avg;

    @FXML
    private Label d4Max;

    @FXML
    private Label d4Min;

    /**
     * The regionShortName field initializer has already run by the time FXML calls this, so the
     * binding has a live property to follow. Later setRegionShortName calls update the title
     * without any further call.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Bind title
        summaryTitleLabel.textProperty().bind(Bindings.format("Summary for %s", regionShortNameProperty()));
    }

    /**
     * The summary and all four of its CarbonStatistics must be non-null, or this throws a
     * NullPointerException. Fields are written top figure first, then grid columns d1 to d4.
     */
    public void setSummaryData(CarbonSummary summaryData) {
        // The update time shown is the summary's own local time, not the moment this method runs.
        summaryUpdateNotifyNode.setText(summaryData.getLocalTime().format(DATE_TIME_FORMATTER));
        // current => today
        double gap = summaryData.getCurrentValue() - summaryData.getYesterdayValue();
        // Update top figure data
        currentLabel.setText(roundToStr(summaryData.getCurrentValue()));
        String gapStr = roundToStr(gap);
        // Only positive gaps get a "+" prefix. Zero and negative gaps show exactly what roundToStr
        // returns. Example: current 212.4, yesterday 200.1 gives a gap of 12.3, shown as "+12.3".
        gapLabel.setText(gap > 0 ? "+" + gapStr : gapStr);
        // The trend is taken from the unrounded gap, not the rounded text. So a gap of 0.01 is UP
        // even if its text rounds to zero.
        Trend trend = gap > 0 ? Trend.UP : (gap < 0 ? Trend.DOWN : Trend.STABLE);
        // All four top labels share one trend so they change state together.
        currentLabel.setTrend(trend);
        gapLabel.setTrend(trend);
        thanLabel.setTrend(trend);
        yesterdayLabel.setTrend(trend);
        // Update Grid data
        // d1
        CarbonStatistics today = summaryData.getToday();
        LocalDate todayLocalDate = today.getLocalDate();
        // The day of the month is printed without zero padding, so the 5th shows as "5".
        d1Label.setText(String.valueOf(todayLocalDate.getDayOfMonth()));
        // Locale.ROOT keeps the short month name independent of the user's default locale.
        m1Label.setText(todayLocalDate.getMonth().getDisplayName(TextStyle.SHORT, Locale.ROOT));
        d1Avg.setText(roundToStr(today.getAverage()));
        d1Max.setText(roundToStr(today.getMax()));
        d1Min.setText(roundToStr(today.getMin()));
        // d2
        CarbonStatistics yesterday = summaryData.getYesterday();
        LocalDate yesterdayLocalDate = yesterday.getLocalDate();
        d2Label.setText(String.valueOf(yesterdayLocalDate.getDayOfMonth()));
        m2Label.setText(yesterdayLocalDate.getMonth().getDisplayName(TextStyle.SHORT, Locale.ROOT));
        d2Avg.setText(roundToStr(yesterday.getAverage()));
        d2Max.setText(roundToStr(yesterday.getMax()));
        d2Min.setText(roundToStr(yesterday.getMin()));
        // d3
        CarbonStatistics beforeYesterday = summaryData.getBeforeYesterday();
        LocalDate beforeYesterdayLocalDate = beforeYesterday.getLocalDate();
        d3Label.setText(String.valueOf(beforeYesterdayLocalDate.getDayOfMonth()));
        m3Label.setText(beforeYesterdayLocalDate.getMonth().getDisplayName(TextStyle.SHORT, Locale.ROOT));
        d3Avg.setText(roundToStr(beforeYesterday.getAverage()));
        d3Max.setText(roundToStr(beforeYesterday.getMax()));
        d3Min.setText(roundToStr(beforeYesterday.getMin()));
        // d4
        CarbonStatistics tomorrow = summaryData.getTomorrow();
        // The fourth column holds tomorrow, so the grid reads today, yesterday, before yesterday,
        // tomorrow rather than in date order.
        LocalDate tomorrowLocalDate = tomorrow.getLocalDate();
        d4Label.setText(String.valueOf(tomorrowLocalDate.getDayOfMonth()));
        m4Label.setText(tomorrowLocalDate.getMonth().getDisplayName(TextStyle.SHORT, Locale.ROOT));
        d4Avg.setText(roundToStr(tomorrow.getAverage()));
        d4Max.setText(roundToStr(tomorrow.getMax()));
        d4Min.setText(roundToStr(tomorrow.getMin()));
    }

    // Region short name Property
    private final StringProperty regionShortName = new SimpleStringProperty(this, "regionShortName");

    public String getRegionShortName() {
        return regionShortName.get();
    }

    public StringProperty regionShortNameProperty() {
        return regionShortName;
    }

    public void setRegionShortName(String regionShortName) {
        this.regionShortName.set(regionShortName);
    }

    /**
     * Every figure on the card passes through here, so all of them use the same precision argument
     * of 1.
     */
    private String roundToStr(double number) {
        return NumberUtil.roundToStr(number, 1);
    }

}
