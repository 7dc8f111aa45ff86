package uk.co.pelmedor.desktop.crmshell.view.autocomplete;

import java.util.List;

/**
 * A source of search results for an {@link OmniBoxTextField}. Searches run off the FX thread.
 *
 * @param <T> the type of the values found
 */
public interface OmniBoxService<T> {

    /**
     * Called from a virtual thread: it may block, but must not touch nodes.
     */
    String getServiceName();

    List<SearchResult<T>> search(SearchContext context, String pattern);
}
