// Stand-in for the cn.hzgames framework (not served), written from its callers.
package cn.hzgames.widget;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hzgames.AsyncHttp;
import cn.hzgames.http.volley.image.NetworkImageView;

/** The views of one list row, looked up once each. */
public class AdapterHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	AdapterHolder(ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (V) view;
	}

	public View getConvertView() {
		return mConvertView;
	}

	public void setText(int viewId, CharSequence text) {
		((TextView) getView(viewId)).setText(text);
	}

	public void setImageResource(int viewId, int drawableId) {
		((ImageView) getView(viewId)).setImageResource(drawableId);
	}

	public void setImageByUrl(AsyncHttp http, int viewId, String url) {
		http.setImageUri((ImageView) getView(viewId), url);
	}

	/** Shows the placeholder until the image arrives. */
	public void setImageByUrl(AsyncHttp http, int viewId, String url, int defaultDrawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(defaultDrawableId);
		http.setImageUri(view, url);
	}

	/** Adds iv to the LinearLayout linearLayoutId and loads url into it, placeholder first. */
	public void addImageByUrlLinearLayout(AsyncHttp http, int linearLayoutId, NetworkImageView iv,
			String url, int defaultDrawableId) {
		((LinearLayout) getView(linearLayoutId)).addView(iv);
		iv.setImageResource(defaultDrawableId);
		http.setImageUri(iv, url);
	}
}
