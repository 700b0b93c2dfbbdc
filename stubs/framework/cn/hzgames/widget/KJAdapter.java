// Stand-in for the cn.hzgames framework (not served), written from its callers.
package cn.hzgames.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

/** List adapter over data with one item layout; convert() fills each row through its holder. */
public abstract class KJAdapter<T> extends BaseAdapter {
	private List<T> mDatas;
	private final int mItemLayoutId;

	public KJAdapter(AbsListView listView, List<T> data, int itemLayoutId) {
		mDatas = data;
		mItemLayoutId = itemLayoutId;
	}

	public abstract void convert(AdapterHolder helper, T item, boolean isScrolling);

	/** Holds data (callers pass the list they gave the constructor) and redraws. */
	public void refresh(List<T> data) {
		mDatas = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdapterHolder holder = convertView == null ? new AdapterHolder(parent, mItemLayoutId)
				: (AdapterHolder) convertView.getTag();
		convert(holder, mDatas.get(position), false);
		return holder.getConvertView();
	}
}
