/*
 * Produces random sample data for sales screens: chart items per quotation state, counts per
 * quotation type and lists of lite quotations. Every method is static and draws from the one
 * shared RANDOM, except randomProductType, which uses Math.random.
 */
package uk.co.pelmedor.desktop.ui.module.sales.util;

import jakarta.inject.Singleton;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javafx.scene.paint.Color;

import uk.co.pelmedor.common.javafx.util.EnumUtil;
import uk.co.pelmedor.crm.common.StatusCategory;
import uk.co.pelmedor.crm.sales.management.model.quotation.QuotationLite;
import uk.co.pelmedor.crm.sales.management.model.quotation.State;
import uk.co.pelmedor.desktop.crmshell.view.charts.CircularChart;
import uk.co.pelmedor.desktop.ui.module.sales.quotation.model.QuotationType;
import uk.co.pelmedor.desktop.ui.module.sales.quotation.model.QuotationTypeSummaryInfo;

@Singleton
public class GenerateTestDataUtil {
    final static Random RANDOM = new Random();

    private GenerateTestDataUtil() {

    }

    /**
     * Picks a constant uniformly by index; an enum with no constants makes nextInt throw, since
     * its bound must be positive.
     */
    public static <T extends Enum<?>> T randomEnum(final Class<T> clazz) {
        final int x = RANDOM.nextInt(clazz.getEnumConstants().length);
        return clazz.getEnumConstants()[x];
    }

    /**
     * Same on an array; an empty array throws IllegalArgumentException from nextInt.
     */
    public static <T> T randomElement(T[] array) {
        int randomIndex = RANDOM.nextInt(array.length);
        return array[randomIndex];
    }

    public static Color randomColor() {
        return Color.rgb(RANDOM.nextInt(256), RANDOM.nextInt(256), RANDOM.nextInt(256));
    }

    /**
     * One chart item per State, labelled from its name, with a value from 100 to 1999 (the upper
     * bound is exclusive) and a colour chosen by its status category.
     */
    public static List<CircularChart.Item> generateCircularChartTestData() {
        return Arrays.stream(State.values())
                .map(value -> new CircularChart.Item(
                        EnumUtil.formatEnumNameAsTitleCase(value.name()),
                        RANDOM.nextInt(100, 2000),
                        getColor(value))).toList();
    }

    private static Color getColor(State value) {
        StatusCategory statusCategory = value.getStatusCategory();

        // No default branch: the switch names all four categories, so a category added later would
        // stop this compiling.
        return switch (statusCategory) {
            case NEUTRAL -> Color.web("#4a90e2");
            case OK -> Color.web("#63946a");
            case WARNING -> Color.web("#ffa208");
            case ERROR -> Color.web("#e94b35");
        };
    }

    /**
     * Pairs each QuotationType with a random count from 100 to 1999.
     */
    public static List<QuotationTypeSummaryInfo> generateSupplyInfoTestData() {
        return Arrays.stream(QuotationType.values())
                .map(value -> new QuotationTypeSummaryInfo(value, RANDOM.nextInt(100, 2000))).toList();
    }

    public static List<QuotationLite> generateQuotationInfoTestData(int size) {
        List<QuotationLite> quotationList = new ArrayList<>();
        LocalDate now = LocalDate.now();
        // A size of zero or less gives an empty list; both dates are yesterday.
        for (int i = 0; i < size; i++) {
            // substring(12) drops the first twelve of the UUID string's 36 characters, leaving 24
            // that begin with a hex digit and a hyphen.
            QuotationLite quotation = new QuotationLite(UUID.randomUUID().toString().substring(12),
                    "Jordan A - Quotation B " + i,
                    "Assignee Name",
                    "Customer Name"+i,
                    now.plusDays(-1),
                    now.plusDays(-1),
                    randomElement(State.values()),
                    randomProductType());
            quotationList.add(quotation);
        }
        return quotationList;
    }


    private static String randomProductType() {
        // Math.random() is below 1, so times 4 truncates to 0–3, and 3 falls to the default,
        // giving subscription.
        int randomType = (int) (Math.random() * 4);
        return switch (randomType) {
            case 0 -> "gas";
            case 1 -> "electricity";
            case 2 -> "device";
            default -> "subscription";
        };
    }
}
