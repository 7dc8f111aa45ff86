/*
 * A JavaFX button whose graphic is a font icon bound to the icon property. A type property picks
 * one of four small-button CSS classes. Changing the type swaps the style class at once, and
 * changing the icon updates the graphic through the binding.
 */
package uk.co.pelmedor.desktop.crmshell;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Button;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.javafx.FontIcon;

import uk.co.pelmedor.desktop.shell.util.UIUtil;

/**
 * A small button which shows a font icon.
 */
public class SmallIconButton extends Button {

    public SmallIconButton() {
        FontIcon fontIcon = new FontIcon();
        // The binding means setIcon never touches the graphic directly, and a null icon leaves the
        // FontIcon with no icon code.
        fontIcon.iconCodeProperty().bind(iconProperty());
        setGraphic(fontIcon);
        // The subscription only reacts to later changes, so the next call applies the style class
        // for the default PLAIN type.
        typeProperty().subscribe(this::updateStyleClass);
        updateStyleClass();
    }

    public SmallIconButton(Ikon icon) {
        this();
        setIcon(icon);
    }

    public SmallIconButton(Ikon icon, Type type) {
        this(icon);
        setType(type);
    }

    /**
     * Each branch removes the other three small-button classes before adding its own, so exactly
     * one of the four is present. For example, switching from TINY to WHITE drops the "-tiny"
     * class and adds "-white". A null type matches no branch and leaves the classes as they were.
     */
    private void updateStyleClass() {
        Type currentType = getType();
        var styleClass = getStyleClass();
        if (currentType == Type.PLAIN) {
            styleClass.removeAll("small-standard-button-transparent", "small-standard-button-white", "small-standard-button-tiny");
            UIUtil.addClassIfAbsent(this, "small-standard-button");
        } else if (currentType == Type.WHITE) {
            styleClass.removeAll("small-standard-button-transparent", "small-standard-button", "small-standard-button-tiny");
            UIUtil.addClassIfAbsent(this, "small-standard-button-white");
        } else if (currentType == Type.TINY) {
            styleClass.removeAll("small-standard-button-transparent", "small-standard-button", "small-standard-button-white");
            UIUtil.addClassIfAbsent(this, "small-standard-button-tiny");
        } else if (currentType == Type.TRANSPARENT) {
            styleClass.removeAll("small-standard-button-tiny", "small-standard-button", "small-standard-button-white");
            UIUtil.addClassIfAbsent(this, "small-standard-button-transparent");
        }
    }

    public enum Type {
        PLAIN,
        WHITE,
        TRANSPARENT,
        TINY
    }

    /**
     * Instance field initializers run before any constructor body, so this property already exists
     * when the constructor subscribes to it.
     */
    private final ObjectProperty<Type> type = new SimpleObjectProperty<>(this, "type", Type.PLAIN);

    public final Type getType() {
        return type.get();
    }

    public final ObjectProperty<Type> typeProperty() {
        return type;
    }

    public final void setType(Type type) {
        this.type.set(type);
    }

    /**
     * This has no default value, so a button built with the no-argument constructor shows no icon
     * until one is set.
     */
    private final ObjectProperty<Ikon> icon = new SimpleObjectProperty<>(this, "icon");

    public final Ikon getIcon() {
        return icon.get();
    }

    public final ObjectProperty<Ikon> iconProperty() {
        return icon;
    }

    public final void setIcon(Ikon icon) {
        this.icon.set(icon);
    }

}
