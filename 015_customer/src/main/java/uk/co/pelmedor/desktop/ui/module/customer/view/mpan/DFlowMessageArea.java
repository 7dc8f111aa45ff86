/*
 * A wrapping text area that always shows its length, limits input to a 200-character range and
 * excludes line breaks, with a tip telling the user both limits.
 */
package uk.co.pelmedor.desktop.ui.module.customer.view.mpan;

import com.dlsc.gemsfx.LimitedTextArea;
import com.dlsc.gemsfx.util.IntegerRange;

public class DFlowMessageArea extends LimitedTextArea {
    public DFlowMessageArea() {
        getStyleClass().add("dflow-message-area");
        setWrapText(true);
        setLengthDisplayMode(LengthDisplayMode.ALWAYS_SHOW);
        setCharacterRangeLimit(new IntegerRange(200));
        // Both "\r" and "\n" are listed, so neither character of a line break can get into the
        // text.
        getExcludedItems().addAll("\r", "\n");
        setTips("Maximum of 200 characters. New lines are not permitted.");
    }
}
