// Stands in for com.airhacks.afterburner.views.FXMLView: loads the FXML named after the view class (FooView -> foo.fxml, plus foo.css when present) beside it.
package com.airhacks.afterburner.views;

import com.airhacks.afterburner.injection.Injector;
import com.airhacks.afterburner.injection.PresenterFactory;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.function.Function;

import javafx.fxml.FXMLLoader;
import javafx.fxml.JavaFXBuilderFactory;
import javafx.scene.Parent;
import javafx.util.BuilderFactory;

public class FXMLView {
    private final PresenterFactory presenterFactory;
    private final BuilderFactory builderFactory;
    private final Function<String, Object> injectionContext;
    private Parent view;
    private Object presenter;

    public FXMLView() {
        this(_ -> null);
    }

    public FXMLView(Function<String, Object> injectionContext) {
        this(Injector::instantiatePresenter, new JavaFXBuilderFactory(), injectionContext);
    }

    public FXMLView(PresenterFactory presenterFactory, BuilderFactory builderFactory) {
        this(presenterFactory, builderFactory, _ -> null);
    }

    private FXMLView(PresenterFactory presenterFactory, BuilderFactory builderFactory, Function<String, Object> injectionContext) {
        this.presenterFactory = presenterFactory;
        this.builderFactory = builderFactory;
        this.injectionContext = injectionContext;
    }

    /**
     * Loads the view on first use, so a view made early (e.g. a singleton) costs nothing until shown.
     */
    public Parent getView() {
        if (view == null) {
            String name = getClass().getSimpleName().toLowerCase(Locale.ROOT).replaceFirst("view$", "");
            URL fxml = getClass().getResource(name + ".fxml");
            if (fxml == null) {
                throw new IllegalStateException("missing " + name + ".fxml beside " + getClass().getName());
            }
            // The resource bundle is null here; afterburner passes the bundle named after the view
            // when one exists.
            FXMLLoader loader = new FXMLLoader(fxml, null, builderFactory,
                    type -> presenterFactory.instantiatePresenter(type, injectionContext));
            try {
                view = loader.load();
            } catch (IOException e) {
                throw new IllegalStateException("cannot load " + fxml, e);
            }
            presenter = loader.getController();
            URL css = getClass().getResource(name + ".css");
            if (css != null) {
                view.getStylesheets().add(css.toExternalForm());
            }
        }
        return view;
    }

    /**
     * Typed by the caller, as the project assigns it both with and without a cast.
     */
    @SuppressWarnings("unchecked")
    public <P> P getPresenter() {
        getView();
        return (P) presenter;
    }
}
