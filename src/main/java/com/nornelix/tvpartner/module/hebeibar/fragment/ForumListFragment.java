/*
 * Shows the forum's topic list with pull-to-refresh and load-more, fetched page by page from the
 * forum API with mod group_info. initWidget builds the adapter and issues the first request, and
 * the refresh and load-more callbacks call request again. request rewrites the shared requestArg
 * map and merges data.threadlist from the parsed response, or from the HTTP cache for the same
 * arguments when the network call fails. Tapping a row opens ForumActivity with that topic's post
 * in a bundle under the key post.
 */
package com.nornelix.tvpartner.module.hebeibar.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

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
import com.nornelix.tvpartner.common.http.KJStringRequest;
import com.nornelix.tvpartner.common.ui.listview.XListView;
import com.nornelix.tvpartner.common.utils.Parser;
import com.nornelix.tvpartner.common.widget.EmptyLayout;
import com.nornelix.tvpartner.module.hebeibar.activity.ForumActivity;
import com.nornelix.tvpartner.module.hebeibar.entry.ResultTopic;
import com.nornelix.tvpartner.module.hebeibar.entry.Topic;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForumListFragment extends KJFragment {
	
	@BindView(id = R.id.guide_listview)
	private XListView mListView;
	private List<Topic> topicList;
	private KJAdapter<Topic> adapter;

	private Activity mActivity;
	private String mUrlInterface;
	private String mod = "group_info";
	
	private AsyncHttp asynchttp = AsyncHttp.getInstance();
	/**
	 * Holds only the latest request's arguments; onError reuses it to look up the cached response
	 * for the same page.
	 */
	private Map<String, String> requestArg = new HashMap<String, String>();
	private int pagesize = 20;
	/**
	 * Page numbers start at 1: reset by refresh, advanced by load-more, and stepped back when a
	 * load-more brings nothing.
	 */
	private int page = 1;
	
	@BindView(id = R.id.guide_emptylayout, click = true)
	private EmptyLayout mEmptyLayout;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		mActivity = getActivity();
		return View.inflate(mActivity, R.layout.fragment_guide, null);

	}
	
	@Override
	protected void initData() {
		super.initData();

		mUrlInterface = "http://forum.example:8091/upload/appapi/index.php";
	}
	
	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);
		
		topicList = new ArrayList<Topic>();
		
		adapter = new KJAdapter<Topic>(mListView, topicList, R.layout.item_topic) {
	        // Each row reads item.post.authorname, so every topic in the response needs its post
	        // set; lastpost fills the time view unchanged.
	        @Override
	        public void convert(AdapterHolder helper, Topic item, boolean isScrolling) {
				helper.setText(R.id.item_title, item.subject);
				helper.setText(R.id.item_time, item.lastpost);
				helper.setText(R.id.item_name, item.post.authorname);
	        }
	    };
		
		setUI();
		
		request(true);
	}
	
	private void setUI() {
		// Enables the load-more footer; onRefresh maps to request(true) and onLoadMore to
		// request(false).
		mListView.setPullLoadEnable(true);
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
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
	
		    @Override  
			public void onItemClick(AdapterView<?> parent, View view, int position,  
		            long id) {     
		    	Bundle bundle = new Bundle();
		    	// XListView positions count one header row before the data, so the tapped position
		    	// n maps to topicList index n - 1.
		    	bundle.putSerializable("post", topicList.get(position - 1).post);
		    	showActivity(mActivity, ForumActivity.class, bundle);
		    }  
		});
	}
	
	/**
	 * Example: the first load sends page 1 with pagesize 20; a load-more asks for page 2, and if
	 * that result has null data, page returns to 1 and a toast is shown.
	 */
	public void request(boolean isFresh){
		if(isFresh)
			page = 1;
		else 
			page++;

		putData("mod", mod);
		putData("fid", "2");
		putData("page", ""+page);
		putData("pagesize", "" + pagesize);
		asynchttp.addRequest(new KJStringRequest(mUrlInterface, requestArg, new Listener<String>() {
			public void onSuccess(String response) {
				if (!StringUtils.isEmpty(response)) {
					ResultTopic temp = Parser.getResultTopic(response);
					// Null data counts as a failure; otherwise only data.threadlist is used,
					// appended after the existing topics, or replacing them on refresh.
					if(temp.data == null){
						if(!isFresh)
							page--;
						toastShow(mActivity, "暂时无法连接论坛，请稍候...", Toast.LENGTH_SHORT);
					}else{
						if(isFresh)
							topicList.clear();
						topicList.addAll(temp.data.threadlist);
						adapter.refresh(topicList);
						mEmptyLayout.dismiss();
					}
				}
			}

			public void onError(VolleyError error) {
				super.onError(error);
				// The cache lookup uses the same URL and arguments as the failed request; a
				// non-empty entry is handled as in onSuccess.
				String cahce = asynchttp.getStringCache(mUrlInterface, requestArg);
				if (!StringUtils.isEmpty(cahce)) {
					ResultTopic temp = Parser.getResultTopic(cahce);
					if(temp.data == null){
						if(!isFresh)
							page--;
						toastShow(mActivity, "暂时无法连接论坛，请稍候...", Toast.LENGTH_SHORT);
					}else{
						if(isFresh)
							topicList.clear();
						topicList.addAll(temp.data.threadlist);
						adapter.refresh(topicList);
						mEmptyLayout.dismiss();
					}
				} else {
					// A failed load-more asks for the same page next time.
					if(!isFresh)
						page--;
					// The error layout appears only when the list is empty, so a failed refresh
					// keeps the old topics on screen.
					if (adapter == null || adapter.getCount() <= 0)
						mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				onLoadFinish();
			}
		}));
	}
	
	private void onLoadFinish()
	{
		// Stops both indicators, whichever one started the request, and sets the refresh time from
		// getDateforHHmm.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(SystemTool.getDateforHHmm());
	}

	private void putData(String key, String value){
		try {
			// URL-encoded as UTF-8; every Java platform must support UTF-8, so the empty catch is
			// not reached.
			requestArg.put(key, URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
	}
}
