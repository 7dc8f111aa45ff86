/*
 * Suggests industry agent contract references from a list supplied by the caller, without any
 * server call. A search keeps only agents that have a non-blank name, share the field's market
 * role and contain the typed text. Changing the market role calls clear() on the field, so a
 * choice made under one role is not carried over to another.
 */
package uk.co.pelmedor.desktop.crmshell.search;

import com.dlsc.gemsfx.util.SimpleStringConverter;

import java.util.Comparator;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.contract.management.model.IndustryAgentContractReference;
import uk.co.pelmedor.crm.market.model.MarketRole;
import uk.co.pelmedor.desktop.crmshell.CrmSearchField;

public class IndustryAgentSearchField extends CrmSearchField<IndustryAgentContractReference> {

  private final ObjectProperty<MarketRole> marketRole =
      new SimpleObjectProperty<>(this, "marketRole");
  private final ListProperty<IndustryAgentContractReference> industryAgents =
      new SimpleListProperty<>(this, "industryAgents", FXCollections.observableArrayList());

  public IndustryAgentSearchField() {
    // Each request rereads the current list, so a list replaced through setIndustryAgents takes
    // effect on the next search. Roles are compared with Objects.equals, so with no role set only
    // agents with no role pass. For example, typed "north" keeps both "Northern Meters" and "Ace
    // North".
    setSuggestionProvider(
        request ->
            getIndustryAgents().stream()
                .filter(
                    agent ->
                        StringUtils.isNotBlank(agent.getAgentName()))
                .filter(
                    agent ->
                        Objects.equals(
                            getMarketRole(),
                            agent.getMarketRole()))
                .filter(
                    agent ->
                        StringUtils.containsIgnoreCase(
                            agent.getAgentName(), request.getUserText()))
                .collect(Collectors.toList()));

    setConverter(new SimpleStringConverter<>(IndustryAgentContractReference::getAgentName, ""));
    // Suggestions use containment but the matcher uses a prefix. For "north" both agents above are
    // suggested, but only "Northern Meters" counts as a match.
    setMatcher((agent, searchText) -> StringUtils.startsWithIgnoreCase(getConverter().toString(agent), searchText));
    setComparator(Comparator.comparing(IndustryAgentContractReference::getAgentName));
    setPlaceholder(null);
    setHidePopupWithSingleChoice(false);

    // A single-argument lambda here is an InvalidationListener.
    marketRoleProperty()
        .addListener(
            (it) -> {
              clear();
            });
  }

  public MarketRole getMarketRole() {
    return marketRole.get();
  }

  public ObjectProperty<MarketRole> marketRoleProperty() {
    return marketRole;
  }

  public void setMarketRole(MarketRole marketRole) {
    this.marketRole.set(marketRole);
  }

  public ObservableList<IndustryAgentContractReference> getIndustryAgents() {
    return industryAgents.get();
  }

  public ListProperty<IndustryAgentContractReference> industryAgentsProperty() {
    return industryAgents;
  }

  public void setIndustryAgents(ObservableList<IndustryAgentContractReference> industryAgents) {
    this.industryAgents.set(industryAgents);
  }
}
