/*
 * Merges the pages of the injected agent, contact, relationship and charge form views, in that
 * order, into one multi-page form with labels on the left. The pages are read from each view's
 * existing form, so every one of those views needs its form set by the time it is passed in.
 */
package uk.co.pelmedor.desktop.ui.module.agents.dialogs;

import jakarta.inject.Inject;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Side;

import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.crmshell.FormView;
import uk.co.pelmedor.desktop.crmshell.model.form.Form;
import uk.co.pelmedor.desktop.crmshell.model.form.Page;

public class AgentWizardFormView extends FormView {

  @Inject
  public AgentWizardFormView(CrmShell shell, AgentFormView page1, AgentContactFormView page2, AgentRelationshipFormView page3, AgentCapabilitiesView page4, AgentChargeFormView page5) {
    super(shell);
    setFieldLabelPosition(Side.LEFT);

    ObservableList<Page> pages = FXCollections.observableArrayList();
    pages.addAll(page1.getForm().getPages());
    pages.addAll(page2.getForm().getPages());
    pages.addAll(page3.getForm().getPages());
    pages.addAll(page5.getForm().getPages());

    setForm(Form.create().withPages(pages));
  }

}
