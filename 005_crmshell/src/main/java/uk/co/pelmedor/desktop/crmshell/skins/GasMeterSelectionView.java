/*
 * Shows gas meters in the list that MeterSelectionViewBase manages. It pulls gas meters from
 * search results and returns a deferred service call that fetches one gas meter by number. Each
 * GasMeterListCell owns one GasMeterView from shell and shows it as its only graphic, hidden while
 * the cell is empty. A "Refresh" context-menu item on each cell clears the meters and asks the
 * base class to reload them for its current address.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import com.dlsc.retrofitfx.ServiceInvocation;

import java.util.List;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ListCell;
import javafx.scene.control.MenuItem;

import uk.co.pelmedor.crm.meter.data.common.GasMeter;
import uk.co.pelmedor.crm.meter.data.common.UtilitySearchResults;
import uk.co.pelmedor.desktop.crmshell.view.meter.GasMeterController;
import uk.co.pelmedor.desktop.crmshell.view.meter.GasMeterView;

public class GasMeterSelectionView extends MeterSelectionViewBase<GasMeter>
{
    public GasMeterSelectionView()
    {
        getStyleClass().add("gas-meter-selection-view");
        listView.setCellFactory(listView -> new GasMeterListCell());
    }

    @Override
    protected List<GasMeter> getMeters(UtilitySearchResults results)
    {
        return results.getGasMeters();
    }

    @Override
    protected ServiceInvocation.ServiceSupplier<GasMeter> getLoadMeterByMPRNServiceSupplier(String mpan)
    {
        // The call is made only when the returned supplier is invoked; building the lambda does
        // nothing.
        return () -> meterDataHUBServices.getGasMeterByMPRN(mpan).execute();
    }

    class GasMeterListCell extends ListCell<GasMeter>
    {

        /**
         * Each cell has its own view. Because ListView reuses cells, that view is given new meters
         * through updateItem.
         */
        private final GasMeterView view = shell.getInstance(GasMeterView.class);

        public GasMeterListCell()
        {
            setGraphic(view.getView());
            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            view.getView().visibleProperty().bind(emptyProperty().not());
            final ContextMenu menu = new ContextMenu();
            final MenuItem refreshItem = new MenuItem("Refresh");
            refreshItem.setOnAction(evt -> {
                // Clears what getMeters() returns before the reload for getAddress() is requested.
                // The no-argument getMeters here belongs to the base class, not the results
                // overload above.
                getMeters().clear();
                updateMeterListBasedOnUDPRN(getAddress());
            });
            menu.getItems().add(refreshItem);
            setContextMenu(menu);
        }

        @Override
        protected void updateItem(GasMeter item, boolean empty)
        {
            super.updateItem(item, empty);
            if (!empty && item != null)
            {
                // The presenter must be a GasMeterController, or this cast throws
                // ClassCastException. Empty or null updates skip this step and leave the last
                // meter hidden.
                GasMeterController controller = (GasMeterController) view.getPresenter();
                controller.setMeter(item);
            }
        }
    }
}
