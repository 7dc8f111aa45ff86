package uk.co.pelmedor.desktop.shell.preferences;

import jakarta.inject.Provider;

/**
 * One page of the preferences dialog; its view is created on first request.
 */
public class Category {

    private final String name;
    private final Provider<? extends CategoryView> viewProvider;
    /**
     * Stays null until the first getView call.
     */
    private CategoryView view;

    public Category(String name, Provider<? extends CategoryView> viewProvider) {
        this.name = name;
        this.viewProvider = viewProvider;
    }

    public String getName() {
        return name;
    }

    /**
     * The provider runs on the first call only; later calls return the same view.
     */
    public CategoryView getView() {
        if (view == null) {
            view = viewProvider.get();
        }
        return view;
    }
}
