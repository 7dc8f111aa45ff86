// Stands in for com.airhacks.afterburner.injection.Injector: creates presenters through the instance supplier and fills their @Inject fields from the view's injection context.
package com.airhacks.afterburner.injection;

import jakarta.inject.Inject;

import java.lang.reflect.Field;
import java.util.function.Function;

public final class Injector {
    private static Function<Class<?>, Object> instanceSupplier = Injector::newInstance;

    private Injector() {
    }

    public static void setInstanceSupplier(Function<Class<?>, Object> supplier) {
        instanceSupplier = supplier;
    }

    /**
     * The presenter comes from the instance supplier; each @Inject field for which the injection
     * context answers a value by the field's name then gets that value.
     */
    public static <T> T instantiatePresenter(Class<T> clazz, Function<String, Object> injectionContext) {
        T presenter = clazz.cast(instanceSupplier.apply(clazz));
        for (Class<?> type = clazz; type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Only fields the context answers by name get a value; afterburner also creates
                // and shares instances for other @Inject fields.
                Object value = field.isAnnotationPresent(Inject.class) ? injectionContext.apply(field.getName()) : null;
                if (value != null) {
                    try {
                        field.setAccessible(true);
                        field.set(presenter, value);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException("cannot inject " + field, e);
                    }
                }
            }
        }
        return presenter;
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + clazz.getName(), e);
        }
    }
}
