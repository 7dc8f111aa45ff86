/*
 * Singleton FXML view for the news page, built with the shell; getController casts its presenter
 * to NewsController, which holds the page logic.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.news;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.PelmedorFXMLView;

@Singleton
public class NewsView extends PelmedorFXMLView {
    @Inject
    public NewsView(CrmShell shell) {
        super(shell);
    }

    public NewsController getController() {
        return (NewsController) getPresenter();
    }
}
