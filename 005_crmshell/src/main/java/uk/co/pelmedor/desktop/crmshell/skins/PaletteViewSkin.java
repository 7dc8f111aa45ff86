/*
 * Lays out a PaletteView's items as cells in a row or column, with a separator before, between and
 * after the cells, and lets the user reorder them by drag and drop while the view is editable. A
 * drag puts the drag prefix plus the item's index on the dragboard, and getDraggedIndex reads it
 * back. Dropping on a separator moves the item into that gap, and dropping on the view past the
 * first or last cell moves it to the start or end. Each move copies the list, reports a SwapInfo
 * to the optional consumer, then calls setAll, whose change fires the items listener and rebuilds
 * the whole view.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import static java.util.stream.Collectors.toList;
import static javafx.geometry.Orientation.HORIZONTAL;
import static javafx.geometry.Orientation.VERTICAL;
import static javafx.scene.input.TransferMode.COPY_OR_MOVE;
import static javafx.scene.input.TransferMode.MOVE;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.css.PseudoClass;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Separator;
import javafx.scene.control.SkinBase;
import javafx.scene.image.WritableImage;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import uk.co.pelmedor.desktop.crmshell.PaletteView;
import uk.co.pelmedor.desktop.crmshell.PaletteView.SwapInfo;
import uk.co.pelmedor.desktop.shell.skins.DragHandleProvider;

public class PaletteViewSkin<T, N extends Node> extends SkinBase<PaletteView<T, N>> {

    /**
     * Set on a separator while a drag hovers over it, so CSS can highlight the target gap.
     */
    private final static PseudoClass dragOver = PseudoClass.getPseudoClass("drag-over");

    /**
     * Replaced on every rebuild; the view's drop handler reads its children to find the cell
     * bounds.
     */
    private Pane pane;
    /**
     * The field keeps a strong reference for the life of the skin, because the weak wrappers
     * registered below hold it only weakly.
     */
    private final InvalidationListener invalidationListener = it -> updateView();

    public PaletteViewSkin(PaletteView<T, N> view) {
        super(view);

        WeakInvalidationListener weakInvalidationListener = new WeakInvalidationListener(invalidationListener);
        view.orientationProperty().addListener(weakInvalidationListener);
        view.getItems().addListener(weakInvalidationListener);

        // Accepting here as well lets drops outside the separators reach the view's own drop
        // handler.
        view.setOnDragOver(evt -> {
            if (view.isEditable()) {
                int index = getDraggedIndex(evt);

                if (index >= 0) {
                    evt.acceptTransferModes(MOVE);
                    evt.consume();
                }
            }
        });

        // Handles drops that no separator consumed. Only drops before the first cell or after the
        // last one move anything.
        view.setOnDragDropped(evt -> {
            if (!view.isEditable()) {
                return;
            }

            int draggedIndex = getDraggedIndex(evt);

            if (draggedIndex >= 0) {
                T item = getSkinnable().getItems().get(draggedIndex);

                // Separators are filtered out, so only cells are compared with the pointer.
                List<Node> children = pane.getChildren().stream().filter(node -> !(node instanceof Separator)).collect(toList());

                Node firstChild = children.getFirst();
                Node lastChild = children.get(children.size() - 1);

                boolean first = false;
                boolean last = false;

                // The pointer position is compared along the layout axis only.
                if(view.getOrientation().equals(HORIZONTAL)) {
                    if (evt.getX() < firstChild.getBoundsInParent().getMinX()) {
                        first = true;
                    } else if (evt.getX() > lastChild.getBoundsInParent().getMaxX()) {
                        last = true;
                    }
                } else {
                    if (evt.getY() < firstChild.getBoundsInParent().getMinY()) {
                        first = true;
                    } else if (evt.getY() > lastChild.getBoundsInParent().getMaxY()) {
                        last = true;
                    }
                }

                // A drop between cells sets neither flag, so index stays -1 and nothing moves;
                // drops on separators are handled and consumed there.
                int index = -1;

                if (first) {
                    index = 0;
                }

                if (last) {
                    // One past the last cell. Example: with 4 items, dragging index 1 here gives
                    // index 4, then newIndex 3 after the decrement, so the item ends up last.
                    index = children.size();
                }

                List<T> tempList = new ArrayList<>(getSkinnable().getItems());

                if (index >= 0) {
                    tempList.remove(draggedIndex);

                    int newIndex = index;
                    // Removing the item first shifts every later position down by one.
                    if (draggedIndex < index) {
                        newIndex--;
                    }

                    tempList.add(newIndex, item);

                    // The consumer is told before the items list changes.
                    Consumer<SwapInfo<T>> swapInfoConsumer = getSkinnable().getSwapInfoConsumer();
                    if (swapInfoConsumer != null) {
                        swapInfoConsumer.accept(new SwapInfo<>(item, draggedIndex, newIndex));
                    }

                    // setAll fires the weak invalidation listener and rebuilds the view.
                    getSkinnable().getItems().setAll(tempList);
                }

                // Consumed whenever the payload was recognised, even if nothing moved.
                evt.consume();
            }
        });

        updateView();
    }

    private void updateView() {
        getChildren().clear();

        pane = null;

        switch (getSkinnable().getOrientation()) {
            case HORIZONTAL -> {
                // The minimum width is tied to the preferred width, so the row never shrinks below
                // its content; the vertical case does the same for height.
                HBox hBox = new HBox() {
                    @Override
                    protected double computeMinWidth(double height) {
                        return prefWidth(height);
                    }
                };

                hBox.setFillHeight(true);
                hBox.setAlignment(Pos.CENTER_LEFT);
                pane = hBox;
            }
            case VERTICAL -> {
                VBox vBox = new VBox() {
                    @Override
                    protected double computeMinHeight(double width) {
                        return super.prefHeight(width);
                    }
                };

                vBox.setFillWidth(true);
                vBox.setAlignment(Pos.TOP_CENTER);
                pane = vBox;
            }
        }

        pane.getStyleClass().add("container");

        // Separator k is the gap in front of item k, and the last separator carries the item
        // count.
        int index = 0;
        pane.getChildren().add(createSeparator(index));

        Callback<T, N> cellFactory = getSkinnable().getCellFactory();

        for (T item : getSkinnable().getItems()) {
            index++;

            N child = cellFactory.call(item);
            
            // If the factory returns a node already in the pane, no second cell or separator is
            // added, but index still advances with the items.
            if(!pane.getChildren().contains(child)) {
	            pane.getChildren().add(child);
	            pane.getChildren().add(createSeparator(index));
	
	            Node dragHandle = child;
	            
	            // A DragHandleProvider cell can be dragged only by its handle, while other cells
	            // are dragged anywhere on the node.
	            if(child instanceof DragHandleProvider) {
	            	dragHandle = ((DragHandleProvider) child).getDragHandle();
	            }
	            
	            dragHandle.setOnDragDetected(evt -> {
	                if (!getSkinnable().isEditable()) {
	                    return;
	                }
	
	                // The edit policy decides, per cell, whether it can be dragged at all.
	                if (getSkinnable().getEditPolicy().call(child)) {
	                    Dragboard dragboard = child.startDragAndDrop(COPY_OR_MOVE);
	
	                    SnapshotParameters params = new SnapshotParameters();
	                    params.setFill(Color.TRANSPARENT);
	
	                    // A snapshot with a transparent fill becomes the image shown under the
	                    // pointer.
	                    WritableImage snapshot = child.snapshot(params, null);
	                    dragboard.setDragView(snapshot);
	
	                    ClipboardContent content = new ClipboardContent();
	                    // The index is looked up when the drag starts, and indexOf returns the
	                    // first equal item, so for duplicates the first occurrence's index is
	                    // sent.
	                    content.putString(getSkinnable().getDragPrefix() + getSkinnable().getItems().indexOf(item));
	                    dragboard.setContent(content);
	
	                    evt.consume();
	                }
	            });
	        }
        }

        getChildren().add(pane);
    }

    /**
     * Returns -1 for a missing string or one without this view's prefix. Otherwise every
     * occurrence of the prefix is removed and the rest is parsed, which throws if it is not a
     * number.
     */
    private int getDraggedIndex(DragEvent evt) {
        String dragString = evt.getDragboard().getString();
        if (dragString != null && dragString.startsWith(getSkinnable().getDragPrefix())) {
            return Integer.parseInt(dragString.replace(getSkinnable().getDragPrefix(), ""));
        }

        return -1;
    }

    private Node createSeparator(int index) {
        // Separators run across the layout direction, so a horizontal row gets vertical
        // separators.
        Orientation orientation = getSkinnable().getOrientation() == VERTICAL ? HORIZONTAL : VERTICAL;
        Separator separator = new Separator(orientation);

        separator.setOnDragEntered(evt -> {
            if (getSkinnable().isEditable()) {
                separator.pseudoClassStateChanged(dragOver, true);
            }
        });

        separator.setOnDragExited(evt -> {
            if (getSkinnable().isEditable()) {
                separator.pseudoClassStateChanged(dragOver, false);
            }
        });

        separator.setOnDragOver(evt -> {
            if (getSkinnable().isEditable()) {
                int draggedIndex = getDraggedIndex(evt);

                if (draggedIndex >= 0) {
                    evt.acceptTransferModes(MOVE);
                    evt.consume();
                }
            }
        });

        separator.setOnDragDropped(evt -> {
            if (getSkinnable().isEditable()) {
                int draggedIndex = getDraggedIndex(evt);

                if (draggedIndex >= 0) {
                    // Example with A,B,C,D: dragging A (0) onto separator 3 gives newIndex 2 and
                    // [B,C,A,D], and dragging D (3) onto separator 1 gives [A,D,B,C].
                    int newIndex = index;
                    if (draggedIndex < index) {
                        newIndex--;
                    }

                    List<T> tempList = new ArrayList<>(getSkinnable().getItems());

                    // The separators right before and after the dragged item give newIndex equal
                    // to draggedIndex. Example: item 2 dropped on separator 3 gives newIndex 2, so
                    // no change is reported.
                    if(draggedIndex != newIndex) {
                        T item = tempList.remove(draggedIndex);
                        tempList.add(newIndex, item);

                        Consumer<SwapInfo<T>> swapInfoConsumer = getSkinnable().getSwapInfoConsumer();
                        if (swapInfoConsumer != null) {
                            swapInfoConsumer.accept(new SwapInfo<>(item, draggedIndex, newIndex));
                        }

                        getSkinnable().getItems().setAll(tempList);
                    }

                    evt.consume();
                }
            }
        });

        return separator;
    }
}
