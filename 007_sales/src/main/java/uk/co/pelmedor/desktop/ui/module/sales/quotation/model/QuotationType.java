/*
 * Names the four quotation kinds; getDesc builds each one's display text from its constant via
 * EnumUtil.
 */
package uk.co.pelmedor.desktop.ui.module.sales.quotation.model;

import uk.co.pelmedor.common.javafx.util.EnumUtil;

public enum QuotationType {

    GAS,

    ELECTRICITY,

    DEVICES,

    SUBSCRIPTIONS;

    public String getDesc() {
        return EnumUtil.formatEnumNameAsTitleCase(this);
    }
}
