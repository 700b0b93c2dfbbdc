/*
 * Lists the comments of one episode with pull-to-refresh and load-more paging, and posts new
 * comments. newInstance stores the episode id in the arguments, and initData reads it back along
 * with the stored token. initWidget builds the adapter, list listeners and progress dialog only
 * for a nonzero id, then starts the first refresh. request and sendComment share requestArg, which
 * each clears and refills with URL-encoded values, and they post to the same base URL plus "/get"
 * or "/add". Failed reads fall back to a cached response. Sending needs a valid token and reloads
 * the list from the start once a post succeeds.
 */
package com.nornelix.tvpartner.module.guide.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
import com.nornelix.tvpartner.base.baseclass.BaseApplication;
import com.nornelix.tvpartner.common.http.KJStringRequest;
import com.nornelix.tvpartner.common.ui.listview.XListView;
import com.nornelix.tvpartner.common.utils.AuthenticToken;
import com.nornelix.tvpartner.common.utils.AuthenticTokenKeeper;
import com.nornelix.tvpartner.common.utils.G;
import com.nornelix.tvpartner.common.utils.Parser;
import com.nornelix.tvpartner.common.widget.EmptyLayout;
import com.nornelix.tvpartner.module.guide.entry.Comment;
import com.nornelix.tvpartner.module.guide.entry.CommentList;
import com.nornelix.tvpartner.module.personal.activity.LoginActivity;
import com.nornelix.tvpartner.module.personal.entry.Ret;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentFragment extends KJFragment {
	/**
	 * Click-bound, so tapping the error view retries through widgetClick.
	 */
	@BindView(click = true, id = R.id.comment_empty_layout)
	private EmptyLayout mEmptyLayout; // 加载动画

	@BindView(id = R.id.comment_listview)
	private XListView mListView; // 评论条目

	@BindView(id = R.id.comment_edit_data)
	private EditText edit_data; // 编辑框

	/**
	 * Header text showing the comment count.
	 */
	@BindView(id = R.id.comment_number)
	private TextView tv_number;

	@BindView(id = R.id.comment_btn_ok, touch = true)
	private Button btn_ok; // 评论发送按钮

	/**
	 * Matched in onActivityResult to reread the token after login.
	 */
	public static final int REQUEST_LOGIN = 0; // 登录请求代号

	/**
	 * Cleared before each request, so a send and a read never mix parameters; values go in
	 * URL-encoded through putData.
	 */
	private Map<String, String> requestArg = new HashMap<String, String>(); // URL请求参数

	private KJAdapter<Comment> adapter; // 适配器
	/**
	 * Backing list for the adapter; its last element's id is the cursor for the next page.
	 */
	private List<Comment> commentList; // 评论列表

	private ProgressDialog proDialog;

	private AuthenticToken authenticToken;
	private AsyncHttp asynchttp = AsyncHttp.getInstance(); // 处理缓存
	private Activity mActivity;
	/**
	 * Base address; "/get" and "/add" are appended per call.
	 */
	private String mUrlInterface = "http://tv.example:8080/app/tv/episode/comment";
	/**
	 * Stays 0 when no id is supplied, and then initWidget skips the adapter and loading.
	 */
	private int episodeid;

	@Override
	protected View inflaterView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		return View.inflate(mActivity, R.layout.fragment_comment, null);
	}

	public static CommentFragment newInstance(int episodeid) {
		CommentFragment f = new CommentFragment();
		Bundle b = new Bundle();
		// Stored as a boxed Integer, which initData casts back with (Integer).
		b.putSerializable("episodeid", episodeid);
		f.setArguments(b);
		return f;
	}

	@Override
	protected void initData() {
		super.initData();

		authenticToken = AuthenticTokenKeeper.readAccessToken(mActivity);
		Bundle args = getArguments();
		if (args != null) {
			episodeid = (Integer) args.get("episodeid");
		}
	}

	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);
		
		tv_number.setText("评论区（暂无评论）");
		
		commentList = new ArrayList<Comment>();
		
		// With id 0 nothing is loaded and the list stays empty.
		if (episodeid != 0) {
			adapter = new KJAdapter<Comment>(mListView, commentList,
					R.layout.item_comment) {
				@Override
				public void convert(AdapterHolder helper, Comment item,
						boolean isScrolling) {
					helper.setText(R.id.item_name, item.nickname);
					helper.setText(R.id.item_content, item.content);
					helper.setText(R.id.item_time, item.timestamp);
				}
			};
			// The adapter and listeners are attached before the first response calls
			// adapter.refresh.
			setUI();
			request(true);
		}
	}

	private void setUI() {
		mListView.setPullLoadEnable(true); // 可上拉加载

		/*
		 * 设置监听，实现刷新加载和下拉加载
		 */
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

		// Not cancelable, so it stays up until a send callback closes it.
		proDialog = new ProgressDialog(mActivity);
		proDialog.setMessage("评论发送中...");
		proDialog.setCancelable(false);
	}

	@Override
	protected void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.comment_empty_layout: // 重新加载
			mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
			request(true);
			break;
		case R.id.comment_btn_ok: // 发送评论
			// Read again on each tap, because login may have happened since initData.
			authenticToken = AuthenticTokenKeeper.readAccessToken(mActivity); // 重新登录后的新令牌
			// An empty token means not logged in; the login result only refreshes the token, so
			// the user taps send again afterwards.
			if (authenticToken.getToken().equals("")) { // 未登录
				Intent intent = new Intent(mActivity, LoginActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN);
			} else if (authenticToken.isExpired()) { // 令牌过期
				// An expired token starts relogin, and nothing is sent on this tap.
				BaseApplication.getInstance().relogin(mActivity);
			} else {
				sendComment(); // 进行发送评论
			}
			break;
		}
	}

	/**
	 * UTF-8 is a charset every Java runtime must support, so the catch is not reached in practice.
	 */
	private void putData(String key, String value) {
		try {
			requestArg.put(key, URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
	}

	/* 结束刷新与加载，并更新刷新时间 */
	private void onLoadFinish() {
		// Both indicators are stopped because the callback does not know which gesture started the
		// request.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(SystemTool.getDateforHHmm());
	}

	public void request(final boolean isFresh) {
		requestArg.clear();

		int from = 0; // 起始评论id，加载更多时取当前列表最后一条
		int order = (isFresh ? 0 : 1); // 排序方式：刷新为0，加载更多为1
		// A refresh sends from=0 and order=0; a load more when the last listed comment has id 21
		// sends from=21 and order=1.
		if (!isFresh && commentList.size() != 0)
			from = (int) commentList.get(commentList.size() - 1).id;
		putData("from", "" + from);
		putData("order", "" + order);
		putData("episodeid", "" + episodeid);
		// Page size of ten comments per request.
		putData("length", "10");

		String url = mUrlInterface + "/get";

		/**
		 * 此处执行得到相应消息的操作
		 */
		asynchttp.addRequest(new KJStringRequest(url, requestArg,
				new Listener<String>() {

					@Override
					public void onSuccess(String response) {
						// An empty response leaves the list and the loading view unchanged.
						if (!StringUtils.isEmpty(response)) {

							CommentList temp = Parser.getListComment(response);

							// A refresh replaces the list and a load more appends to it.
							if (isFresh)
								commentList.clear();
							commentList.addAll(temp.data);
							adapter.refresh(commentList);
							// A count of 0 leaves the header as it was.
							if (temp.num != 0)
								tv_number.setText("评论区（已有" + temp.num + "条评论）");
							
							mEmptyLayout.dismiss();
						}
					}

					@Override
					public void onError(VolleyError error) {
						super.onError(error);

						/*
						 * 从缓存中获取数据
						 */
						String cahce = asynchttp.getStringCache(url,
								requestArg);

						if (!StringUtils.isEmpty(cahce)) {
							CommentList temp = Parser.getListComment(cahce);

							if (isFresh)
								commentList.clear();
							commentList.addAll(temp.data);
							adapter.refresh(commentList);
							mEmptyLayout.dismiss();
						} else {
							// The error view appears only when nothing is listed, so comments
							// already shown stay visible after a failed load.
							if (adapter == null || adapter.getCount() <= 0) {
								mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
							}
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Ends both pull indicators and stamps the refresh time as hour and
						// minute.
						onLoadFinish();
					}
				}));
	}

	/* 评论信息发送 */
	public void sendComment() {
		// Empty input only shows a toast; no dialog and no request.
		if (edit_data.getText().toString() == null
				|| edit_data.getText().toString().equals("")) {
			toastShow(mActivity, "请输入评论内容", Toast.LENGTH_SHORT);
		} else {

			proDialog.show();
			// Drops the paging parameters left over from the last read.
			requestArg.clear();
			putData("token", authenticToken.getToken());
			putData("content", edit_data.getText().toString());
			putData("episodeid", "" + episodeid);
			String url = mUrlInterface + "/add";

			/**
			 * 此处执行得到相应消息的操作
			 */

			asynchttp.addRequest(new KJStringRequest(url, requestArg,
					new Listener<String>() {

						@Override
						public void onSuccess(String response) {
							// Closed first, so every success path ends with the dialog gone, even
							// an empty response.
							proDialog.cancel();
							if (!StringUtils.isEmpty(response)) {

								Ret temp = Parser.getRet(response);

								switch (temp.ret) {
								case G.ERROR_SUCCESS:
									// 将输入框内容清除
									// 重新加载评论
									edit_data.getText().clear();
									// Reloads from the start so the new comment appears in the
									// list.
									request(true);
									toastShow(mActivity, "评论发送成功",
											Toast.LENGTH_SHORT);
									break;

								case G.ERROR_INVALID_TOKEN:
									/*
									 * 执行退出操作以及逻辑处理
									 */
									BaseApplication.getInstance().outLongin(); // 退出登录
									toastShow(mActivity, "评论发送失败",
											Toast.LENGTH_SHORT);
									break;

								default:
									toastShow(mActivity, "评论发送失败",
											Toast.LENGTH_SHORT);
									break;
								}
							}
						}

						@Override
						public void onError(VolleyError error) {
							super.onError(error);
							proDialog.cancel();
							toastShow(mActivity, "评论发送失败", Toast.LENGTH_SHORT);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// Also ends any pull indicators still running on the list.
							onLoadFinish();
						}
					}));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 登录成功返回后重新读取令牌
		if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
			authenticToken = AuthenticTokenKeeper.readAccessToken(mActivity);
		}
	}
}
