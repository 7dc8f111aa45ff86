/*
 * Price tile in £/MWh that loads the day's system buy and sell prices through the shell's service
 * and shows the latest system buy price, with a trend measured against the price before it. If
 * today's list has fewer than two entries, a second request fetches yesterday's list to supply the
 * comparison point. Both requests go through shell.execute, and the tile is updated only inside
 * their success callbacks. Without a shell nothing is loaded and the tile keeps its current data.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.launchpad.tiles;

import com.dlsc.retrofitfx.ServiceInvocation;

import java.time.LocalDate;
import java.util.List;

import uk.co.pelmedor.crm.market.data.hub.service.client.ElexonSystemBuyAndSellPricesServices;
import uk.co.pelmedor.crm.market.data.model.elexon.ElexonSystemBuySellPrice;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.Trend;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;
import uk.co.pelmedor.desktop.shell.util.DateTimeFormatters;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.PricesInfo;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.TrendData;

public class SysPriceTileView extends PriceTileView {

    public SysPriceTileView() {
        super("£/MWh");
        getStyleClass().add("system-price-tile-view");
        setTitle("System Buy & Sell Prices");
    }

    @Override
    public void loadDataAndUpdateView() {

        CrmShell shell = getShell();
        if (shell == null) {
            return;
        }

        ElexonSystemBuyAndSellPricesServices services = shell.getInstance(ElexonSystemBuyAndSellPricesServices.class);

        // Uses London's calendar date rather than the machine's default zone to decide which day
        // counts as today.
        LocalDate today = TimeUtils.LondonTime.currentLocalDate();

        shell.execute(ServiceInvocation.create("Loading system buy & shell price for " + DateTimeFormatters.Date.SHORT_FORMATTER.format(today),
                        () -> services.getSystemBuySellPriceForDate(today).execute())
                .onSuccess(todayResponse -> {
                    List<ElexonSystemBuySellPrice> todayPriceList = todayResponse.elexonSystemBuySellPrices();
                    // Captured here so the nested callback can tell whether today had one price or
                    // none.
                    int size = todayPriceList.size();
                    // For example, with 48 entries for today, index 46 becomes secondLast and
                    // index 47 becomes last, and the trend runs from 46 to 47.
                    if (todayPriceList.size() >= 2) {
                        ElexonSystemBuySellPrice last = todayPriceList.getLast();
                        ElexonSystemBuySellPrice secondLast = todayPriceList.get(todayPriceList.size() - 2);
                        updateSysPricesTile(secondLast, last);
                    } else {
                        // Not enough prices for today, use the previous day's prices for the trend.
                        LocalDate past = today.minusDays(1);
                        // This request is issued only from within the first callback, so it always
                        // follows a successful load for today.
                        shell.execute(ServiceInvocation.create("Loading system buy & shell price for " + DateTimeFormatters.Date.SHORT_FORMATTER.format(past),
                                        () -> services.getSystemBuySellPriceForDate(past).execute())
                                .onSuccess(yesterdayResponse -> {
                                    List<ElexonSystemBuySellPrice> pastPriceList = yesterdayResponse.elexonSystemBuySellPrices();
                                    // If yesterday's list is empty nothing happens: the tile is
                                    // not updated and no error is shown.
                                    if (!pastPriceList.isEmpty()) {
                                        // Today has exactly one price, so yesterday's final price
                                        // serves as the previous point; with today [x] and
                                        // yesterday [..., y], the trend runs from y to x.
                                        if (size > 0) {
                                            ElexonSystemBuySellPrice last = todayPriceList.getLast();
                                            ElexonSystemBuySellPrice secondLast = pastPriceList.getLast();
                                            updateSysPricesTile(secondLast, last);
                                        } else if (pastPriceList.size() >= 2) {
                                            ElexonSystemBuySellPrice last = pastPriceList.getLast();
                                            ElexonSystemBuySellPrice secondLast = pastPriceList.get(pastPriceList.size() - 2);
                                            updateSysPricesTile(secondLast, last);
                                        } else {
                                            shell.showError("Loading System price Error",
                                                    "An error occurred while loading system buy & shell prices for [" +
                                                            DateTimeFormatters.Date.SHORT_FORMATTER.format(past) + "].");
                                        }
                                    }
                                })
                        );
                    }
                })
        );

    }

    /**
     * Trend.of compares the two system buy prices in order from secondLast to last, and the value
     * shown is last's price. With only last available the trend is STABLE, and with neither the
     * tile shows 0.0 STABLE. setData then triggers the PriceTileView bindings.
     */
    private void updateSysPricesTile(ElexonSystemBuySellPrice secondLast, ElexonSystemBuySellPrice last) {
        PricesInfo pricesInfo = new PricesInfo();

        if (secondLast != null && last != null) {
            Trend trend = Trend.of(secondLast.systemBuyPrice(), last.systemBuyPrice());
            pricesInfo.setPrice(new TrendData<>(trend, last.systemBuyPrice()));
        } else if (last != null){
            pricesInfo.setPrice(new TrendData<>(Trend.STABLE, last.systemBuyPrice())); // If only one piece of data is available.
        } else {
            pricesInfo.setPrice(new TrendData<>(Trend.STABLE, 0.0));
        }

        // update price tile.
        pricesInfo.setUpdateTimestamp(System.currentTimeMillis());
        setData(pricesInfo);
    }
}
