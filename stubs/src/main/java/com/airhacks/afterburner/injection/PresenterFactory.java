// Stands in for com.airhacks.afterburner.injection.PresenterFactory: creates the presenter (controller) of an FXMLView.
package com.airhacks.afterburner.injection;

import java.util.function.Function;

public interface PresenterFactory {
    <T> T instantiatePresenter(Class<T> clazz, Function<String, Object> injectionContext);
}
