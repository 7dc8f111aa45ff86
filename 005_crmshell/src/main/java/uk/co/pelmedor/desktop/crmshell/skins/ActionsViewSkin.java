/*
 * Renders the control's actions as a vertical list of rows, each with an optional icon, an
 * optional name and an optional click handler. Whenever the action list is invalidated, the skin
 * rebuilds every row from scratch into one container.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.crmshell.Action;
import uk.co.pelmedor.desktop.crmshell.ActionsView;

public class ActionsViewSkin extends SkinBase<ActionsView> {

    private final VBox container = new VBox();

    public ActionsViewSkin(ActionsView control) {
        super(control);

        container.getStyleClass().add("actions-container");

        // Any change to the list triggers a full rebuild. It is registered before the first build,
        // so no later change is missed.
        control.getActions().addListener((InvalidationListener) obs -> build());

        build();

        getChildren().add(container);
    }

    private void build(){
        List<HBox> actions = new ArrayList<>();
        for(Action action : getSkinnable().getActions()){
            // An action with neither an icon nor a name gets no row at all, because its row would
            // be empty.
            if (action.getIcon() != null || action.getName() != null) {
                HBox actionView = new HBox();
                actionView.getStyleClass().add("action");

                if (action.getIcon() != null) {
                    FontIcon fontIcon = new FontIcon(action.getIcon());
                    actionView.getChildren().add(fontIcon);
                }

                if (action.getName() != null) {
                    Label name = new Label(action.getName());
                    name.getStyleClass().add("name");
                    actionView.getChildren().add(name);
                }

                // Rows of actions without a handler do nothing when clicked.
                if (action.getOnclick() != null){
                    actionView.setOnMouseClicked(action.getOnclick());
                }

                actions.add(actionView);
            }
        }

        // setAll swaps in the new rows as one change instead of clearing and then adding.
        container.getChildren().setAll(actions);
    }

}
