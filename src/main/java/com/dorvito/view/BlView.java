package com.dorvito.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an activity field that BaseActivity fills after setContentView with the view whose id name
 * is the field's name. When click names a public method taking a View, that method handles the
 * view's clicks.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BlView {
	String click() default "";
}
