/*
 * A label that shows its text above an illustration. The image is picked by variation (one of
 * three) and by dark mode (a black or white version). A binding recomputes the image whenever
 * either property changes, and a listener keeps a dark style class in step with the mode.
 */
package uk.co.pelmedor.desktop.shell;

import java.util.Objects;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import uk.co.pelmedor.desktop.shell.util.UIUtil;

public class DesertView extends Label {

	public enum Variation {
		DESERT1, DESERT2, DESERT3
	}
	
	/**
	 * The images load once, when the class initialises; a missing resource makes requireNonNull
	 * throw and class initialisation fail.
	 */
	private static final Image image1Bright = new Image(Objects.requireNonNull(DesertView.class.getResource("images/desert1-black-100.png")).toExternalForm());
	private static final Image image2Bright = new Image(Objects.requireNonNull(DesertView.class.getResource("images/desert2-black-100.png")).toExternalForm());
	private static final Image image3Bright = new Image(Objects.requireNonNull(DesertView.class.getResource("images/desert3-black-100.png")).toExternalForm());
	private static final Image image1Dark = new Image(Objects.requireNonNull(DesertView.class.getResource("images/desert1-white-100.png")).toExternalForm());
	private static final Image image2Dark = new Image(Objects.requireNonNull(DesertView.class.getResource("images/desert2-white-100.png")).toExternalForm());
	private static final Image image3Dark = new Image(Objects.requireNonNull(DesertView.class.getResource("images/desert3-white-100.png")).toExternalForm());
	
	public DesertView() {
		this("No Items");
	}
	
	public DesertView(String text) {
		this(text, Variation.DESERT1);
	}

	public DesertView(String text, Variation variation) {
		super(text);
		
		getStyleClass().add("desert-view");
		
		setContentDisplay(ContentDisplay.BOTTOM);
		// This runs before the image binding exists, and the binding reads the property when it is
		// first evaluated, so the initial variation is still shown.
		setVariation(variation);
		
		ImageView imageView = new ImageView();
		// The default prefWidth is USE_COMPUTED_SIZE (-1), and a fit width of zero or less makes
		// ImageView use the image's own width; a prefWidth of 200 scales the image to 200 wide,
		// keeping its ratio.
		imageView.fitWidthProperty().bind(this.prefWidthProperty());
		imageView.setPreserveRatio(true);
		imageView.imageProperty().bind(Bindings.createObjectBinding(() -> {
			
			// A null variation makes this switch throw NullPointerException when the binding
			// evaluates.
			return switch (getVariation()) {
				case DESERT1 -> isDarkMode() ? image1Dark : image1Bright;
				case DESERT2 ->  isDarkMode() ? image2Dark : image2Bright;
				case DESERT3 ->  isDarkMode() ? image3Dark : image3Bright;
			};
			
		}, variationProperty(), darkModeProperty()));
		setGraphic(imageView);
		
		// Calling isDarkMode inside the listener revalidates the property, so the listener fires
		// again on the next change. It does not run at construction, which matches the false
		// default.
		darkModeProperty().addListener((InvalidationListener) it -> UIUtil.toggleClassOnCondition(this, "dark", isDarkMode()));
	}
	
	private final BooleanProperty darkMode = new SimpleBooleanProperty(this, "darkMode", false);
	    public boolean isDarkMode() { return darkMode.get(); }
	    public BooleanProperty darkModeProperty() { return darkMode; }
	    public void setDarkMode(boolean value) { darkMode.set(value); }
	
	private final ObjectProperty<Variation> variation = new SimpleObjectProperty<>(this, "variation", Variation.DESERT1);
	    public final Variation getVariation() { return variation.get(); }
	    public final ObjectProperty<Variation> variationProperty() { return variation; }
	    public final void setVariation(Variation value) { variation.set(value); }
}
