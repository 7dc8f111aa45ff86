/*
 * Describes the revenue module to the CRM shell: its titles, sort order, icon and stylesheet,
 * whether it counts as implemented, and how its single view is obtained.
 */
package uk.co.pelmedor.desktop.ui.module.revenue;

import jakarta.inject.Singleton;

import java.text.DecimalFormat;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.kordamp.ikonli.Ikon;

import uk.co.pelmedor.desktop.crmshell.CrmModule;
import uk.co.pelmedor.desktop.crmshell.util.EnvUtil;
import uk.co.pelmedor.icons.crm.CrmIcon;

@Singleton
public class RevenueManagementModule extends CrmModule<RevenueManagementModule> {

    public static final String REVENUE_MANAGEMENT = "revenue-management";

    /**
     * Shared pattern with digit grouping and exactly two decimals but no forced integer digit, so
     * 3250.6 formats as "3,250.60" and 0.5 as ".50".
     */
    public static final DecimalFormat AMOUNT_FORMATTER = new DecimalFormat("###,###.00");
    public static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("dd-MMM-yyyy");

    public RevenueManagementModule() {
        super("Revenue Management", "Revenue");
    }

    @Override
    public int getOrder() {
        return 25;
    }

    @Override
    public Ikon getIkon() {
        return CrmIcon.MODULE_DEBT_MANAGEMENT;
    }

    @Override
    public List<String> getModuleStylesheets() {
        List<String> stylesheets = new ArrayList<>();
        // The stylesheet is resolved relative to this class's package, and requireNonNull throws
        // at once if revenue.css cannot be found.
        stylesheets.add(Objects.requireNonNull(RevenueManagementModule.class.getResource("revenue.css")).toExternalForm());
        return stylesheets;
    }

    @Override
    public boolean isImplemented() {
        // The module reports itself as implemented only while EnvUtil.isDev() returns true.
        return EnvUtil.isDev();
    }

    @Override
    public RevenueManagementModuleView createView() {
        // The view is requested from the shell on each call rather than created here.
        return getShell().getInstance(RevenueManagementModuleView.class);
    }
}
