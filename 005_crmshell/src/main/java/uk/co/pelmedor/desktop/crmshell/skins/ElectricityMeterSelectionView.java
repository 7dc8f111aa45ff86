/*
 * Shows electricity meters in the list that MeterSelectionViewBase manages. It supplies the base
 * class with two hooks: how to pull electricity meters out of search results, and how to fetch one
 * meter by number through meterDataHUBServices. The constructor installs a cell factory. Each
 * ElectricityMeterListCell owns one ElectricityMeterView taken from shell and shows only that
 * graphic. The cell ties the view's visibility and selection to the cell's own state, and its save
 * callback rebuilds the list so that cells are recreated without losing the selection.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import com.dlsc.retrofitfx.ServiceInvocation;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ListCell;

import uk.co.pelmedor.crm.meter.data.common.ElectricityMeter;
import uk.co.pelmedor.crm.meter.data.common.UtilitySearchResults;
import uk.co.pelmedor.desktop.crmshell.view.meter.ElectricityMeterView;

public class ElectricityMeterSelectionView extends MeterSelectionViewBase<ElectricityMeter>
{

    public ElectricityMeterSelectionView()
    {
        getStyleClass().add("electricity-meter-selection-view");
        // The lambda parameter shadows the listView field. Each cell the ListView creates gets its
        // own view instance.
        listView.setCellFactory(listView -> new ElectricityMeterListCell());
    }



    @Override
    protected List<ElectricityMeter> getMeters(UtilitySearchResults results)
    {
        return results.getElectricityMeters();
    }

    @Override
    protected ServiceInvocation.ServiceSupplier<ElectricityMeter> getLoadMeterByMPRNServiceSupplier(String mpan)
    {
        // The service call is deferred: execute() runs only when the returned supplier is invoked,
        // not when this method is called.
        return () -> meterDataHUBServices.getElectricityMeterByMPRN(mpan).execute();
    }

    class ElectricityMeterListCell extends ListCell<ElectricityMeter>
    {

        /**
         * ListView reuses cells, so this one view shows many meters over time; updateItem swaps
         * the meter in.
         */
        private final ElectricityMeterView view = shell.getInstance(ElectricityMeterView.class);

        public ElectricityMeterListCell()
        {
            setGraphic(view.getView());
            setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            // updateItem does not clear the meter when the cell becomes empty. Hiding the graphic
            // on empty cells keeps stale meter data out of sight.
            view.getView().visibleProperty().bind(emptyProperty().not());
            view.getController().selectedProperty().bind(selectedProperty());
            view.getController().setOnSave(() -> {

                // The indices are copied into a new list first, because swapping the items list
                // changes the selection model's live index list.
                List<Integer> selectedIndices = new ArrayList<>(getListView().getSelectionModel().getSelectedIndices());
                
                // To force the ListCells to be recreated we must do this dance
                ObservableList<ElectricityMeter> items = (getListView().getItems());
                // Swapping to an empty list and then back makes the ListView discard its cells and
                // build new ones from the same items.
                getListView().setItems(FXCollections.observableArrayList());
                getListView().setItems(items);
                // Each saved index is selected again. For example, saved indices [0, 3] reselect
                // the first and fourth rows of the restored list.
                selectedIndices.forEach(index -> getListView().getSelectionModel().select(index));
            });
        }

        @Override
        protected void updateItem(ElectricityMeter meter, boolean empty)
        {
            super.updateItem(meter, empty);
            // Null or empty updates leave the controller's last meter in place; the visibility
            // binding hides it.
            if (!empty && meter != null)
            {
                view.getController().setMeter(meter);
            }
        }
    }
}
