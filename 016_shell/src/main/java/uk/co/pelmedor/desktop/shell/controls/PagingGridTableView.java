/*
 * Stacks a grid table above paging controls in a vertical box. The page size and total item count
 * live on this class and are bound one way into the paging controls, so callers set them here.
 */
package uk.co.pelmedor.desktop.shell.controls;

import com.dlsc.gemsfx.PagingControls;
import com.dlsc.gemsfx.gridtable.GridTableView;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class PagingGridTableView<S> extends VBox {

	private GridTableView<S> gridTableView;
	private PagingControls pagingControls;

	public PagingGridTableView() {
		getStyleClass().add("paging-grid-table-view");

		gridTableView = new GridTableView<>();
		pagingControls = new PagingControls();
		pagingControls.setFirstLastPageDisplayMode(PagingControls.FirstLastPageDisplayMode.SHOW_PAGE_BUTTONS);
		// Field initializers run before this constructor body even though they are declared later,
		// so pageSize (default 20) and totalItemCount (default 0) already exist here. Once bound,
		// setting these values on the PagingControls directly throws.
		pagingControls.pageSizeProperty().bind(pageSizeProperty());
		pagingControls.totalItemCountProperty().bind(totalItemCountProperty());

		// The table takes all extra height, while the paging bar keeps its preferred height.
		VBox.setVgrow(gridTableView, Priority.ALWAYS);
		VBox.setVgrow(pagingControls, Priority.NEVER);

		getChildren().addAll(gridTableView, pagingControls);
	}

	public GridTableView<S> getGridTableView() {
		return gridTableView;
	}

	public PagingControls getPagingControls() {
		return pagingControls;
	}

	private final IntegerProperty totalItemCount = new SimpleIntegerProperty(this, "totalItemCount");

	public int getTotalItemCount() {
		return totalItemCount.get();
	}

	public IntegerProperty totalItemCountProperty() {
		return totalItemCount;
	}

	public void setTotalItemCount(int totalItemCount) {
		this.totalItemCount.set(totalItemCount);
	}

	private final IntegerProperty pageSize = new SimpleIntegerProperty(this, "pageSize", 20);

	public final int getPageSize() {
		return pageSize.get();
	}

	public final IntegerProperty pageSizeProperty() {
		return pageSize;
	}

	public final void setPageSize(int pageSize) {
		this.pageSize.set(pageSize);
	}

}
