/*
 * Lets the user pick one PCDInfo from a searchable combo box and shows its details underneath. The
 * combo box reads the public items list and writes each pick into selectedPCDInfo. That property
 * drives the rest: RatePlanInfoPane is bound to it and lays out product data, and InfoPane listens
 * to it and loads the contract's conditions through the injected shell and
 * ProductContractsService. Both injected fields are used as soon as a selection with an ID
 * appears, including the automatic first-item selection, so injection must happen before items are
 * added.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import com.dlsc.gemsfx.util.SimpleStringConverter;
import com.dlsc.retrofitfx.ServiceInvocation;

import jakarta.inject.Inject;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.Skin;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.StringUtils;
import org.controlsfx.control.SearchableComboBox;

import uk.co.pelmedor.crm.contract.management.model.PCDInfo;
import uk.co.pelmedor.crm.contract.management.model.ProductContractCondition;
import uk.co.pelmedor.crm.product.management.client.ProductContractsService;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.shell.controls.PrettyScrollPane;

public class PCDSelectionView extends Control {

	/**
	 * Built once in the constructor; the skin only adds it as its child.
	 */
	private final VBox vBox = new VBox();

	@Inject
	private CrmShell shell;

	@Inject
	private ProductContractsService productContractsService;

	public PCDSelectionView() {
		vBox.setFillWidth(true);
		vBox.getStyleClass().add("pcd-selection-view");

		SearchableComboBox<PCDInfo> selectionBox = new SearchableComboBox<>();
		// Stays disabled while the items list is empty.
		selectionBox.disableProperty().bind(Bindings.isEmpty(getItems()));
		selectionBox.getStyleClass().add("selection-box");
		selectionBox.setPromptText("Select a contract ...");
		selectionBox.setConverter(new SimpleStringConverter<>(PCDInfo::getName, ""));
		selectionBox.setMaxWidth(Double.MAX_VALUE);
		selectionBox.setItems(getItems());
		// One-way: a pick in the combo box sets selectedPCDInfo, but setting selectedPCDInfo from
		// outside does not move the combo box.
		selectionBox.getSelectionModel().selectedItemProperty().addListener(it -> setSelectedPCDInfo(selectionBox.getSelectionModel().getSelectedItem()));

		// The cast picks the InvalidationListener overload of addListener, since a bare lambda
		// would be ambiguous against ListChangeListener. Example: setAll with three items while
		// nothing is selected selects item 0, which sets selectedPCDInfo and starts loading its
		// conditions.
		getItems().addListener((InvalidationListener) it -> {
			if (!getItems().isEmpty() && selectionBox.getSelectionModel().isEmpty()) {
				// default selection of first item:
				selectionBox.getSelectionModel().select(0);
			}
		});

		InfoPane infoPane = new InfoPane();
		// Every selection change clears the conditions and starts a new load.
		selectedPCDInfo.addListener(it -> infoPane.updateView());
		// Only visibility is bound, so the pane keeps its layout space while hidden.
		infoPane.visibleProperty().bind(selectedPCDInfoProperty().isNotNull());

		vBox.getChildren().addAll(selectionBox, infoPane);
	}

	@Override
	protected Skin<?> createDefaultSkin() {
		return new MySkin(this);
	}

	class MySkin extends SkinBase<PCDSelectionView> {

		public MySkin(PCDSelectionView control) {
			super(control);
			getChildren().add(vBox);
		}
	}

	class InfoPane extends VBox {

		private final VBox conditionsBox = new VBox();

		public InfoPane() {
			getStyleClass().add("info-pane");

			Label title = new Label("Contract Conditions");
			title.getStyleClass().add("heading2");

			Separator separator = new Separator(Orientation.HORIZONTAL);

			conditionsBox.getStyleClass().add("conditions-box");

			// The scroll pane takes all the vertical space left under the title and separator.
			PrettyScrollPane scrollPane = new PrettyScrollPane(conditionsBox);
			scrollPane.setFitToWidth(true);
			scrollPane.setFitToHeight(true);
			VBox.setVgrow(scrollPane, Priority.ALWAYS);

			RatePlanInfoPane ratePlanPane = new RatePlanInfoPane();
			// Through this binding the rate plan pane follows the selection without going through
			// updateView.
			ratePlanPane.infoProperty().bind(selectedPCDInfoProperty());

			getChildren().setAll(ratePlanPane, title, separator, scrollPane);
		}

		/**
		 * Clears the old conditions at once, so they never stay on screen while the next contract
		 * loads; the labels are only added later, in onSuccess.
		 */
		private void updateView() {
			conditionsBox.getChildren().clear();

			PCDInfo info = getSelectedPCDInfo();
			if (info != null) {
				String contractId = info.getProductContractDefinitionId();
				if (StringUtils.isNotBlank(contractId)) {
					// The contract is fetched by ID through the service call handed to the shell,
					// and the result arrives in onSuccess.
					shell.execute(ServiceInvocation.create("Loading contract ...", () -> productContractsService.getProductContract(contractId).execute())
							.onSuccess(pcd -> {
								// If the service returns null, the box is left empty.
								// A result for a contract that is no longer selected is ignored.
								if (pcd != null && getSelectedPCDInfo() == info) {
									List<ProductContractCondition> conditions = pcd.getProductContractConditions();

									if (conditions != null && !conditions.isEmpty()) {
										conditions.forEach(condition -> {
											Label conditionLabel = new Label("\u2022 " + condition.getName().toUpperCase());
											conditionLabel.getStyleClass().add("condition-label");
											conditionsBox.getChildren().add(conditionLabel);
										});

										// A list of conditions is aligned top-left, while the
										// single no-conditions message is centred.
										conditionsBox.setAlignment(Pos.TOP_LEFT);
									} else {
										Label label = new Label("THIS CONTRACT DEFINES NO CONDITIONS");
										label.getStyleClass().add("condition-label");

										conditionsBox.getChildren().setAll(label);
										conditionsBox.setAlignment(Pos.CENTER);
									}
								}
							})
					);
				} else {
					// With a blank or missing ID nothing is loaded and the conditions box stays
					// empty.
					shell.showError("Missing PCD ID", "The selected PCD does not contain the ID of the PCD.");
				}
			}
		}
	}

	/**
	 * The same list instance is handed to the combo box, so changes here show there directly.
	 * Field initialisers run before the constructor body, so this list and selectedPCDInfo already
	 * exist when the constructor uses them.
	 */
	private final ObservableList<PCDInfo> items = FXCollections.observableArrayList();

	public ObservableList<PCDInfo> getItems() {
		return items;
	}

	private final ObjectProperty<PCDInfo> selectedPCDInfo = new SimpleObjectProperty<>(this, "selectedPCDInfo");

	public PCDInfo getSelectedPCDInfo() {
		return selectedPCDInfo.get();
	}

	public ObjectProperty<PCDInfo> selectedPCDInfoProperty() {
		return selectedPCDInfo;
	}

	public void setSelectedPCDInfo(PCDInfo selectedPCDInfo) {
		this.selectedPCDInfo.set(selectedPCDInfo);
	}

	/**
	 * Static, so it sees nothing of the outer control and shows only what its own info property
	 * holds.
	 */
	private static class RatePlanInfoPane extends VBox {

		private static final int COL_COUNT = 4;

		private final Label nameLabel = new Label();
		private final GridPane gridPane = new GridPane();

		public RatePlanInfoPane() {
			getStyleClass().add("rate-plan-info-pane");
			setFillWidth(true);

			nameLabel.getStyleClass().add("name-label");

			gridPane.getStyleClass().add("grid-pane");
			gridPane.setVgap(20);

			// Four columns of 25% each.
			for(int i=0;i<COL_COUNT;i++) {
				ColumnConstraints column = new ColumnConstraints();
				column.setPercentWidth(100.0 / COL_COUNT);

				gridPane.getColumnConstraints().add(column);
			}

			info.addListener(it -> updateView());

			getChildren().addAll(nameLabel, gridPane);
		}

		private final ObjectProperty<PCDInfo> info = new SimpleObjectProperty<>(this, "info");

		public PCDInfo getInfo() {
			return info.get();
		}

		public ObjectProperty<PCDInfo> infoProperty() {
			return info;
		}

		public void setInfo(PCDInfo info) {
			this.info.set(info);
		}

		/**
		 * Puts each key/value pair of every product-data map in a cell, with the key over the
		 * value, filling rows left to right in the maps' key order. The column count carries over
		 * between maps, so a new map does not start a new row. Example: maps with 3 and 2 keys
		 * fill cells (0,0), (1,0), (2,0), (3,0) and then (0,1).
		 */
		private void updateView() {
			gridPane.getChildren().clear();

			PCDInfo info = getInfo();

			if (info != null) {
				nameLabel.setText(info.getName());

				List<Map<String, Object>> productDataList = info.getProductData();

				if (productDataList != null) {
					int row = 0;
					int col = 0;

					for (Map<String, Object> productData : productDataList) {
						for (String key : productData.keySet()) {
							// A null value gives a label with no text.
							String value = Objects.toString(productData.get(key), "");

							Label keyLabel = new Label(key);
							Label valueLabel = new Label(value);

							valueLabel.setWrapText(true);
							// NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so the minimum height
							// follows the wrapped text and the label is never cut short.
							valueLabel.setMinHeight(Double.NEGATIVE_INFINITY);
							valueLabel.setMaxWidth(250);

							keyLabel.getStyleClass().add("field-title");
							valueLabel.getStyleClass().add("field-value");

							VBox vBox = new VBox(keyLabel, valueLabel);
							vBox.getStyleClass().add("key-value-column");

							gridPane.add(vBox, col, row);
							GridPane.setHgrow(vBox, Priority.ALWAYS);

							col++;

							if(col >= COL_COUNT) {
								col = 0;
								row++;
							}
						}
					}
				}

			} else {
				// No selection clears the name as well as the grid.
				nameLabel.setText("");
				gridPane.getChildren().clear();
			}
		}
	}
}
