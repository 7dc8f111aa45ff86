/*
 * Shows the phone view as a tab pane with two icon tabs: the first holds the control's dialer
 * above a separator and a titled list of recent calls, the second a titled list of incoming calls.
 * Both lists take the control's own observable lists as their items, so changes to the control's
 * calls appear in them without further wiring. Each list uses a cell class nested in PhoneView to
 * render a Call.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.desktop.crmshell.PhoneView;
import uk.co.pelmedor.desktop.crmshell.model.Call;
import uk.co.pelmedor.desktop.shell.controls.PrettyListView;
import uk.co.pelmedor.desktop.shell.controls.TabPane;

public class PhoneViewSkin extends SkinBase<PhoneView> {

    private final TabPane tabPane;

    public PhoneViewSkin(PhoneView control) {
        super(control);

        PrettyListView<Call> recentCallsListView = new PrettyListView<>();
        recentCallsListView.setItems(control.getRecentCalls());
        recentCallsListView.setCellFactory(lv -> new PhoneView.CallListCell());
        Label recentCallsTitle = new Label("RECENT");
        recentCallsTitle.getStyleClass().add("call-list-title");
        VBox recentCallsPane = new VBox();
        recentCallsPane.getChildren().add(recentCallsTitle);
        recentCallsPane.getChildren().add(recentCallsListView);
        recentCallsPane.getStyleClass().add("call-list");
        // Lets the list take all the height left under the title instead of staying at its
        // preferred height.
        VBox.setVgrow(recentCallsListView, Priority.ALWAYS);

        VBox dialerPane = new VBox();
        dialerPane.getChildren().add(control.getDialer());
        dialerPane.getChildren().add(new Separator());
        dialerPane.getChildren().add(recentCallsPane);


        PrettyListView<Call> incomingListView = new PrettyListView<>();
        incomingListView.setItems(control.getIncomingCalls());
        incomingListView.setCellFactory(lv -> new PhoneView.IncomingCallListCell());
        Label incomingTitle = new Label("INCOMING CALLS");
        incomingTitle.getStyleClass().add("call-list-title");
        VBox callsPane = new VBox();
        callsPane.getChildren().add(incomingTitle);
        callsPane.getChildren().add(incomingListView);
        callsPane.getStyleClass().add("call-list");
        // Same layout and style class as the recent-calls pane, so both lists share title styling
        // and both fill their tab's height.
        VBox.setVgrow(incomingListView, Priority.ALWAYS);

        tabPane = new TabPane();
        tabPane.addIconTab(new FontIcon(MaterialDesign.MDI_DIALPAD), dialerPane);
        tabPane.addIconTab(new FontIcon(MaterialDesign.MDI_PHONE_IN_TALK), callsPane);
        tabPane.setFillHeader(true);

        getChildren().addAll(tabPane);
    }
}
