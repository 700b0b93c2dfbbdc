/*
 * Loads a paged news list for one type id and shows it in a pull-to-refresh list. initData builds
 * the base query from the type id in the arguments, and initWidget wires the adapter and list
 * before starting a full refresh. The request callbacks fill the shared newsList and fall back to
 * the HTTP cache on error. Tapping a row opens NewsActivity with that item's refid.
 */
package com.nornelix.tvpartner.module.news.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.hzgames.AsyncHttp;
import cn.hzgames.http.volley.Listener;
import cn.hzgames.http.volley.VolleyError;
import cn.hzgames.ui.BindView;
import cn.hzgames.ui.KJFragment;
import cn.hzgames.utils.StringUtils;
import cn.hzgames.utils.SystemTool;
import cn.hzgames.widget.AdapterHolder;
import cn.hzgames.widget.KJAdapter;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.config.Config;
import com.nornelix.tvpartner.common.http.KJStringRequest;
import com.nornelix.tvpartner.common.ui.listview.XListView;
import com.nornelix.tvpartner.common.utils.Parser;
import com.nornelix.tvpartner.common.widget.EmptyLayout;
import com.nornelix.tvpartner.module.news.activity.NewsActivity;
import com.nornelix.tvpartner.module.news.entry.News;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯列表
 *
 */
public class NewsListFragment extends KJFragment {

	@BindView(id = R.id.guide_listview)
	private XListView mListView;
	@BindView(id = R.id.guide_emptylayout, click = true)
	private EmptyLayout mEmptyLayout;
	
	private KJAdapter<News> adapter;
	private AsyncHttp asynchttp = AsyncHttp.getInstance();
	
	// 当前活动的上下文
	private Activity mActivity;
	
	private List<News> newsList;

	// refresh 10 infos per time
	private int refreshLength = Config.refreshLength_2;
	
	private String mUrlInterface;
	
	private int typeId;
	
	/**
	 * Passes the type id as a boxed Integer in the arguments; initData casts it back, so the key
	 * and the type must match.
	 */
	public static NewsListFragment newInstance(int typeId){
		NewsListFragment f = new NewsListFragment();
		Bundle b = new Bundle();
		b.putSerializable("typeid", typeId);
		f.setArguments(b);
		return f;
	}

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		mActivity = getActivity();
		return View.inflate(mActivity, R.layout.fragment_guide, null);
	}

	@Override
	protected void initData() {
		super.initData();
		
		newsList = new ArrayList<>();
		
		Bundle args = getArguments();
		// Without arguments mUrlInterface stays null and every request returns at once, leaving
		// the list empty.
		if (args!=null) {
			typeId = (Integer)args.get("typeid");
			mUrlInterface = "http://app.example:8080/tvpartner" + "/common/news/list?"
					+ "typeid=" + typeId;
		}
	}
	
	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);
		// The adapter wraps the same newsList instance that the request callbacks change; it must
		// exist before setUI, which attaches it and reads from it on clicks.
		adapter = new KJAdapter<News>(
				mListView, newsList, R.layout.item_news) {
			@Override
			public void convert(AdapterHolder helper, News item,
					boolean isScrolling) {
				helper.setImageByUrl(asynchttp,
						R.id.news_img_icon, item.icon, R.drawable.img_defaultimage);
				helper.setText(R.id.news_txt_title, item.title);
				helper.setText(R.id.news_txt_brief, item.brief);
			}
		};
		setUI();
		request(true);
	}

	@Override
	protected void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.guide_emptylayout:
			// Tapping the empty layout switches it to loading and retries a full refresh.
			mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
			request(true);
			break;

		default:
			break;
		}
	}

	public void setUI() {

		mListView.setPullLoadEnable(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// 切换到资讯详情模块（列表首行为下拉头）
				Intent i = new Intent(mActivity, NewsActivity.class);
				// With the header at position 0, tapping the first news row gives position 1 and
				// adapter item 0; refid, not id, is sent to the detail screen.
				i.putExtra("refid", ((News) adapter.getItem(position - 1)).refid);
				showActivity(mActivity, i);

			}
		});

		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				request(true);
			}

			@Override
			public void onLoadMore() {
				request(false);
			}
		});
		mListView.setAdapter(adapter);
	}

	private void onLoadFinish() {
		// Both indicators are stopped because this runs for refreshes and load-mores alike; the
		// current HH:mm becomes the last refresh time.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(SystemTool.getDateforHHmm());
	}

	// 刷新函数,参数为是否清除数据
	public void request(final boolean isFresh) {
		
		if (mUrlInterface == null) {
			return;
		}

		int from = 0;
		// Paging is keyed by the last item's id, not an offset: if the last item has id 57, the
		// URL ends with &from=57&length= plus refreshLength. A load-more on an empty list also
		// uses 0 but appends without clearing.
		if (!isFresh && newsList.size() != 0) {// 加载更多，从最后一条的id开始
			from = newsList.get(newsList.size() - 1).id;
		}

		String urlString = mUrlInterface + "&from=" + from
				+ "&length=" + refreshLength;
		asynchttp.addRequest(new KJStringRequest(urlString,
				new Listener<String>() {
					@Override
					public void onSuccess(String response) {
						// Cleared only once a response arrives, so a refresh that fails with no
						// cache keeps the current items showing.
						// An empty body changes nothing and leaves the empty layout as it was.
						if (!StringUtils.isEmpty(response)) {
							List<News> temp = Parser
									.getListNews(response);

							if (isFresh) {
								newsList.clear();
							}
							// Load-more results are appended after the current items, with no
							// duplicate check.
							newsList.addAll(temp);
							adapter.refresh(newsList);

							mEmptyLayout.dismiss();
						}
					}

					@Override
					public void onError(VolleyError error) {
						super.onError(error);

						// The cache is looked up by the same full URL, including from and length,
						// so only a page fetched earlier with that exact request can be reused.
						String cahce = asynchttp
								.getStringCache(urlString);
						if (!StringUtils.isEmpty(cahce)) {
							List<News> temp = Parser
									.getListNews(cahce);

							if (isFresh) {
								newsList.clear();
							}
							newsList.addAll(temp);
							adapter.refresh(newsList);

							mEmptyLayout.dismiss();
						} else {
							// The error state is shown only when nothing is listed, so a failed
							// load-more keeps the current items visible.
							if (adapter == null
									|| adapter.getCount() <= 0) {
								mEmptyLayout
										.setErrorType(EmptyLayout.NETWORK_ERROR);
							}
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						onLoadFinish();
					}
				}));
	}
}
