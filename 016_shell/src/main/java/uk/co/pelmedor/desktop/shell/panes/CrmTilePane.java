/*
 * Lays out children as tiles that grow to fill the row exactly, so there is no spare space at the
 * end. If every child fits in one row, the width is shared among the children; otherwise the
 * leftover width is split among the tiles of each row. Heights scale by the same ratio as widths,
 * and results go through pref size and translate offsets.
 */
package uk.co.pelmedor.desktop.shell.panes;

import javafx.collections.ObservableList;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.layout.Pane;

public class CrmTilePane extends CrmTilePaneBase {

    private void multiLineLayout(int totalLen, ObservableList<Node> nodes, double blankLen, int msgLen, double nodeLen) {
        double big = blankLen/msgLen;
        double bigTile = computeTileWidth() + big;
        double bigHeight = computeTileHeight()*(bigTile/computeTileWidth());

        // (totalLen-1)/msgLen+1 rounds the row count up, for example 9 tiles at 4 per row give 3
        // rows, and the last row has no gap below it.
        setBaseHeight(((totalLen-1)/msgLen+1)*(bigHeight+getVgap())-getVgap() + getVerInset());

        layoutNode(totalLen, nodes, msgLen, bigTile, bigHeight);
    }

    private void singleLineLayout(int totalLen, ObservableList<Node> nodes, double rowWidth, int eachRowLen, double titleWidth) {
        // All totalLen tiles share the row after totalLen-1 gaps, so 3 tiles in width 320 with
        // hgap 10 are each 100 wide.
        double blankWidth = ((rowWidth)-getHgap()*(totalLen-1))/totalLen;
        double bigHeight = computeTileHeight()*(blankWidth/titleWidth);

        setBaseHeight(bigHeight + getVerInset());

        layoutNode(totalLen, nodes, eachRowLen,  blankWidth, bigHeight);
    }

    private void layoutNode(int totalLen, ObservableList<Node> nodes, int rowLen,
                               double cellWidth, double cellHeight) {
        for (int i = 0, j=0; i < totalLen; i++,j+=2) {
            // Each child must be a Pane, or this cast throws.
            Pane pane = (Pane)nodes.get(i);
            pane.setPrefSize(cellWidth, cellHeight);

            pane.setTranslateX(getInset(Side.LEFT) + i % rowLen * cellWidth + i % rowLen * getHgap());
            pane.setTranslateY(getInset(Side.TOP) + i / rowLen * cellHeight + i / rowLen * getVgap());
        }
    }


    @Override
    protected void layoutChildren() {
        super.layoutChildren();

        ObservableList<Node> nodes = getChildren();
        int totalLen = nodes.size();
        if (totalLen <= 0) {
            return;
        }

        double rowWidth = getWidth()-getHorInset();
        double tileWidth = computeTileWidth();
        // This is the width left after the whole tile-plus-gap slots, plus one hgap because the
        // last tile needs no trailing gap. For example, width 500, tile 100 and hgap 10 give 60+10
        // = 70, which multiLineLayout splits into 17.5 per tile, so 4*117.5+3*10 = 500.
        double blankWidth = rowWidth%(tileWidth + getHgap()) + getHgap();
        int eachRowLen = (int) (rowWidth /(tileWidth + getHgap()));
        if (eachRowLen == 0) {
            return;
        }

       // The test is strict, so when the children fill exactly one row the multi-line path is
       // used.
       if (eachRowLen > totalLen) {
           singleLineLayout(totalLen, nodes, rowWidth, eachRowLen, tileWidth);
       } else {
           multiLineLayout(totalLen, nodes, blankWidth, eachRowLen, tileWidth);
       }
    }
}
