/*
 * Holds CSS style class names as string constants, grouped into headings, body text, shadows,
 * buttons and segmented buttons. Callers add them to a node's getStyleClass() list, and a
 * stylesheet needs matching selectors for them to have any visual effect.
 */
package uk.co.pelmedor.desktop.shell.util;

public final class ThemeStyles {

  private ThemeStyles() {

  }

  /**
   * The level number is part of each class name, running from heading1 to heading7.
   */
  public static final class Heading {

    public static final String HEADING1 = "heading1";

    public static final String HEADING2 = "heading2";

    public static final String HEADING3 = "heading3";

    public static final String HEADING4 = "heading4";

    public static final String HEADING5 = "heading5";

    public static final String HEADING6 = "heading6";

    public static final String HEADING7 = "heading7";
  }

  public static final class Body {

    public static final String BODY1 = "body1";

    public static final String BODY2 = "body2";

    public static final String BODY3 = "body3";

    public static final String BODY4 = "body4";
  }

  /**
   * Each value is only a class name; the shadow itself comes from the stylesheet rule with that
   * name.
   */
  public static final class Shadows {

    public static final String SHADOW_SMALL = "shadow-small";

    public static final String SHADOW_MEDIUM = "shadow-medium";

    public static final String SHADOW_LARGE = "shadow-large";

    public static final String SHADOW_LARGE_DARK = "shadow-large-dark";

    public static final String INNER = "inner-shadow";
  }

  /**
   * Each SMALL_STANDARD variant is its own class name, so adding a variant does not also add the
   * plain small-standard-button class.
   */
  public static final class Buttons {

    public static final String SECONDARY = "secondary-button";

    public static final String GREEN =  "green-button";

    public static final String WHITE = "white-button";

    public static final String SMALL = "small-button";

    public static final String SMALL_STANDARD =  "small-standard-button";

    public static final String SMALL_STANDARD_TRANSPARENT =  "small-standard-button-transparent";

    public static final String SMALL_STANDARD_WHITE =  "small-standard-button-white";

    public static final String SMALL_STANDARD_TINY = "small-standard-button-tiny";
  }

  /**
   * This SMALL is "small", which is not the same as Buttons.SMALL ("small-button"), so the two
   * apply different classes.
   */
  public static final class SegmentedButton {

    public static final String SMALL = "small";
  }

}
