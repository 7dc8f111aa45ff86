package uk.co.pelmedor.desktop.crmshell.view.autocomplete;

/**
 * One search run of an {@link OmniBoxTextField}, handed to each of its services.
 */
public final class SearchContext {
}
