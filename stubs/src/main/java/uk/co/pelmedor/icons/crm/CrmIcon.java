// Stands in for the maker's CRM icon font: an Ikonli icon enum whose glyphs are placeholders from the served materialdesign pack.
package uk.co.pelmedor.icons.crm;

import java.util.Locale;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

/**
 * Each constant builds its description from its own name, lower-cased under Locale.ROOT with
 * underscores turned to hyphens, so DEBT_REPAYMENT becomes crm-icon-debt-repayment, and copies its
 * code from the given materialdesign glyph, so constants sharing a glyph, such as GAS and
 * ENERGY_GAS, share a code. findByDescription walks all constants in order and gives null when no
 * description matches.
 */
public enum CrmIcon implements Ikon {
    ACCOUNTING(MaterialDesign.MDI_CALCULATOR),
    AGENT(MaterialDesign.MDI_ACCOUNT_CIRCLE),
    ARROW_AVERAGE(MaterialDesign.MDI_TRENDING_NEUTRAL),
    ARROW_DOWN(MaterialDesign.MDI_ARROW_DOWN),
    ARROW_DOWN_CIRCLE(MaterialDesign.MDI_ARROW_DOWN_BOLD_CIRCLE),
    ARROW_UP(MaterialDesign.MDI_ARROW_UP),
    ARROW_UPPER_RIGHT(MaterialDesign.MDI_ARROW_TOP_RIGHT),
    ATTACHMENT(MaterialDesign.MDI_PAPERCLIP),
    BITCOIN(MaterialDesign.MDI_CURRENCY_BTC),
    BROADBAND(MaterialDesign.MDI_WEB),
    BUCKET(MaterialDesign.MDI_INBOX),
    BUNDLE_REWARDS(MaterialDesign.MDI_GIFT),
    CARBON_INTENSITY_TARIFF(MaterialDesign.MDI_LEAF),
    CARD(MaterialDesign.MDI_CREDIT_CARD),
    CHANGE_STATE(MaterialDesign.MDI_SWAP_HORIZONTAL),
    CHART(MaterialDesign.MDI_CHART_LINE),
    CHECK(MaterialDesign.MDI_CHECK),
    CLOSE(MaterialDesign.MDI_CLOSE),
    COMMERCIAL(MaterialDesign.MDI_DOMAIN),
    CONVERT(MaterialDesign.MDI_SYNC),
    COPY(MaterialDesign.MDI_CONTENT_COPY),
    DEBT_REPAYMENT(MaterialDesign.MDI_CASH_MULTIPLE),
    DELETE(MaterialDesign.MDI_DELETE),
    DEVICE(MaterialDesign.MDI_CELLPHONE),
    DIRECT_DEBIT(MaterialDesign.MDI_BANK),
    DISCOUNTS(MaterialDesign.MDI_SALE),
    DOCUMENT(MaterialDesign.MDI_FILE_DOCUMENT),
    DOUBLE_ARROW(MaterialDesign.MDI_SWAP_VERTICAL),
    DOWNLOAD(MaterialDesign.MDI_DOWNLOAD),
    ECONOMY_10(MaterialDesign.MDI_NUMERIC_1_BOX),
    ECONOMY_7(MaterialDesign.MDI_NUMERIC_7_BOX),
    EDIT(MaterialDesign.MDI_PENCIL),
    ELECTRICITY(MaterialDesign.MDI_FLASH),
    ENERGY_BIOMASS(MaterialDesign.MDI_PINE_TREE_BOX),
    ENERGY_GAS(MaterialDesign.MDI_FIRE),
    ENERGY_HYDRO(MaterialDesign.MDI_WATER),
    ENERGY_IMPORT(MaterialDesign.MDI_IMPORT),
    ENERGY_NUCLEAR(MaterialDesign.MDI_RADIOACTIVE),
    ENERGY_SOLAR(MaterialDesign.MDI_WHITE_BALANCE_SUNNY),
    ENERGY_WIND(MaterialDesign.MDI_WEATHER_WINDY),
    EXPORT(MaterialDesign.MDI_EXPORT),
    EXPORT_CIRCLE(MaterialDesign.MDI_ARROW_UP_BOLD_CIRCLE),
    FEED_IN(MaterialDesign.MDI_POWER_PLUG),
    FINANCE(MaterialDesign.MDI_CURRENCY_GBP),
    FIXED_TARIFF(MaterialDesign.MDI_LOCK),
    FLAT_RATE(MaterialDesign.MDI_EQUAL),
    GAS(MaterialDesign.MDI_FIRE),
    GLOBAL(MaterialDesign.MDI_EARTH),
    GRID_VIEW(MaterialDesign.MDI_VIEW_GRID),
    HOME_GATEWAY(MaterialDesign.MDI_ROUTER_WIRELESS),
    IMPORT(MaterialDesign.MDI_IMPORT),
    IMPORT_CIRCLE(MaterialDesign.MDI_ARROW_DOWN_DROP_CIRCLE),
    INCIDENT(MaterialDesign.MDI_ALERT),
    INFO(MaterialDesign.MDI_INFORMATION_OUTLINE),
    INFO_FILLED(MaterialDesign.MDI_INFORMATION),
    LIST(MaterialDesign.MDI_FORMAT_LIST_BULLETED),
    LIST_VIEW(MaterialDesign.MDI_VIEW_LIST),
    LOADER(MaterialDesign.MDI_RELOAD),
    LOCATION(MaterialDesign.MDI_MAP_MARKER),
    MINUS(MaterialDesign.MDI_MINUS),
    MODULE_BILLING_MANAGEMENT(MaterialDesign.MDI_CASH),
    MODULE_BROKER_MANAGEMENT(MaterialDesign.MDI_BRIEFCASE),
    MODULE_CALENDAR(MaterialDesign.MDI_CALENDAR),
    MODULE_CONTRACT_MANAGEMENT(MaterialDesign.MDI_FILE_DOCUMENT_BOX),
    MODULE_CUSTOMER_MANAGEMENT(MaterialDesign.MDI_ACCOUNT_MULTIPLE),
    MODULE_DCC(MaterialDesign.MDI_CHIP),
    MODULE_DEBT_MANAGEMENT(MaterialDesign.MDI_CASH_100),
    MODULE_MARKET_DATA(MaterialDesign.MDI_CHART_BAR),
    MODULE_METER_MANAGEMENT(MaterialDesign.MDI_GAUGE),
    MODULE_PRODUCT_MANAGEMENT(MaterialDesign.MDI_CART),
    MODULE_REPORTS(MaterialDesign.MDI_FILE_CHART),
    MODULE_SALES_MANAGEMENT(MaterialDesign.MDI_TRENDING_UP),
    MODULE_TEMPLATES(MaterialDesign.MDI_FILE),
    MODULE_WORKFLOW(MaterialDesign.MDI_SITEMAP),
    MOVE(MaterialDesign.MDI_ARROW_ALL),
    NUMBER(MaterialDesign.MDI_NUMERIC),
    ONLINE_TARIFF(MaterialDesign.MDI_LAPTOP),
    OPEN_DOWN(MaterialDesign.MDI_CHEVRON_DOWN),
    OPEN_LEFT(MaterialDesign.MDI_CHEVRON_LEFT),
    OPEN_RIGHT(MaterialDesign.MDI_CHEVRON_RIGHT),
    OPEN_UP(MaterialDesign.MDI_CHEVRON_UP),
    PAYPAL(MaterialDesign.MDI_CASH_USD),
    PLUS(MaterialDesign.MDI_PLUS),
    PLUS_CIRCLE(MaterialDesign.MDI_PLUS_CIRCLE),
    PRICING_STRATEGY_AGILE(MaterialDesign.MDI_PULSE),
    PRICING_STRATEGY_BASELINE(MaterialDesign.MDI_EQUAL_BOX),
    PRICING_STRATEGY_MANUAL(MaterialDesign.MDI_HAND_POINTING_RIGHT),
    PRICING_STRATEGY_MINIMAL(MaterialDesign.MDI_ARROW_DOWN_BOLD),
    PRICING_STRATEGY_OPTIMAL(MaterialDesign.MDI_TARGET),
    PRICING_STRATEGY_OVERRIDE(MaterialDesign.MDI_PENCIL_BOX),
    PRICING_STRATEGY_THRESHOLD(MaterialDesign.MDI_SPEEDOMETER),
    PRIORITY_HIGH(MaterialDesign.MDI_ALERT_CIRCLE),
    PRIORITY_IMMEDIATE_ATTENTION(MaterialDesign.MDI_ALERT_OCTAGON),
    PRIORITY_LOW(MaterialDesign.MDI_ARROW_DOWN_BOLD_CIRCLE_OUTLINE),
    PRIORITY_MEDIUM(MaterialDesign.MDI_ALERT_CIRCLE_OUTLINE),
    QUOTE(MaterialDesign.MDI_FILE_DOCUMENT_BOX),
    RATE_PLAN(MaterialDesign.MDI_CALENDAR_CLOCK),
    REFRESH(MaterialDesign.MDI_REFRESH),
    REGIONAL_RATE_PLAN(MaterialDesign.MDI_MAP),
    REMOVE(MaterialDesign.MDI_MINUS_BOX),
    RESIDENTIAL(MaterialDesign.MDI_HOME),
    SEARCH(MaterialDesign.MDI_MAGNIFY),
    SMARTBULB(MaterialDesign.MDI_LIGHTBULB),
    SMART_HOME(MaterialDesign.MDI_HOME_MODERN),
    SOCIAL_CAUSE_CONTRIBUTION(MaterialDesign.MDI_HEART),
    SOLAR_PANEL(MaterialDesign.MDI_WHITE_BALANCE_SUNNY),
    STANDARD_TARIFF(MaterialDesign.MDI_STAR),
    SUBSCRIPTION(MaterialDesign.MDI_TIMER),
    TABLE(MaterialDesign.MDI_TABLE),
    TARIFF_FEATURES(MaterialDesign.MDI_TAG_MULTIPLE),
    TIME_OF_USE_RATE(MaterialDesign.MDI_CLOCK),
    TRASHCAN(MaterialDesign.MDI_DELETE_FOREVER),
    UPDATES_AVAILABLE(MaterialDesign.MDI_CLOUD_DOWNLOAD),
    UPLOAD(MaterialDesign.MDI_UPLOAD),
    USER(MaterialDesign.MDI_ACCOUNT),
    VARIABLE_TARIFF(MaterialDesign.MDI_TUNE),
    WIND(MaterialDesign.MDI_WEATHER_WINDY),
    WORKFLOW(MaterialDesign.MDI_SITEMAP);

    private final String description;
    private final int code;

    CrmIcon(MaterialDesign glyph) {
        this.description = "crm-icon-" + name().toLowerCase(Locale.ROOT).replace('_', '-');
        this.code = glyph.getCode();
    }

    public static CrmIcon findByDescription(String description) {
        for (CrmIcon icon : values()) {
            if (icon.description.equals(description)) {
                return icon;
            }
        }
        return null;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public int getCode() {
        return code;
    }
}
