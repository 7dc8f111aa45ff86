/*
 * Suggests broker agents from a server-side search on the typed text. Each suggestion is rendered
 * as a three-line cell with the agent's name, company name and email. Names drive display,
 * matching and sorting; the custom cell only changes how suggestions look in the popup.
 */
package uk.co.pelmedor.desktop.crmshell.search;

import com.dlsc.gemsfx.util.SimpleStringConverter;

import jakarta.inject.Inject;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Response;

import uk.co.pelmedor.crm.sales.management.client.BrokerAgentService;
import uk.co.pelmedor.crm.sales.management.model.BrokerAgent;
import uk.co.pelmedor.crm.sales.management.model.BrokerAgentCompany;
import uk.co.pelmedor.desktop.crmshell.CrmSearchField;
import uk.co.pelmedor.desktop.shell.DesertView;
import uk.co.pelmedor.desktop.shell.util.LoggingDomain;

public class BrokerAgentSearchField extends CrmSearchField<BrokerAgent> {

  /**
   * List cell that stacks name, company and email labels in a VBox. Each label gets its own style
   * class, so a stylesheet can style the three lines separately.
   */
  private static class BrokerAgentSearchResultListCell extends ListCell<BrokerAgent> {

    private final Label brokerLabel = new Label();
    private final Label companyLabel = new Label();
    private final Label mailLabel = new Label();

    public BrokerAgentSearchResultListCell() {
      getStyleClass().add("broker-agent-search-result-cell");
      brokerLabel.getStyleClass().add("broker-label");
      companyLabel.getStyleClass().add("company-label");
      mailLabel.getStyleClass().add("mail-label");

      final var box = new VBox(brokerLabel, companyLabel, mailLabel);
      box.getStyleClass().add("label-box");

      setGraphic(box);
      // GRAPHIC_ONLY hides the cell's own text, so only the label box is visible.
      setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    }

    @Override
    protected void updateItem(BrokerAgent brokerAgent, boolean empty) {
      super.updateItem(brokerAgent, empty);

      // Cells are reused as the list scrolls, so the else branch must blank all three labels.
      // Otherwise an empty cell would keep a previous agent's text.
      if (!empty && brokerAgent != null) {
        brokerLabel.setText(brokerAgent.getName());
        mailLabel.setText(brokerAgent.getEmail());

        final BrokerAgentCompany company = brokerAgent.getCompany();
        if (company != null) {
          companyLabel.setText(company.getName());
        } else {
          // Agents without a company show "---" on the company line rather than leaving it empty.
          companyLabel.setText("---");
        }

      } else {
        brokerLabel.setText("");
        mailLabel.setText("");
        companyLabel.setText("");
      }
    }
  }

  @Inject private BrokerAgentService brokerAgentService;

  public BrokerAgentSearchField() {
    setSuggestionProvider(
        request -> {
          try {
            final Response<List<BrokerAgent>> response =
                brokerAgentService.searchAgent(request.getUserText()).execute();

            if (response.isSuccessful()) {
              return response.body();
            }

          } catch (IOException e) {
            // Failures are logged to the view logging domain, and the empty list below is
            // returned.
            LoggingDomain.VIEW.error("error while searching for broker agents", e);
          }

          return Collections.emptyList();
        });

    setConverter(new SimpleStringConverter<>(BrokerAgent::getName, ""));
    setMatcher((broker, searchText) -> StringUtils.startsWithIgnoreCase(broker.getName(),
        searchText));
    setComparator(Comparator.comparing(BrokerAgent::getName));
    setPlaceholder(new DesertView("No broker agents found"));
    setHidePopupWithSingleChoice(false);

    // Each call creates a new cell, since every cell the list view shows needs its own instance
    // and labels.
    setCellFactory(listView -> new BrokerAgentSearchResultListCell());
  }
}
