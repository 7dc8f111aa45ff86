/*
 * A wrapping text area with its length display always shown, a character range of 200, and
 * carriage return and newline excluded, plus a tip stating those limits.
 */
package uk.co.pelmedor.desktop.crmshell;

import com.dlsc.gemsfx.LimitedTextArea;
import com.dlsc.gemsfx.util.IntegerRange;

public class DFlowMessageArea extends LimitedTextArea {

    public DFlowMessageArea() {
        getStyleClass().add("dflow-message-area");
        setWrapText(true);
        setLengthDisplayMode(LengthDisplayMode.ALWAYS_SHOW);
        setCharacterRangeLimit(new IntegerRange(200));
        getExcludedItems().addAll("\r", "\n");
        setTips("Maximum of 200 characters. New lines are not permitted.");
    }
}
