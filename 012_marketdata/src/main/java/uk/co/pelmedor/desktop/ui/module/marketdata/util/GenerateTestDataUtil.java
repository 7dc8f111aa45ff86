/*
 * Produces random sample data for the market data screens: chart points, internal cost rows,
 * wholesale rows, price, renewables and distribution summaries, and repeated news items. Values
 * come from one shared Random or from NumberUtil.randomDouble, which rounds to two decimals, so
 * each call gives different results. The class keeps no other state and cannot be instantiated.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javafx.scene.chart.XYChart;

import uk.co.pelmedor.desktop.crmshell.Trend;
import uk.co.pelmedor.desktop.crmshell.view.charts.MultiAxisChart;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.DistributionInfo;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.InternalCosts;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.News;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.PricesInfo;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.RenewablesInfo;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.TrendData;
import uk.co.pelmedor.desktop.ui.module.marketdata.model.WholesalePriceItem;

public class GenerateTestDataUtil {

    private static final Random random = new Random();

    private GenerateTestDataUtil() {}

    /**
     * Picks a constant uniformly by index; an enum with no constants makes nextInt throw
     * IllegalArgumentException.
     */
    public static <T extends Enum<?>> T randomEnum(Class<T> clazz) {
        int x = random.nextInt(clazz.getEnumConstants().length);
        return clazz.getEnumConstants()[x];
    }


    /**
     * An empty array makes nextInt(0) throw IllegalArgumentException.
     */
    public static <T> T randomElement(T[] array) {
        int randomIndex = random.nextInt(array.length);

        return array[randomIndex];
    }

    /**
     * X values are the indices 0 to size-1 as strings; y values are ints from origin inclusive to
     * bound exclusive, and origin must be below bound or nextInt throws.
     */
    public static ArrayList<XYChart.Data<String, Number>> generateStrNumChartData(int size, int origin, int bound) {
        ArrayList<XYChart.Data<String, Number>> itemList = new ArrayList<>(size);
        for (int i = 0; i < size; i++)
            itemList.add(new XYChart.Data<>(""+i, random.nextInt(origin, bound)));

        return itemList;
    }

    /**
     * Same as generateStrNumChartData but with numeric x values 0 to size-1.
     */
    public static ArrayList<XYChart.Data<Number, Number>> generateNumNumChartData(int size, int origin, int bound) {
        ArrayList<XYChart.Data<Number, Number>> itemList = new ArrayList<>(size);
        for (int i = 0; i < size; i++)
            itemList.add(new XYChart.Data<>(i, random.nextInt(origin, bound)));

        return itemList;
    }

    public static List<InternalCosts> generateInternalCostsData() {
        List<InternalCosts> list = new ArrayList<>();
        double energySold;
        double nordPool;
        double epexSpot;
        double earned;
        double energySoldTotal = 0D;
        double nordPoolTotal = 0D;
        double epexSpotTotal = 0D;
        double earnedTotal = 0D;
        // Seven daily rows are labelled i + 1 followed by the month text; the addition runs before
        // the string join, so i = 0 gives 1, not 01. Each value also feeds its running total.
        for (int i = 0; i < 7; i++) {
            energySold = NumberUtil.randomDouble(200D, 300D);
            energySoldTotal += energySold;
            nordPool = NumberUtil.randomDouble(200D, 300D);
            nordPoolTotal += nordPool;
            epexSpot = NumberUtil.randomDouble(200D, 300D);
            epexSpotTotal += epexSpot;
            earned = NumberUtil.randomDouble(10D, 50D);
            earnedTotal += earned;
            list.add(new InternalCosts(i + 1 + " Mar 2022",
                                       energySold,
                                       new TrendData<>(randomEnum(Trend.class), nordPool),
                                       new TrendData<>(randomEnum(Trend.class), epexSpot),
                                       earned));
        }

        // The eighth row holds the sums: seven energy values of 200 to 300 total between 1400 and
        // 2100. Energy and earned totals are rounded to two decimals, removing digits that adding
        // doubles can leave; the two trend totals are passed unrounded.
        list.add(new InternalCosts("23 - 26 Mar 2022",
                                   NumberUtil.roundToDouble(energySoldTotal),
                                   new TrendData<>(randomEnum(Trend.class), nordPoolTotal),
                                   new TrendData<>(randomEnum(Trend.class), epexSpotTotal),
                                   NumberUtil.roundToDouble(earnedTotal)));

        return list;
    }

    public static ArrayList<WholesalePriceItem> generateWholesaleData() {
        ArrayList<WholesalePriceItem> itemList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            WholesalePriceItem item = new WholesalePriceItem();
            // Periods are zero-padded pairs: i = 0 gives 00 - 01, i = 6 gives 06 - 07.
            item.setPeriod(String.format("%02d - %02d", i, i + 1));
            item.setBuyVolume(NumberUtil.randomDouble(100D, 200D));
            item.setSellVolume(NumberUtil.randomDouble(100D, 200D));
            item.setVolume(NumberUtil.randomDouble(100D, 200D));
            item.setPrice(NumberUtil.randomDouble(150D, 280D));
            itemList.add(item);
        }
        return itemList;
    }

    public static ArrayList<MultiAxisChart.Data<String, Number>> generateLineChartData(int size) {
        ArrayList<MultiAxisChart.Data<String, Number>> itemList = new ArrayList<>(size);
        for (int i = 0; i < size; i++)
            itemList.add(new MultiAxisChart.Data<>(""+i, random.nextInt(30, 350)));

        return itemList;
    }

    public static PricesInfo generatePriceInfo() {
        PricesInfo pricesInfo = new PricesInfo();
        pricesInfo.setPrice(new TrendData<>(randomEnum(Trend.class), NumberUtil.randomDouble(10D, 80D)));

        return pricesInfo;
    }

    public static RenewablesInfo generateRenewablesInfo() {
        RenewablesInfo renewablesInfo = new RenewablesInfo();
        renewablesInfo.setLccc(NumberUtil.randomDouble(20D, 80D));
        renewablesInfo.setRo(NumberUtil.randomDouble(20D, 80D));

        return renewablesInfo;
    }

    public static DistributionInfo generateDistributionInfo() {
        DistributionInfo dtc = new DistributionInfo();
        dtc.setLeftCharges(NumberUtil.randomDouble(10D, 80D));
        // random.nextDouble() * 10 / 100 lies in [0, 0.1); rounding to two decimals maps it to
        // 0.00 through 0.10, e.g. 0.0996 becomes 0.10.
        dtc.setMiddleCharges(NumberUtil.roundToDouble(random.nextDouble() * 10 / 100));
        dtc.setRightCharges(NumberUtil.roundToDouble(random.nextDouble() * 10 / 100));

        return dtc;
    }

    public static List<News> generateNews(int size) {
        List<News> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Every item has the same fixed text, link, source and date; size 0 returns an empty
            // list.
            News news = new News("Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.",
                                  "http://www.google.com",
                "BBC",
                 "1 Apr 2023");
            list.add(news);
        }

        return list;
    }

    /**
     * Same as generateNumNumChartData but builds MultiAxisChart points in a plain List.
     */
    public static List<MultiAxisChart.Data<Number, Number>> generateMultiData(int size, int origin, int bound) {
        List<MultiAxisChart.Data<Number, Number>> list = new ArrayList<>();
        for (int i = 0; i < size; i++)
            list.add(new MultiAxisChart.Data<>(i, random.nextInt(origin, bound)));

        return list;
    }
}
