/*
 * Places managed children as fixed-size tiles in rows and splits the spare row width into equal
 * gaps before, between and after the tiles. It also reports the content height to the base class
 * through setBaseHeight.
 */
package uk.co.pelmedor.desktop.shell.panes;

import java.util.List;

import javafx.geometry.Side;
import javafx.scene.Node;

public class CrmFixedSizeTilePane extends CrmTilePaneBase {

    @Override
    protected void layoutChildren() {
        super.layoutChildren();

        List<Node> managedChildren = getManagedChildren();
        int totalLen = managedChildren.size();
        if (totalLen == 0) {
            return;
        }

        double rowWidth = getWidth()-getHorInset();
        double tileWidth = computeTileWidth();
        int eachRowLen = (int)(rowWidth/(tileWidth+getHgap()));
        // Zero when the row is narrower than one tile plus one gap, and in that case no child is
        // positioned.
        if (eachRowLen == 0) {
            return;
        }
        // For example, width 500, tile 100 and hgap 10 give 4 per row, so newHgap = (500-400)/5 =
        // 20.
        double newHgap = (rowWidth-tileWidth*eachRowLen)/(eachRowLen+1);
        double rowSize = Math.ceil(managedChildren.size()*1.0/eachRowLen);
        double cellHeight = computeTileHeight()*rowSize;

        setBaseHeight(cellHeight + (rowSize -1)*getVgap() + getVerInset());

        for (int i = 0; i < totalLen; i++) {
            Node node = managedChildren.get(i);
            node.setLayoutX(getInset(Side.LEFT) + i% eachRowLen*tileWidth + ((i% eachRowLen)+1) * newHgap);
            node.setLayoutY(getInset(Side.TOP) + (i/ eachRowLen) * computeTileHeight() + (i/ eachRowLen) * getVgap());
        }
    }
}
