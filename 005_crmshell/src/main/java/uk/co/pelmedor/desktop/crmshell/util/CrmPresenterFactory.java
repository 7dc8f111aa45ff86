/*
 * Lets the presenter framework obtain presenters from the CRM shell, ignoring the injection
 * context the framework passes.
 */
package uk.co.pelmedor.desktop.crmshell.util;

import com.airhacks.afterburner.injection.PresenterFactory;

import java.util.Objects;
import java.util.function.Function;

import uk.co.pelmedor.desktop.crmshell.CrmShell;

public class CrmPresenterFactory implements PresenterFactory {
    private static PresenterFactory instance;

    private final CrmShell shell;

    private CrmPresenterFactory(CrmShell shell) {
        this.shell = Objects.requireNonNull(shell);
    }

    /**
     * The first call fixes the shell and rejects null. Later calls return that same instance and
     * ignore their argument.
     */
    public static synchronized PresenterFactory getInstance(
            CrmShell shell) {
        if (instance == null) {
            instance = new CrmPresenterFactory(shell);
        }

        return instance;
    }

    @Override
    public <T> T instantiatePresenter(Class<T> clazz, Function<String, Object> injectionContext) {
        return shell.getInstance(clazz);
    }
}
