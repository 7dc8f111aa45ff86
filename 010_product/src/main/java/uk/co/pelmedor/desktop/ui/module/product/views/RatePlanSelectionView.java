/*
 * Holds the state of a rate plan picker: the plans on offer, the plans currently selected, and a
 * selection mode that defaults to MULTIPLE, while drawing is left to RatePlanSelectionViewSkin.
 * Both lists are final and start empty, so callers change their contents instead of replacing
 * them.
 */
package uk.co.pelmedor.desktop.ui.module.product.views;

import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Control;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Skin;

import uk.co.pelmedor.crm.product.management.model.RatePlanLite;
import uk.co.pelmedor.desktop.crmshell.CrmShell;
import uk.co.pelmedor.desktop.ui.module.product.skin.RatePlanSelectionViewSkin;

public class RatePlanSelectionView<T extends RatePlanLite> extends Control {

	private final CrmShell shell;
	private final String viewId;

	public RatePlanSelectionView(CrmShell shell, String viewId) {
		// A null shell or view id throws NullPointerException at construction.
		this.shell = Objects.requireNonNull(shell);
		this.viewId = Objects.requireNonNull(viewId);
		getStyleClass().add("rate-plan-selection-view");
	}

	@Override
	protected Skin<?> createDefaultSkin() { return new RatePlanSelectionViewSkin<>(this); }

	public CrmShell getShell() { return shell; }
	public final String getViewId() { return viewId; }

	private final ObservableList<T> ratePlans = FXCollections.observableArrayList();
	public final ObservableList<T> getRatePlans() { return ratePlans; }
	private final ObservableList<T> selectedRatePlans = FXCollections.observableArrayList();
	public final ObservableList<T> getSelectedRatePlans() { return selectedRatePlans; }

	private final ObjectProperty<SelectionMode> selectionMode = new SimpleObjectProperty<>(this, "selectionMode", SelectionMode.MULTIPLE);
	public SelectionMode getSelectionMode() { return selectionMode.get(); }
	public ObjectProperty<SelectionMode> selectionModeProperty() { return selectionMode; }
	public void setSelectionMode(SelectionMode selectionMode) { this.selectionMode.set(selectionMode); }
}
