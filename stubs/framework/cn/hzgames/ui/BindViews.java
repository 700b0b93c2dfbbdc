// Stand-in for the cn.hzgames framework (not served), written from its callers.
package cn.hzgames.ui;

import android.view.View;

import java.lang.reflect.Field;

/** Fills the @BindView fields of an activity or fragment. */
public final class BindViews {

	private BindViews() {
	}

	/**
	 * For each @BindView field of target's class: finds the view under root and sets it. A field
	 * whose type does not accept the view, or an id absent from root, is left alone.
	 */
	public static void inject(Object target, View root, View.OnClickListener clickListener,
			View.OnTouchListener touchListener) {
		for (Field field : target.getClass().getDeclaredFields()) {
			BindView bind = field.getAnnotation(BindView.class);
			if (bind == null) {
				continue;
			}
			View view = root.findViewById(bind.id());
			if (!field.getType().isInstance(view)) {
				continue;
			}
			field.setAccessible(true);
			try {
				field.set(target, view);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			if (bind.click()) {
				view.setOnClickListener(clickListener);
			}
			if (bind.touch()) {
				view.setOnTouchListener(touchListener);
			}
		}
	}
}
