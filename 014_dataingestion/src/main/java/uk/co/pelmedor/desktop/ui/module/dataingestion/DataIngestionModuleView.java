/*
 * Hosts the data ingestion screen under the module toolbar, showing the launch pad view in the
 * centre when the start page is active. MPANs added through showMpan go into a list property that
 * the launch pad controller is bound to, so the controller sees each addition.
 */
package uk.co.pelmedor.desktop.ui.module.dataingestion;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import javafx.application.Platform;
import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

import uk.co.pelmedor.desktop.crmshell.CrmModuleView;
import uk.co.pelmedor.desktop.crmshell.model.MPAN;
import uk.co.pelmedor.desktop.ui.module.dataingestion.launchpad.DataIngestionLaunchPadView;

@Singleton
public class DataIngestionModuleView extends CrmModuleView<DataIngestionModule> {
    private Node activeView;

    /**
     * A provider for the singleton launch pad, so the constructor and updateActiveView reach the
     * same instance.
     */
    private final Provider<DataIngestionLaunchPadView> launchPadViewProvider;

    @Inject
    public DataIngestionModuleView(DataIngestionModule module,
                                   DataIngestionToolBar toolBar,
                                   Provider<DataIngestionLaunchPadView> launchPadViewProvider) {
        super(module);

        this.launchPadViewProvider = launchPadViewProvider;

        // The mpans field initializer has already run here, because instance initializers run
        // right after super returns, so the binding targets a live list property.
        var launcPadView = this.launchPadViewProvider.get();
        launcPadView.getController().mpansProperty().bind(mpansProperty());

        setTop(toolBar);
        updateActiveView("initial update from constructor");
    }

    @Override
    protected void refreshStartPage() {
        super.refreshStartPage();
    }

    @Override
    protected void updateActiveView(String reason) {
        super.updateActiveView(reason);

        // Hides the previous view and drops it from layout before a new one is chosen.
        if (activeView != null) {
            activeView.setManaged(false);
            activeView.setVisible(false);
        }

        if (isShowStartPage()) {
            activeView = launchPadViewProvider.get().getView();
        }

        // A node can have only one parent, so it is removed from any other Pane before it becomes
        // the centre.
        if (!getChildren().contains(activeView)) {
            if (activeView.getParent() != null) {
                Parent parent = (Parent) activeView.getParent();
                if (parent instanceof Pane) {
                    ((Pane) parent).getChildren().remove(activeView);
                }
            }
            setCenter(activeView);
            StackPane.setAlignment(activeView, Pos.TOP_CENTER);
        }

        activeView.setManaged(true);
        activeView.setVisible(true);

        // Focus is requested on a later FX pulse, after the scene graph change has been applied.
        Platform.runLater(() -> activeView.requestFocus());
    }

    private final ListProperty<MPAN> mpans = new SimpleListProperty<>(this, "mpans", FXCollections.observableArrayList());

    public final ObservableList<MPAN> getMpans() {
        return mpans.get();
    }

    public final ListProperty<MPAN> mpansProperty() {
        return mpans;
    }

    public final void setMpans(ObservableList<MPAN> mpans) {
        this.mpans.set(mpans);
    }

    public void showMpan(MPAN mpan) {
        getMpans().add(mpan);
    }
}
