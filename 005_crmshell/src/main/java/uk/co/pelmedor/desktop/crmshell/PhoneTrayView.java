/*
 * A singleton tray control that exposes a PhoneView and turns open and close into calls of a
 * show/hide callback. Opening also moves focus into the phone view. Its skin comes from an
 * injected provider.
 */
package uk.co.pelmedor.desktop.crmshell;

import jakarta.inject.Inject;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.util.function.Consumer;

import javafx.scene.control.Control;
import javafx.scene.control.Skin;

import uk.co.pelmedor.desktop.crmshell.skins.PhoneTrayViewSkin;

@Singleton
public class PhoneTrayView extends Control {

    @Inject
    private PhoneView phoneView;

    @Inject
    private Provider<PhoneTrayViewSkin> skinProvider;

    private Consumer<Boolean> onShowHidePhone;

    public PhoneTrayView() {
        getStyleClass().add("phone-tray-view");
        // Field injection runs after this constructor, so an injector replaces this PhoneView with
        // the injected one.
        phoneView = new PhoneView();
    }

    public PhoneView getPhoneView() {
        return phoneView;
    }

    public void setOnShowHidePhone(Consumer<Boolean> onShowHidePhone) {
        this.onShowHidePhone = onShowHidePhone;
    }

    public void open() {
        // setOnShowHidePhone must be called first; with no callback set this throws
        // NullPointerException.
        onShowHidePhone.accept(true);
        phoneView.requestFocus();
    }

    public void close() {
        onShowHidePhone.accept(false);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        // Relies on the provider having been injected before the skin is first created.
        return skinProvider.get();
    }
}
