package uk.co.pelmedor.desktop.crmshell.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Decide where to run an {@link Subscribe} annotated method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RunOn {
    /**
     * Which thread to run this method on (default = {@link ThreadType#POSTING}).
     */
    ThreadType value() default ThreadType.POSTING;
}
