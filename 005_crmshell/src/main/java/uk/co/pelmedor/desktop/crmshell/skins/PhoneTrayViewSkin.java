/*
 * Lays out the tray's phone view over the whole content area and floats a close button over its
 * bottom-right corner; clicking the button calls close on the tray view.
 */
package uk.co.pelmedor.desktop.crmshell.skins;

import jakarta.inject.Inject;

import javafx.scene.control.SkinBase;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.materialdesign.MaterialDesign;

import uk.co.pelmedor.desktop.crmshell.PhoneTrayView;
import uk.co.pelmedor.desktop.crmshell.PhoneView;
import uk.co.pelmedor.desktop.shell.controls.FloatingActionButton;

public class PhoneTrayViewSkin extends SkinBase<PhoneTrayView> {

    private final PhoneView phoneView;
    private final FloatingActionButton closeBtn;

    @Inject
    public PhoneTrayViewSkin(PhoneTrayView view) {
        super(view);

        phoneView = view.getPhoneView();
        // Both children are unmanaged and placed only by layoutChildren; the button is added last
        // so it is drawn above the phone view.
        phoneView.setManaged(false);
        closeBtn = new FloatingActionButton();
        closeBtn.setGraphic(new FontIcon(MaterialDesign.MDI_CLOSE));
        closeBtn.setOnMouseClicked(evt -> { view.close(); });
        closeBtn.setManaged(false);

        getChildren().addAll(phoneView, closeBtn);
    }

    @Override
    protected void layoutChildren(double contentX, double contentY, double contentWidth, double contentHeight) {
        phoneView.resizeRelocate(contentX, contentY, contentWidth, contentHeight);

        double gap = 30;
        double closePrefWidth = closeBtn.prefWidth(-1);
        double closePrefHeight = closeBtn.prefHeight(-1);

        // The button keeps its preferred size, 30 px in from the right and bottom: in a 400x600
        // area at 0,0 with a 56x56 button it lands at 314,514.
        closeBtn.resizeRelocate(contentX + contentWidth - closePrefWidth - gap, contentY + contentHeight - closePrefHeight - gap, closePrefWidth, closePrefHeight);
    }
}
