/*
 * Launch pad tile for GB carbon intensity. Each load asks the shell's CarbonIntensityServices for
 * today's slots in region GB and keeps those that have started and carry a forecast. It publishes
 * the last of them as a PricesInfo whose trend compares it with the slot before. Bindings set up
 * in the constructor turn that data into the number and the trend label.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.launchpad.tiles;

import com.dlsc.retrofitfx.ServiceInvocation;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.scene.layout.HBox;

import uk.co.pelmedor.crm.market.data.hub.service.client.CarbonIntensityServices;
import uk.co.pelmedor.crm.market.data.model.nationalgrid.CarbonIntensityResponse;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.Trend;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.ui.module.marketdata.TrendLabel;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.PricesInfo;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.TrendData;

/**
 * Tile showing the forecast carbon intensity of Great Britain for the slot running now, with its
 * trend against the slot before.
 */
public class CarbonIntensityTileView extends DataTileView<PricesInfo> {

    public CarbonIntensityTileView() {
        getStyleClass().add("carbon-intensity-tile-view");
        setTitle("Carbon Intensity (GB)");

        DecimalUnitView decimalUnitView = new DecimalUnitView();
        decimalUnitView.setUnit("gCO2/kWh");
        decimalUnitView.setDecimalPlace(0);

        TrendLabel trendLabel = new TrendLabel();
        trendLabel.getStyleClass().add("trend-label");
        trendLabel.setPadding(new Insets(25, 5, 0, 5));

        HBox hBox = new HBox(decimalUnitView);
        hBox.setPadding(new Insets(25, 10, 0, 10));
        setCenter(hBox);
        setRight(trendLabel);

        // Null data shows 0 rather than failing, and the binding recomputes on every setData.
        decimalUnitView.valueProperty().bind(
                Bindings.createDoubleBinding(() -> getData() == null ? 0 : getData().getPrice().getData(), dataProperty())
        );
        // The label is hidden while there is no data, so the STABLE fallback below is never seen.
        trendLabel.visibleProperty().bind(dataProperty().isNotNull());
        trendLabel.trendProperty().bind(
                Bindings.createObjectBinding(() -> getData() == null ? Trend.STABLE : getData().getPrice().getTrend(), dataProperty())
        );
    }

    @Override
    public void loadDataAndUpdateView() {
        // The shell comes from setShell; until it is set, a load is skipped and the data stays as
        // it was.
        CrmShell shell = getShell();
        if (shell == null) {
            return;
        }
        CarbonIntensityServices services = shell.getInstance(CarbonIntensityServices.class);
        // Today's London date is passed as both the start and the end, so a single day is
        // requested.
        LocalDate today = TimeUtils.LondonTime.currentLocalDate();
        shell.execute(ServiceInvocation.create("Loading today's carbon intensity ...",
                        () -> services.getCarbonIntensitiesForRegionForPeriod("GB", today, today).execute())
                .onSuccess(responses -> {
                    // Slots that have started, in the order given; the last one is running now.
                    OffsetDateTime now = OffsetDateTime.now();
                    // A slot starting exactly now counts as started because isAfter is false for
                    // it. Slots without a forecast are dropped, which makes the unboxing below
                    // safe. The list keeps the service's order.
                    List<CarbonIntensityResponse> started = responses.stream()
                            .filter(response -> !response.getFromDateTime().isAfter(now)
                                    && response.getCarbonIntensity().forecast() != null)
                            .toList();
                    // With nothing started, for example an empty reply or only future slots, the
                    // data is cleared: the value shows 0, the trend is hidden and the update text
                    // goes blank.
                    if (started.isEmpty()) {
                        setData(null);
                        return;
                    }
                    double current = started.getLast().getCarbonIntensity().forecast();
                    // With forecasts 180 then 195, previous is 180 and current is 195. A single
                    // started slot uses current for both.
                    double previous = started.size() > 1 ? started.get(started.size() - 2).getCarbonIntensity().forecast() : current;
                    PricesInfo info = new PricesInfo();
                    info.setPrice(new TrendData<>(Trend.of(previous, current), current));
                    setData(info);
                }));
    }
}
