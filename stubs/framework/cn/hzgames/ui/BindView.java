// Stand-in for the cn.hzgames framework (not served), written from its callers.
package cn.hzgames.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Binds a field to the view with this id; click/touch route the view's events to widgetClick. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
	int id();

	boolean click() default false;

	boolean touch() default false;
}
