package uk.co.pelmedor.desktop.shell.model;

/**
 * The {@code Null} class represents a null or undefined type.
 * <p>
 * This class is marked as {@code final} to prevent subclassing. It serves as a placeholder or marker
 * for null values in certain contexts where explicit representation of null is needed.
 * </p>
 *
 * <p>This class has no fields or methods and does not define any behavior.
 * It can be used as a marker type.</p>
 *
 */
public final class Null {

}
