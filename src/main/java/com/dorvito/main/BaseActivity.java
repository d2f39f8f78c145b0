package com.dorvito.main;

import android.app.Activity;
import android.view.View;

import com.dorvito.R;
import com.dorvito.view.BlView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the plain screens. After setContentView(int) it fills every @BlView field with the view
 * whose id name is the field's name, and it tells the registered handlers when a screen comes to
 * the front or leaves it.
 */
public class BaseActivity extends Activity {

	/**
	 * Told of every BaseActivity's onResume and onPause (the service watches whether the app is in
	 * front).
	 */
	public interface BackPressHandler {
		void activityOnResume();

		void activityOnPause();
	}

	public static List<BackPressHandler> mListeners = new ArrayList<BackPressHandler>();

	@Override
	protected void onResume() {
		super.onResume();
		for (BackPressHandler handler : new ArrayList<BackPressHandler>(mListeners)) {
			handler.activityOnResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (BackPressHandler handler : new ArrayList<BackPressHandler>(mListeners)) {
			handler.activityOnPause();
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		injectViews();
	}

	/**
	 * Binds the back button of the screen's title bar, when the layout has one.
	 */
	protected void initTitle() {
		View back = findViewById(R.id.img_back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * Fields whose id is not in the layout stay as they are.
	 */
	private void injectViews() {
		for (Class<?> cls = getClass(); cls != BaseActivity.class; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				BlView blView = field.getAnnotation(BlView.class);
				if (blView == null) {
					continue;
				}
				int id = getResources().getIdentifier(field.getName(), "id", getPackageName());
				View view = id == 0 ? null : findViewById(id);
				if (view == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(this, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				if (blView.click().length() > 0) {
					view.setOnClickListener(new MethodClick(blView.click()));
				}
			}
		}
	}

	/**
	 * Calls the named public method (View) of this activity on click.
	 */
	private class MethodClick implements View.OnClickListener {
		private final Method method;

		MethodClick(String name) {
			try {
				method = BaseActivity.this.getClass().getMethod(name, View.class);
			} catch (NoSuchMethodException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public void onClick(View v) {
			try {
				method.invoke(BaseActivity.this, v);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new IllegalStateException(cause);
			}
		}
	}
}
