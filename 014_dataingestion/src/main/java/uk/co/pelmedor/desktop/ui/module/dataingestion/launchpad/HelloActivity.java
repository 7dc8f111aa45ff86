/*
 * Declares an empty public class with no fields or methods.
 */
package uk.co.pelmedor.desktop.ui.module.dataingestion.launchpad;

public class HelloActivity {
}
