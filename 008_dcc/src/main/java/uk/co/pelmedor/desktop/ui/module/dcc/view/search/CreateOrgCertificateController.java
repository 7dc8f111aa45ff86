/*
 * Controller for a form that collects what a new organisation certificate needs: a name,
 * infrastructure type, key usage types, certificate role, security party role and an EUI ID.
 * initialize fills each choice control from its enum and installs display-name converters. It then
 * starts loading, through the shell, an EUI ID configuration map keyed by party role code. Picking
 * a party role fills the EUI ID box from that map. The public getters read the controls' current
 * values for whoever submits the form.
 */
package uk.co.pelmedor.desktop.ui.module.dcc.view.search;

import com.dlsc.gemsfx.util.SimpleStringConverter;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TextField;

import uk.co.pelmedor.crm.market.model.SecPartyRole;
import uk.co.pelmedor.crm.organisation.service.client.OrganisationServices;
import uk.co.pelmedor.crm.security.framework.model.CertificateRole;
import uk.co.pelmedor.crm.security.framework.model.InfrastructureType;
import uk.co.pelmedor.crm.security.framework.model.KeyUsageType;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.ui.module.dcc.util.CertificateRoleUtil;
import uk.co.pelmedor.desktop.ui.module.dcc.util.InfrastructureTypeUtil;
import uk.co.pelmedor.desktop.ui.module.dcc.util.KeyUsageTypeUtil;
import uk.co.pelmedor.desktop.ui.module.dcc.util.SecPartyRoleUtil;

@Singleton
public class CreateOrgCertificateController implements Initializable {

  /**
   * Property name asked of the organisation services. It is also the key under which the returned
   * map holds the EUI ID lists.
   */
  private static final String EUI_ID_CONFIG = "EuiIdConfig";
  @FXML private TextField nameField;
  @FXML private ComboBox<InfrastructureType> infrastructureTypeBox;
  @FXML private ListView<KeyUsageType> keyUsageTypeListView;
  @FXML private ComboBox<CertificateRole> certificateRoleBox;

  @FXML private ComboBox<SecPartyRole> secPartyRoleBox;

  @FXML private ComboBox<String> euiIdBox;

  @Inject private OrganisationServices organisationServices;
  @Inject private CrmShell shell;
  @Inject private InfrastructureTypeUtil infrastructureTypeUtil;
  @Inject private KeyUsageTypeUtil keyUsageTypeUtil;
  @Inject private SecPartyRoleUtil secPartyRoleUtil;
  @Inject private CertificateRoleUtil certificateRoleUtil;

  /**
   * Maps a party role code to its EUI IDs. It stays null until the load succeeds, and
   * updateEuiIdBox treats null the same as a code with no entry.
   */
  private Map<String, List<String>> euiidMap;

  @Override
  public void initialize(URL location, ResourceBundle resources) {
    infrastructureTypeBox.getItems().setAll(InfrastructureType.values());

    keyUsageTypeListView.getItems().setAll(KeyUsageType.values());

    // Multiple selection lets the user choose several key usage types at once, and
    // getKeyUsageTypes returns all of them.
    keyUsageTypeListView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

    certificateRoleBox.getItems().setAll(CertificateRole.values());
    // Supplier is preselected, so getCertificateRole returns a value even if the user never
    // touches this box.
    certificateRoleBox.setValue(CertificateRole.SUPPLIER);

    secPartyRoleBox.getItems().setAll(SecPartyRole.values());

    // Any change of party role, including clearing it, rebuilds the EUI ID choices.
    secPartyRoleBox.valueProperty().addListener(it -> updateEuiIdBox());

    infrastructureTypeBox.setConverter(
        new SimpleStringConverter(
            object -> infrastructureTypeUtil.getDisplayName((InfrastructureType) object)));
    keyUsageTypeListView.setCellFactory(
        view ->
            new ListCell<>() {
              @Override
              protected void updateItem(KeyUsageType item, boolean empty) {
                // Cells are reused, so an empty or null cell must clear its text, or it would keep
                // showing the key usage type it last held.
                super.updateItem(item, empty);
                if (item != null && !empty) {
                  setText(keyUsageTypeUtil.getDisplayName(item));
                } else {
                  setText("");
                }
              }
            });
    certificateRoleBox.setConverter(
        new SimpleStringConverter(
            object -> certificateRoleUtil.getDisplayName((CertificateRole) object)));
    secPartyRoleBox.setConverter(
        new SimpleStringConverter(
            object -> secPartyRoleUtil.getDisplayName((SecPartyRole) object)));
    // Starts the EUI ID load. Until it succeeds the map is null, and choosing a role leaves the
    // EUI ID box empty and disabled.
    loadEuild();
  }

  /**
   * Shows the EUI IDs listed under the selected role's code and enables the box. A null role, a
   * map not yet loaded, or a code missing from the map clears the items and disables the box
   * instead. For example, if the map holds only one code, picking a role with any other code
   * leaves the box empty and disabled.
   */
  private void updateEuiIdBox() {
    SecPartyRole role = secPartyRoleBox.getValue();

    if (role != null) {
      String code = role.getCode();
      if (euiidMap != null && euiidMap.containsKey(code)) {
        euiIdBox.getItems().setAll(euiidMap.get(code));
        euiIdBox.setDisable(false);
        return;
      }
    }

    euiIdBox.getItems().clear();
    euiIdBox.setDisable(true);
  }

  private void setEuiidMap(Map<String, List<String>> euiidMap) {
    this.euiidMap = euiidMap;
  }

  /**
   * Runs the property lookup through the shell with a progress message. On success it takes the
   * entry stored under the EuiIdConfig key and keeps it as the map that updateEuiIdBox reads.
   */
  private void loadEuild() {
    shell.execute(
        ServiceInvocation.create(
                "Loading EuiID information ...",
                () -> organisationServices.getProperty(EUI_ID_CONFIG).execute())
            .onSuccess(map -> setEuiidMap((Map<String, List<String>>) map.get(EUI_ID_CONFIG))));
  }

  public final String getName() {
    return nameField.getText();
  }

  public final InfrastructureType getInfrastructureType() {
    return infrastructureTypeBox.getValue();
  }

  /**
   * Returns the selection model's live list, which follows later changes to the selection rather
   * than being a snapshot.
   */
  public final List<KeyUsageType> getKeyUsageTypes() {
    return keyUsageTypeListView.getSelectionModel().getSelectedItems();
  }

  public final CertificateRole getCertificateRole() {
    return certificateRoleBox.getValue();
  }

  public final SecPartyRole getSecPartyRole() {
    return secPartyRoleBox.getValue();
  }

  public final String getEuiID() {
    return euiIdBox.getValue();
  }
}
