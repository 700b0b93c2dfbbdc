// Stand-in for the cn.hzgames framework (not served), written from its callers.
package cn.hzgames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import cn.hzgames.ui.BindViews;

/**
 * onCreate runs setRootView() → @BindView injection → initData() → initWidget(). Every click, and
 * every touch once per tap on finger-up, ends in widgetClick(View).
 */
public abstract class KJActivity extends FragmentActivity implements View.OnClickListener,
		View.OnTouchListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRootView();
		BindViews.inject(this, getWindow().getDecorView(), this, this);
		initData();
		initWidget();
	}

	/** Calls setContentView. */
	public abstract void setRootView();

	protected void initData() {
	}

	protected void initWidget() {
	}

	protected void widgetClick(View v) {
	}

	@Override
	public void onClick(View v) {
		widgetClick(v);
	}

	/** Consumes the gesture (so the finger-up arrives) and acts on finger-up. */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			widgetClick(v);
		}
		return true;
	}

	/** Starts cls; the caller stays. */
	public void showActivity(Activity aty, Class<?> cls) {
		aty.startActivity(new Intent(aty, cls));
	}

	/** Starts it; the caller stays. */
	public void showActivity(Activity aty, Intent it) {
		aty.startActivity(it);
	}
}
