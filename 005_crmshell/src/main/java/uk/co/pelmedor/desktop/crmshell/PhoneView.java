/*
 * A singleton phone control that holds an injected dialer and two observable call lists, incoming
 * and recent, and is drawn by PhoneViewSkin. Its two nested list cells render Call items and
 * express call state through CSS pseudo-classes. CallListCell shows the number with an icon and a
 * detail line. IncomingCallListCell shows the number and marks the answer status.
 */
package uk.co.pelmedor.desktop.crmshell;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.Skin;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import uk.co.pelmedor.desktop.crmshell.model.Call;
import uk.co.pelmedor.desktop.crmshell.skins.PhoneViewSkin;
import uk.co.pelmedor.desktop.crmshell.util.TimeUtils;

@Singleton
public class PhoneView extends Control {

    @Inject
    private PhoneDialer dialer;

    public PhoneView() {
        getStyleClass().add("phone-view");
    }

    @Override
    public void requestFocus() {
        // Focus is forwarded only while the dialer is visible; otherwise the call does nothing and
        // the view itself takes no focus.
        if (dialer.isVisible()) {
            dialer.requestFocus();
        }
    }

    public PhoneDialer getDialer() {
        return dialer;
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new PhoneViewSkin(this);
    }


    /**
     * Calls shown in the incoming section; callers fill this list directly.
     */
    private final ObservableList<Call> incomingCalls = FXCollections.observableArrayList();

    public ObservableList<Call> getIncomingCalls() {
        return incomingCalls;
    }

    /**
     * Calls shown in the recent section; callers fill this list directly.
     */
    private final ObservableList<Call> recentCalls = FXCollections.observableArrayList();

    public ObservableList<Call> getRecentCalls() {
        return recentCalls;
    }

    /**
     * Builds its graphic once in the constructor and only updates label texts and pseudo-classes
     * per item.
     */
    public static class CallListCell extends ListCell<Call> {
        private static final PseudoClass INCOMING_PSEUDO_CLASS = PseudoClass.getPseudoClass("incoming");
        private static final PseudoClass OUTGOING_PSEUDO_CLASS = PseudoClass.getPseudoClass("outgoing");
        private final Label detailLabel;
        private final VBox graphic;
        private final Label number;

        public CallListCell() {
            getStyleClass().add("call-list-cell");

            // An empty region whose look comes from the "icon" and "fixed-size" style classes in
            // CSS.
            Region icon = new Region();
            icon.getStyleClass().addAll("icon", "fixed-size");

            number = new Label("", icon);
            number.getStyleClass().add("phone-number");

            detailLabel = new Label();
            detailLabel.getStyleClass().addAll("detail");

            graphic = new VBox();
            graphic.getStyleClass().add("graphic-box");
            graphic.getChildren().add(number);
            graphic.getChildren().add(detailLabel);
        }

        @Override
        protected void updateItem(Call item, boolean empty) {
            super.updateItem(item, empty);
            if (!empty && item != null) {
                // The two pseudo-classes are set as opposites, so exactly one is active for a
                // shown call.
                pseudoClassStateChanged(INCOMING_PSEUDO_CLASS, item.isIncoming());
                pseudoClassStateChanged(OUTGOING_PSEUDO_CLASS, !item.isIncoming());

                number.setText(item.getNumber());

                // The detail reads "<time ago>  ·  #<id>", with two spaces on each side of the
                // middle dot.
                long secondsSince = TimeUtils.secondsSince(item.getDateTime());
                String timeAgo = TimeUtils.formatTimeAgo(secondsSince);
                detailLabel.setText(String.format("%s  \u00b7  #%s", timeAgo, item.getId()));

                setGraphic(graphic);
            } else {
                // Clearing both pseudo-classes keeps a reused empty cell from keeping the last
                // call's styling; the labels keep their text but the graphic is removed.
                pseudoClassStateChanged(INCOMING_PSEUDO_CLASS, false);
                pseudoClassStateChanged(OUTGOING_PSEUDO_CLASS, false);
                setGraphic(null);
            }
        }
    }

    /**
     * Shows only the number as text and marks the answer status with a pseudo-class.
     */
    public static class IncomingCallListCell extends ListCell<Call> {
        private static final PseudoClass ANSWERED_PSEUDO_CLASS = PseudoClass.getPseudoClass("answered");
        private static final PseudoClass MISSED_PSEUDO_CLASS = PseudoClass.getPseudoClass("missed");
        private static final PseudoClass REJECTED_PSEUDO_CLASS = PseudoClass.getPseudoClass("rejected");

        public IncomingCallListCell() {
            getStyleClass().add("incoming-call-list-cell");
        }

        @Override
        protected void updateItem(Call item, boolean empty) {
            super.updateItem(item, empty);
            if (!empty && item != null) {
                // At most one of the three is active; a status outside these three leaves all of
                // them off.
                pseudoClassStateChanged(ANSWERED_PSEUDO_CLASS, item.getAnswerStatus() == Call.AnswerStatus.ANSWERED);
                pseudoClassStateChanged(MISSED_PSEUDO_CLASS, item.getAnswerStatus() == Call.AnswerStatus.MISSED);
                pseudoClassStateChanged(REJECTED_PSEUDO_CLASS, item.getAnswerStatus() == Call.AnswerStatus.REJECTED);

                setText(item.getNumber());
            } else {
                pseudoClassStateChanged(ANSWERED_PSEUDO_CLASS, false);
                pseudoClassStateChanged(MISSED_PSEUDO_CLASS, false);
                pseudoClassStateChanged(REJECTED_PSEUDO_CLASS, false);
                setText(null);
            }
        }
    }
}
