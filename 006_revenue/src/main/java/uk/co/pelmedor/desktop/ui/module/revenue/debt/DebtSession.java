/*
 * Debt-module session whose save accepts a String callback but does no work and never invokes it.
 */
package uk.co.pelmedor.desktop.ui.module.revenue.debt;

import java.util.function.Consumer;

import uk.co.pelmedor.desktop.crmshell.Session;

public class DebtSession extends Session<String, DebtSession> {

    @Override
    public void save(Consumer<String> onSuccess) {}

}
