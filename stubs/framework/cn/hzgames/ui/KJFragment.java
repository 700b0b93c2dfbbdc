// Stand-in for the cn.hzgames framework (not served), written from its callers.
package cn.hzgames.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * onCreateView runs inflaterView → @BindView injection on the root → initData() →
 * initWidget(root). Clicks and taps on bound views end in widgetClick(View).
 */
public abstract class KJFragment extends Fragment implements View.OnClickListener,
		View.OnTouchListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflaterView(inflater, container, savedInstanceState);
		BindViews.inject(this, root, this, this);
		initData();
		initWidget(root);
		return root;
	}

	protected abstract View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle);

	protected void initData() {
	}

	protected void initWidget(View parentView) {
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

	protected void toastShow(Context context, String text, int time) {
		Toast.makeText(context, text, time).show();
	}

	protected void showActivity(Activity aty, Intent it) {
		aty.startActivity(it);
	}

	protected void showActivity(Activity aty, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(aty, cls);
		intent.putExtras(extras);
		aty.startActivity(intent);
	}
}
