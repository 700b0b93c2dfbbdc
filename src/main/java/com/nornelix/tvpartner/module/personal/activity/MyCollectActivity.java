/*
 * Lists the signed-in user's favorites ten at a time in a pull-to-refresh list. Users can remove
 * one entry with a long press or all entries from the title-bar menu. request(true) reloads from
 * the start and replaces the rows, and request(false) appends the page after the last loaded id.
 * The collects list backs the adapter and is read both for paging and for the id of the entry to
 * remove. Each removal calls request(true) after the server reports success, and every request
 * sends the token read once in initData, URL-encoded as UTF-8.
 */
package com.nornelix.tvpartner.module.personal.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hzgames.AsyncHttp;
import cn.hzgames.http.volley.Listener;
import cn.hzgames.http.volley.VolleyError;
import cn.hzgames.ui.BindView;
import cn.hzgames.utils.ApplicationUtil;
import cn.hzgames.utils.StringUtils;
import cn.hzgames.utils.SystemTool;
import cn.hzgames.widget.AdapterHolder;
import cn.hzgames.widget.KJAdapter;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.base.baseclass.BaseActivity;
import com.nornelix.tvpartner.common.http.KJStringRequest;
import com.nornelix.tvpartner.common.ui.listview.XListView;
import com.nornelix.tvpartner.common.ui.listview.XListView.IXListViewListener;
import com.nornelix.tvpartner.common.utils.AuthenticToken;
import com.nornelix.tvpartner.common.utils.AuthenticTokenKeeper;
import com.nornelix.tvpartner.common.utils.G;
import com.nornelix.tvpartner.common.utils.Parser;
import com.nornelix.tvpartner.common.widget.EmptyLayout;
import com.nornelix.tvpartner.module.personal.entry.CollectCleanResult;
import com.nornelix.tvpartner.module.personal.entry.CollectEntry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MyCollectActivity extends BaseActivity {

	/**
	 * A result with this request code and RESULT_OK triggers a full reload of the list.
	 */
	public static final int REQUEST_DEL = 0;

	private AsyncHttp asynchttp = AsyncHttp.getInstance();

	/**
	 * Read once in initData and not re-read, so every request from this screen sends that same
	 * token.
	 */
	private AuthenticToken authenticToken;

	// 对应的view控件
	@BindView(id = R.id.mycollect_listview)
	private XListView mListView;
	@BindView(id = R.id.mycollect_empty_layout, click = true)
	private EmptyLayout mEmptyLayout;

	// 自定义的控件
	@BindView(id = R.id.mycollect_img_cancel, touch = true)
	private ImageView iv_cancel;
	@BindView(id = R.id.mycollect_img_del, touch = true)
	private ImageView iv_del;
	@BindView(id = R.id.titlebardel)
	private LinearLayout lyt_titleBarDel;
	@BindView(id = R.id.titlebar)
	private LinearLayout lyt_titleBar;
	@BindView(id = R.id.mycollect_txt_title)
	private TextView titleDel;

	/**
	 * Backing data for the adapter; request clears or appends to it, and paging and single removal
	 * read ids from it.
	 */
	private List<CollectEntry.Collect> collects;

	private KJAdapter<CollectEntry.Collect> adapter;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_mycollect);
	}

	@Override
	public void initData() {
		super.initData();
		collects = new ArrayList<CollectEntry.Collect>();
		authenticToken = AuthenticTokenKeeper.readAccessToken(this);
		// Each row shows the entry title and its create time formatted by ApplicationUtil.
		adapter = new KJAdapter<CollectEntry.Collect>(mListView, collects,
				R.layout.item_mycollect) {
			@Override
			public void convert(AdapterHolder helper,
					CollectEntry.Collect item, boolean isScrolling) {
				helper.setText(R.id.item_txt_title, item.title);
				helper.setText(R.id.item_txt_time,
						ApplicationUtil.simpleDateFormat(item.createtime));
			}
		};
	}

	@Override
	public void initWidget() {
		super.initWidget();
		showBack();
		showMenu();
		setTitlebarText("我的收藏");
		titleDel.setText("我的收藏");
		showMenu(R.drawable.collect_delete);
		iv_cancel.setImageResource(R.drawable.mycollect_cancel);
		iv_del.setImageResource(R.drawable.mycollect_del);
		setUI();
		// The first load is sent only after setUI has attached the listeners and the adapter that
		// will receive the rows.
		request(true);
	}

	public void setUI() {
		// 设置是否可以加载更多
		mListView.setPullLoadEnable(true);
		// 设置监听Item
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}

		});
		// 设置删除监听
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press, so the item click listener is not fired
				// for the same gesture.
				itemDialog(position);
				return true;
			}
		});

		mListView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				// Pull-down reloads from the first page and replaces the rows.
				request(true);
			}

			@Override
			public void onLoadMore() {
				// Pull-up appends the page that follows the last loaded entry.
				request(false);
			}

		});

		// 设置适配器
		mListView.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_DEL && resultCode == RESULT_OK) {
			request(true);
		}
	}

	/**
	 * Stops both indicators whichever one started the load; onFinish calls it after success and
	 * error alike.
	 */
	private void onLoadFinish() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(SystemTool.getDateforHHmm());
	}

	public void request(boolean isFresh) {
		String urlToken = null;
		// urlToken stays null only if encoding throws, and in that case no request is sent.
		try {
			urlToken = URLEncoder.encode(authenticToken.getToken(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (urlToken != null) {
			// paging continues after the id of the last loaded entry
			final long from;
			// Example: with loaded ids 30, 25 and 20 and isFresh false, from is 20; a refresh or
			// an empty list gives from 0.
			if (isFresh || collects.size() == 0) {
				from = 0;
			} else {
				from = collects.get(collects.size() - 1).id;
			}
			final String urlString = "http://api.example:8080/hbxp_tvpartner/common/favorite/list?from=" + from
					+ "&length=10&token=" + urlToken;
			KJStringRequest collectRequest = new KJStringRequest(urlString,
					new Listener<String>() {

						@Override
						public void onSuccess(String response) {
							// Clearing waits for the response, so the old rows stay visible while
							// a reload is in flight.
							if (isFresh) {
								collects.clear();
							}
							if (!StringUtils.isEmpty(response)) {
								CollectEntry temp = Parser
										.getCollectEntry(response);
								// Only the success code changes the list; the three token codes
								// show a toast, and any other code is ignored silently.
								if (temp.ret == G.ERROR_SUCCESS) {
									collects.addAll(temp.favorites);
									adapter.refresh(collects);
									mEmptyLayout.dismiss();
								} else if (temp.ret == G.ERROR_TOKEN_MISSING) {
									toastShow(MyCollectActivity.this,
											"身份标示为空！", Toast.LENGTH_SHORT);
								} else if (temp.ret == G.ERROR_EXPIRED_TOKEN) {
									toastShow(MyCollectActivity.this,
											"身份标示过期！", Toast.LENGTH_SHORT);
								} else if (temp.ret == G.ERROR_INVALID_TOKEN) {
									toastShow(MyCollectActivity.this,
											"身份标示无效！", Toast.LENGTH_SHORT);
								}
							}
						}

						@Override
						public void onError(VolleyError error) {
							super.onError(error);
							// On failure the cached response for the same URL is used, but only if
							// it parses to success with at least one entry, and then the same
							// clear-or-append rule as a live response applies.
							String cahce = asynchttp
									.getStringCache(urlString);
							if (!StringUtils.isEmpty(cahce)) {
								CollectEntry temp = Parser
										.getCollectEntry(cahce);
								if (temp.ret == G.ERROR_SUCCESS
										&& temp.favorites.size() != 0) {
									if (isFresh) {
										collects.clear();
									}
									collects.addAll(temp.favorites);
									adapter.refresh(collects);
									mEmptyLayout.dismiss();
									return;
								}
							}
							// The network error layout appears only when no rows are showing, so a
							// failed load-more keeps the rows already loaded.
							if (adapter == null
									|| adapter.getCount() <= 0) {
								mEmptyLayout
										.setErrorType(EmptyLayout.NETWORK_ERROR);
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							onLoadFinish();
						}

					});
			asynchttp.addRequest(collectRequest);
		}
	}

	@Override
	protected void onBackClick() {
		super.onBackClick();
		finish();
	}

	@Override
	protected void onMenuClick() {
		super.onMenuClick();
		dialog();
	}

	private void dialog() {
		// The dialog is shown before its window gets the custom layout, and the text views are
		// looked up only after that layout is set.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_mycollect_del);
		final TextView text = (TextView) dialog.findViewById(R.id.dialog_text);
		final TextView ok = (TextView) dialog.findViewById(R.id.dialog_ok);
		final TextView no = (TextView) dialog.findViewById(R.id.dialog_cancel);
		text.setText("是否删除所有收藏");
		ok.setText("确定");
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Dismisses first, then sends the request that removes every favorite of the
				// token's owner.
				cleanCollectList();
			}
		});
		no.setText("取消");
		no.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 删除listView的每一项
	 * */
	private void itemDialog(final int position) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_mycollect_del);
		final TextView text = (TextView) dialog.findViewById(R.id.dialog_text);
		final TextView ok = (TextView) dialog.findViewById(R.id.dialog_ok);
		final TextView no = (TextView) dialog.findViewById(R.id.dialog_cancel);
		text.setText("是否取消此收藏");
		ok.setText("确定");
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Passes the raw list position; canceCollectRequest maps it to an index in
				// collects.
				canceCollectRequest(position);
			}
		});
		no.setText("取消");
		no.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 删除所有收藏
	 * */
	public void cleanCollectList() {
		String urlToken = null;
		try {
			urlToken = URLEncoder.encode(authenticToken.getToken(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (urlToken != null) {
			// The request carries only the token, so the server decides which favorites belong to
			// the user.
			String url = "http://api.example:8080/hbxp_tvpartner/common/favorite/clean?token=" + urlToken;
			KJStringRequest collectCleanRequest = new KJStringRequest(url,
					new Listener<String>() {

						@Override
						public void onSuccess(String response) {
							if (!StringUtils.isEmpty(response)) {
								CollectCleanResult result = Parser
										.getCollectClean(response);
								// After success the list is reloaded from the start; the token
								// codes show a toast, and any other code is ignored silently.
								if (result.ret == G.ERROR_SUCCESS) {
									request(true);
									toastShow(MyCollectActivity.this,
											"清除我的收藏成功！", Toast.LENGTH_SHORT);
								} else if (result.ret == G.ERROR_TOKEN_MISSING) {
									toastShow(MyCollectActivity.this,
											"身份标示为空！", Toast.LENGTH_SHORT);
								} else if (result.ret == G.ERROR_EXPIRED_TOKEN) {
									toastShow(MyCollectActivity.this,
											"身份标示过期！", Toast.LENGTH_SHORT);
								} else if (result.ret == G.ERROR_INVALID_TOKEN) {
									toastShow(MyCollectActivity.this,
											"身份标示无效！", Toast.LENGTH_SHORT);
								}
							}
						}

						@Override
						public void onError(VolleyError error) {
							super.onError(error);
							toastShow(MyCollectActivity.this, "清除我的收藏失败！",
									Toast.LENGTH_SHORT);
						}
					});
			asynchttp.addRequest(collectCleanRequest);
		}
	}

	private void canceCollectRequest(int position) {
		String urlToken = null;
		try {
			urlToken = URLEncoder.encode(authenticToken.getToken(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (urlToken != null) {
			// the list position includes the list header, hence the offset of one
			String url = "http://api.example:8080/hbxp_tvpartner/common/favorite/close?cid="
					+ collects.get(position - 1).id + "&token=" + urlToken;
			// Example: a long press on the first row gives position 1, so the id sent is that of
			// collects.get(0).
			KJStringRequest canceledRequest = new KJStringRequest(url,
					new Listener<String>() {

						@Override
						public void onSuccess(String response) {
							if (!StringUtils.isEmpty(response)) {
								CollectCleanResult temp = Parser
										.getCollectClean(response);
								// Unlike the clear-all path, every non-success code here shows the
								// same failure toast without telling the token errors apart.
								if (temp.ret == G.ERROR_SUCCESS) {
									toastShow(MyCollectActivity.this, "取消收藏",
											Toast.LENGTH_SHORT);
									request(true);
								} else {
									toastShow(MyCollectActivity.this, "取消失败",
											Toast.LENGTH_SHORT);
								}
							}
						}

						@Override
						public void onError(VolleyError error) {
							super.onError(error);
							toastShow(MyCollectActivity.this, "取消失败",
									Toast.LENGTH_SHORT);
						}
					});
			asynchttp.addRequest(canceledRequest);
		}
	}

}
