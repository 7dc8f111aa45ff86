/*
 * Afterburner view for one news card; the given injection context supplies the values injected
 * into its controller.
 */
package uk.co.pelmedor.desktop.ui.module.marketdata.news;

import com.airhacks.afterburner.views.FXMLView;

import jakarta.inject.Singleton;

import java.util.function.Function;

@Singleton
public class NewsCellView extends FXMLView {
    public NewsCellView(Function<String, Object> injectionContext) {
        super(injectionContext);
    }
}
