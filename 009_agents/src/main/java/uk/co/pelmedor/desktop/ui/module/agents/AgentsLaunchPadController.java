/*
 * Shows every industry agent contract reference in a searchable, filterable list and opens a
 * details drawer when a row is opened or an agent is added. initialize chains the backing list
 * through a name-sorted list into the filter view, whose filtered output drives the list view.
 * Each change to the backing list rebuilds the filter groups from the values it then holds.
 * loadData fills the list through a service call, and info bus events for created, deleted and
 * updated references keep it current. loadData uses the FXML-injected loading pane, so it can only
 * run once FXML loading has filled that field.
 */
package uk.co.pelmedor.desktop.ui.module.agents;

import com.dlsc.gemsfx.DialogPane;
import com.dlsc.gemsfx.FilterView;
import com.dlsc.gemsfx.util.ListUtils;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.beans.Observable;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.collections.FXCollections;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

import org.apache.commons.lang3.StringUtils;

import uk.co.pelmedor.crm.common.Status;
import uk.co.pelmedor.crm.contract.management.model.IndustryAgentContractReference;
import uk.co.pelmedor.crm.market.model.MarketRole;
import uk.co.pelmedor.crm.user.management.service.client.IndustryAgentServices;
import uk.co.pelmedor.crm.user.management.service.model.Contact;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemListView;
import uk.co.pelmedor.desktop.crmshell.AdvancedItemView;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.Shell;
import uk.co.pelmedor.desktop.shell.controls.CrmSearchTextField;
import uk.co.pelmedor.desktop.shell.controls.LoadingPane;
import uk.co.pelmedor.desktop.shell.controls.ShellFilterView;
import uk.co.pelmedor.desktop.shell.panes.SectionPaneWithFilterView;
import uk.co.pelmedor.desktop.shell.util.ScrollPaneUtil;
import uk.co.pelmedor.desktop.ui.module.agents.dialogs.AgentFormView;
import uk.co.pelmedor.desktop.ui.module.agents.dialogs.AgentWizardFormView;
import uk.co.pelmedor.desktop.ui.module.agents.dialogs.NewContactByNameDialog;
import uk.co.pelmedor.desktop.ui.module.agents.dialogs.NewContactByParticipantIdDialog;
import uk.co.pelmedor.icons.crm.CrmIcon;

@Singleton
public class AgentsLaunchPadController implements Initializable {

  /**
   * Its items property is bound in initialize, so setting the items directly would throw.
   */
  @FXML
  private AdvancedItemListView<IndustryAgentContractReference> listView;

  /**
   * Set to loading at the start of loadData, then to success or error when the service call ends.
   */
  @FXML
  private LoadingPane agentLoadingPane;

  /**
   * The inner filter view holds the search field, the sorted source list and the groups built by
   * updateFilters.
   */
  @FXML
  private SectionPaneWithFilterView<IndustryAgentContractReference> filterView;

  @Inject
  private CrmShell shell;

  @Inject
  private IndustryAgentServices industryAgentServices;

  @Inject
  private Provider<AgentDrawerView> agentDrawerViewProvider;

  @Inject
  private Provider<AgentWizardFormView> agentWizardProvider;

  @Inject
  private AgentsModule module;

  /**
   * Backing list of all references, which starts empty. The sorted list, the filters and the list
   * view are derived from it, and any change to it triggers updateFilters.
   */
  private final ReadOnlyListProperty<IndustryAgentContractReference> industryAgentContractReferences = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());

  @Override
  public void initialize(URL url, ResourceBundle resourceBundle) {

    // Orders by agent name in natural String order, so uppercase sorts before lowercase; for
    // example 'Zeta' comes before 'alpha'. A pair in which either name is null compares as equal.
    SortedList<IndustryAgentContractReference> sortedList = new SortedList<>(industryAgentContractReferences);
    sortedList.setComparator((ref1, ref2) -> {
      String agentName1 = ref1.getAgentName();
      String agentName2 = ref2.getAgentName();
      if (agentName1 != null && agentName2 != null) {
        return agentName1.compareTo(agentName2);
      }
      return 0;
    });

    ShellFilterView<IndustryAgentContractReference> filterView1 = filterView.getFilterView();
    // Search history is kept through the shell under the key agents-launch-pad.
    filterView1.getSearchTextField().setHistoryManager(new CrmSearchTextField.ConfigurationHistoryManager(shell, "agents-launch-pad"));

    // The data flows from the backing list to the sorted list, then the filter view, then its
    // filtered items, then the list view, so the rows follow every change in sorted and filtered
    // form.
    filterView1.setItems(sortedList);

    listView.setItemViewFactory(view -> new IndustryAgentContractReferenceItemView());
    listView.itemsProperty().bind(filterView1.filteredItemsProperty());

    // A reference matches when its agent name contains the text, ignoring case. containsIgnoreCase
    // returns false for a null name, so such references never match a search text.
    filterView1.setTextFilterProvider(text -> agentContractReference -> StringUtils.containsIgnoreCase(agentContractReference.getAgentName(), text));

    // An invalidation listener, so each add, remove, replace or setAll rebuilds all groups; for
    // example, a created agent with a new market role gets its own filter at once.
    industryAgentContractReferences.addListener((Observable it) -> updateFilters());

    // Keeps the list in step with references changed elsewhere in the shell, including the ones
    // onAddAgent creates.
    shell.getInfoBus().registerListener(IndustryAgentContractReference.class, evt -> {
      switch (evt.getType()) {
        case CREATED:
          industryAgentContractReferences.add(evt.getModelObject());
          break;
        case DELETED:
          // Removal finds the element through equals, while updates below match on id.
          industryAgentContractReferences.remove(evt.getModelObject());
          break;
        case UPDATED:
          // Replaces the element whose id equals the event object's id. Every list item needs a
          // non-null id, or the equals call throws.
          ListUtils.replaceIf(industryAgentContractReferences, item -> item.getId().equals(evt.getModelObject().getId()), evt.getModelObject());
          break;
        default:
          break;
      }
    });

    // First load. AgentsModuleView.refreshStartPage calls loadData again later.
    loadData();
  }

  public void loadData() {
    // Clearing before the call keeps stale rows from showing while loading; the clear also
    // rebuilds the filter groups empty.
    agentLoadingPane.load();
    industryAgentContractReferences.get().clear();
    // On success, setAll replaces the contents in one change. On a failure response or an
    // exception, the loading pane shows the message or the exception and the list stays empty.
    shell.execute(ServiceInvocation.create("Loading all agent references ...", () -> industryAgentServices.getAllAgentReferences().execute())
          .onSuccess(references -> {
            industryAgentContractReferences.setAll(references);
            agentLoadingPane.success();
          })
          .onFailure((title, message) -> agentLoadingPane.error(message))
          .onException((title, ex) -> agentLoadingPane.error(ex))
    );
  }

  /**
   * Rebuilds four filter groups from the distinct values in the current list and swaps them in, so
   * each choice comes from a value present at the time of the call.
   */
  private void updateFilters() {
    final FilterView.FilterGroup<IndustryAgentContractReference> marketRoleGroup = new FilterView.FilterGroup<>("Market Role");
    final FilterView.FilterGroup<IndustryAgentContractReference> serviceReferenceGroup = new FilterView.FilterGroup<>("Service Reference");
    final FilterView.FilterGroup<IndustryAgentContractReference> participantIdGroup = new FilterView.FilterGroup<>("Participant ID");
    final FilterView.FilterGroup<IndustryAgentContractReference> contractReferenceGroup = new FilterView.FilterGroup<>("Contract Reference");

    // Roles with null removed, deduplicated by equals and ordered by description; roles described
    // 'Supplier' and 'Meter Operator' come out as Meter Operator, then Supplier.
    List<MarketRole> marketRoles = industryAgentContractReferences
          .stream()
          .map(IndustryAgentContractReference::getMarketRole)
          .filter(role -> !Objects.isNull(role))
          .distinct()
          .sorted((role1, role2) -> {
            if (role2 != null) {
              return role1.getDescription().compareTo(role2.getDescription());
            } else {
              return 0;
            }
          })
          .toList();

    // Null becomes an empty string because sorted() uses natural order, which would throw on a
    // null element.
    List<String> serviceReferences = industryAgentContractReferences
          .stream()
          .map(ref -> ref.getServiceReference() != null ? ref.getServiceReference() : "")
          .distinct()
          .sorted()
          .toList();

    // Same null-to-empty mapping and ordering as for service references.
    List<String> participantId = industryAgentContractReferences
          .stream()
          .map(ref -> ref.getMarketParticipantId() != null ? ref.getMarketParticipantId() : "")
          .distinct()
          .sorted()
          .toList();

    List<String> contractReferences = industryAgentContractReferences
          .stream()
          .map(ref -> ref.getContractReference() != null ? ref.getContractReference() : "")
          .distinct()
          .sorted()
          .toList();

    // One filter per role, labelled with its description and matching references whose role equals
    // it.
    marketRoles.forEach(role -> {
      if (role != null) {
        marketRoleGroup.getFilters().add(new FilterView.Filter<>(role.getDescription()) {
          @Override
          public boolean test(IndustryAgentContractReference ref) {
            return Objects.equals(ref.getMarketRole(), role);
          }
        });
      }
    });

    // Each filter matches references whose value equals the label exactly; for example, filter
    // 'SR1' keeps only references with service reference 'SR1'.
    serviceReferences.forEach(serviceReference ->
          serviceReferenceGroup.getFilters().add(new FilterView.Filter<>(serviceReference) {
            @Override
            public boolean test(IndustryAgentContractReference ref) {
              return Objects.equals(ref.getServiceReference(), serviceReference);
            }
          }));

    participantId.forEach(id ->
          participantIdGroup.getFilters().add(new FilterView.Filter<>(id) {
            @Override
            public boolean test(IndustryAgentContractReference ref) {
              return Objects.equals(ref.getMarketParticipantId(), id);
            }
          }));

    contractReferences.forEach(contractReference ->
          contractReferenceGroup.getFilters().add(new FilterView.Filter<>(contractReference) {
            @Override
            public boolean test(IndustryAgentContractReference ref) {
              return Objects.equals(ref.getContractReference(), contractReference);
            }
          }));

    // Replaces all previous groups in one step, in the order market role, service reference,
    // participant ID, contract reference.
    filterView.getFilterView().getFilterGroups().setAll(marketRoleGroup, serviceReferenceGroup, participantIdGroup, contractReferenceGroup);
  }

  @FXML
  private void onAddAgent2() {
    AgentWizardFormView wizard = agentWizardProvider.get();
    shell.showFormView("Add Agent", wizard, json -> { });
  }

  /**
   * Opens the agent form. On callback, it builds a contact and a reference from the form fields
   * and sends them to the create service.
   */
  @FXML
  private void onAddAgent() {
    AgentFormView formView = new AgentFormView(shell);

    shell.showFormView("Add Agent", formView, json -> {
      Contact contact = new Contact();
      contact.setContactName(formView.getName());
      contact.setEmailAddress(formView.getEmail());
      contact.setMobileNumber(formView.getMobileNumber());
      contact.setWorkTelephoneNumber(formView.getPhoneNumber());
      contact.setHomeTelephoneNumber(formView.getPhoneNumber());

      IndustryAgentContractReference ref = new IndustryAgentContractReference();
      ref.setAgentName(formView.getName());
      ref.setGeneralContact(contact);
      ref.setMarketRole(formView.getMarketRole());
      ref.setServiceReference(formView.getServiceReference());
      ref.setMarketParticipantId(formView.getMarketParticipantId());
      ref.setContractReference(formView.getContractReference());

      shell.execute(ServiceInvocation.create("Adding agent ...", () -> industryAgentServices.create(ref).execute())
            .onSuccess(updatedRef -> {
              // The reference returned by the service is published on the info bus instead of
              // being added directly, so the listener from initialize adds it and rebuilds the
              // filters. It is then shown in the drawer.
              shell.getInfoBus().created(updatedRef);
              showAgentDetails(updatedRef);
            })
      );
    });
  }

  /**
   * Used both after an agent is created and when a list row is opened; the drawer is shown for
   * this module under the key agent.details.
   */
  private void showAgentDetails(IndustryAgentContractReference agent) {
    agentDrawerViewProvider.get().setAgent(agent);
    shell.showDrawer(new Shell.Drawer(ScrollPaneUtil.drawerScrollPane(agentDrawerViewProvider.get(), shell), module, "agent.details"));
  }
  /**
   * Row view for one reference: the title is the agent name, the subtitle the market role
   * description, and three columns show service reference, participant ID and contract reference.
   */
  private class IndustryAgentContractReferenceItemView extends AdvancedItemView<IndustryAgentContractReference, Status> {

    public IndustryAgentContractReferenceItemView() {
      getStyleClass().add("industry-agent-contract-reference-item-view");

      setInnerAlignment(Pos.CENTER_LEFT);

      final GridPane gridPane = getGridPane();

      // create 3 columns of roughly equal width
      ColumnConstraints col1 = new ColumnConstraints();
      ColumnConstraints col2 = new ColumnConstraints();
      ColumnConstraints col3 = new ColumnConstraints();
      // 33 + 33 + 34 makes 100 percent, so the three columns fill the row.
      col1.setPercentWidth(33);
      col2.setPercentWidth(33);
      col3.setPercentWidth(34);
      gridPane.getColumnConstraints().setAll(col1, col2, col3);

      Label serviceReferenceLabel = createFieldTitleLabel("Service Reference");
      Label marketParticipantIdLabel = createFieldTitleLabel("Market Participant ID");
      Label contactReferenceLabel = createFieldTitleLabel("Contract Reference");

      Label referenceLabel = createFieldValueLabel();
      Label participantIdLabel = createFieldValueLabel();
      Label contractReference = createFieldValueLabel();

      String styleClass = "column-region";
      Region region1 = new Region();
      region1.getStyleClass().add(styleClass);
      Region region2 = new Region();
      region2.getStyleClass().add(styleClass);
      Region region3 = new Region();
      region3.getStyleClass().add(styleClass);

      // Each background region sits in the same cell as its column box and is added first, so it
      // is drawn underneath. Vgrow and fill stretch it to the full row height and cell width.
      gridPane.add(region1, 0, 0);
      gridPane.add(region2, 1, 0);
      gridPane.add(region3, 2, 0);
      GridPane.setVgrow(region1, Priority.ALWAYS);
      GridPane.setVgrow(region2, Priority.ALWAYS);
      GridPane.setVgrow(region3, Priority.ALWAYS);
      GridPane.setFillHeight(region1, true);
      GridPane.setFillHeight(region2, true);
      GridPane.setFillHeight(region3, true);
      GridPane.setFillWidth(region1, true);
      GridPane.setFillWidth(region2, true);
      GridPane.setFillWidth(region3, true);

      // Each box pairs a title label with its value label.
      gridPane.add(createColumnBox(serviceReferenceLabel, referenceLabel), 0, 0);
      gridPane.add(createColumnBox(marketParticipantIdLabel, participantIdLabel), 1, 0);
      gridPane.add(createColumnBox(contactReferenceLabel, contractReference), 2, 0);

      setIcon(CrmIcon.AGENT);

      MenuItem addContactByNameItem = new MenuItem("Add contact by name");
      addContactByNameItem.setOnAction(evt -> onAddContactByName());
      MenuItem addContactByParticipantIdItem = new MenuItem("Add contact by participant ID");
      addContactByParticipantIdItem.setOnAction(evt -> onAddContactByParticipantID());
      // The row's menu offers two actions, each opening a New Contact input dialog.
      getMenuItems().setAll(addContactByNameItem, addContactByParticipantIdItem);

      // Rows are reused for other items. The subtitle is cleared when an item has no role, so a
      // reused row does not keep the role of a previous item. Setting the item to null leaves the
      // old text in place.
      itemProperty().addListener(it -> {
        IndustryAgentContractReference item = getItem();
        if (item != null) {
          setTitle(item.getAgentName());
          MarketRole marketRole = item.getMarketRole();
          setSubtitle(marketRole != null ? marketRole.getDescription() : null);
          referenceLabel.setText(item.getServiceReference());
          participantIdLabel.setText(item.getMarketParticipantId());
          contractReference.setText(item.getContractReference());
        }
      });

      // Opening a row shows the drawer for that row's current item.
      setOnOpenItem(AgentsLaunchPadController.this::showAgentDetails);
    }

    private void onAddContactByName() {
      NewContactByNameDialog dialog = new NewContactByNameDialog();
      shell.showNode(DialogPane.Type.INPUT, "New Contact", dialog).onClose(buttonType -> {
      });
    }

    private void onAddContactByParticipantID() {
      NewContactByParticipantIdDialog dialog = new NewContactByParticipantIdDialog();
      shell.showNode(DialogPane.Type.INPUT, "New Contact", dialog).onClose(buttonType -> {
      });
    }

  }

}
