/*
 * Shows one forum thread as a list of posts that supports pull-to-refresh and load-more, fetched
 * page by page from the forum API for the tid passed to newInstance. initData reads that id and
 * the screen size, and initWidget then builds the image popup and the adapter and fires the first
 * request. The list's refresh and load-more callbacks call request again. request fills the shared
 * requestArg map, and its listener merges the parsed posts into postList, reading the HTTP cache
 * for the same arguments on error. Each row turns a post's HTML message into plain text plus
 * thumbnails, and tapping a thumbnail opens the full image in a full-screen popup.
 */
package com.nornelix.tvpartner.module.hebeibar.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.hzgames.AsyncHttp;
import cn.hzgames.http.volley.Listener;
import cn.hzgames.http.volley.VolleyError;
import cn.hzgames.http.volley.image.NetworkImageView;
import cn.hzgames.ui.BindView;
import cn.hzgames.ui.KJFragment;
import cn.hzgames.utils.StringUtils;
import cn.hzgames.utils.SystemTool;
import cn.hzgames.widget.AdapterHolder;
import com.nornelix.tvpartner.common.ui.imageview.AutoAdjustHeightNetworkImageView;
import com.nornelix.tvpartner.common.ui.imageview.AutoAdjustWidthNetworkImageView;
import cn.hzgames.widget.KJAdapter;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.common.http.KJStringRequest;
import com.nornelix.tvpartner.common.ui.listview.XListView;
import com.nornelix.tvpartner.common.utils.Parser;
import com.nornelix.tvpartner.common.widget.EmptyLayout;
import com.nornelix.tvpartner.module.hebeibar.entry.Attachment;
import com.nornelix.tvpartner.module.hebeibar.entry.Post;
import com.nornelix.tvpartner.module.hebeibar.entry.ResultForum;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

public class ForumFragment extends KJFragment {

	@BindView(id = R.id.forum_listview)
	private XListView mListView;
	
	/**
	 * Backing list shared with the adapter; request's callbacks replace its contents on refresh
	 * and append to it on load-more.
	 */
	private List<Post> postList;
	private KJAdapter<Post> adapter;

	private Activity mActivity;
	/**
	 * Set in initData; used both as the request URL and as the key for the cache lookup in
	 * onError.
	 */
	private String mUrlInterface;
	private String mod = "group_thread2";
	
	private AsyncHttp asynchttp = AsyncHttp.getInstance();
	/**
	 * Reused by every request: putData overwrites the same keys, so the map holds the arguments of
	 * the latest request, which onError also uses to find the cached response.
	 */
	private Map<String, String> requestArg = new HashMap<String, String>();
	private int pagesize = 20;
	/**
	 * Page numbers start at 1: request resets this on refresh, increments it before a load-more
	 * and steps it back when that load-more yields no data.
	 */
	private int page = 1;
	
	@BindView(id = R.id.forum_emptylayout, click = true)
	private EmptyLayout mEmptyLayout;

	/**
	 * Stores tid in the arguments bundle, which Android keeps across fragment recreation; initData
	 * reads it back.
	 */
	public static ForumFragment newInstance(int tid) {
		ForumFragment fragment = new ForumFragment();
		Bundle args = new Bundle();
		args.putSerializable("tid", tid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		// Kept because initData, the popup and the dynamically created image views all use it as
		// their context.
		mActivity = getActivity();
		return View.inflate(mActivity, R.layout.fragment_forum, null);

	}

	private int tid;

	@Override
	protected void initData() {
		super.initData();

		mUrlInterface = "http://forum.example:8091/upload/appapi/index.php";

		// Without arguments tid keeps its default of 0, which is still sent as the tid parameter.
		Bundle args = getArguments();
		if (args != null) {
			tid = (Integer) args.get("tid");
		}

		//获取屏幕的宽高
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        // Screen size in pixels, compared with a thumbnail's aspect ratio when an attachment is
        // tapped.
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
	}
	private int width;
	private int height;
	
	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);
		
		// Built before the adapter, so mImgDetailWnd and the two popup image views exist before
		// any thumbnail click reaches showImgDetail.
		initPopWindow();

		postList = new ArrayList<Post>();

		adapter = new KJAdapter<Post>(mListView, postList, R.layout.item_forum) {     //帖子布局
	        // Rows are recycled, so the image strip is emptied before thumbnails are added, and
	        // every visibility below is set in both branches.
	        @Override
	        public void convert(final AdapterHolder helper, Post item, boolean isScrolling) {
				helper.setImageByUrl(asynchttp, R.id.item_head, item.authoravatar);
				helper.setText(R.id.item_name, item.authorname);
				helper.setText(R.id.item_time, item.dateline);
				LinearLayout picline = helper.getView(R.id.item_picline);
				picline.removeAllViews();

					// Only the body's top-level nodes are walked: text nodes are joined into text,
					// an attach element's text is the key into item.attachments, and any other
					// element is skipped along with its text. For example, a message
					// Hi<attach>12</attach>there gives text Hithere and one thumbnail for key 12.
					Document doc = Jsoup.parseBodyFragment(item.message);
					Element body = doc.body();
					
					List<Node> childrens = body.childNodes();
					
					LinearLayout line = helper.getView(R.id.item_picline);
					line.removeAllViews();
		
					String text = "";
					for(int i = 0; i < childrens.size(); i++){
						Node children = childrens.get(i);
						
						if(children instanceof  TextNode){
							text += ((TextNode) children).text();
						}else if(children instanceof Element && children.nodeName().equalsIgnoreCase("attach")){
							final Attachment attachment = item.attachments == null ? null : item.attachments.get(((Element)children).text());
							if(attachment == null)
								continue; // no such attachment in the map: no image
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,   
							        LinearLayout.LayoutParams.WRAP_CONTENT);
							NetworkImageView imageView = new NetworkImageView(mActivity);
							layoutParams.bottomMargin = 20;
							imageView.setMaxWidth(helper.getView(R.id.item_picline).getMeasuredWidth());
							imageView.setLayoutParams(layoutParams);
							imageView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// showImgDetail reads urlPic, so it is set first; the popup
									// loads the full attachment URL, while the row shows
									// thumbattachurl.
									urlPic = attachment.attachment;
									// Compares the thumbnail's width/height ratio with the
									// screen's: an 800x400 thumbnail (2.0) on a 1080x1920 screen
									// (0.5625) picks the pop_img_height view, and a 400x800 one
									// (0.5) picks pop_img_width. A zero thumbheight makes the
									// ratio infinite, which picks the height view, or NaN when
									// both are zero, which picks the width view.
									if((float) attachment.thumbwidth / attachment.thumbheight > (float) width / height){
										showImgDetail(true);
									}else{
										showImgDetail(false);
									}
								}
							});
							helper.addImageByUrlLinearLayout(asynchttp, R.id.item_picline, imageView, attachment.thumbattachurl, R.drawable.img_default_forum);
						}
					}
	
					// A post with first == 1 shows its subject and text in the title and content
					// views; any other post shows only its text in item_reply_content.
					if(item.first == 1){
						helper.getView(R.id.item_title).setVisibility(View.VISIBLE);
						helper.setText(R.id.item_title, item.subject);
						helper.getView(R.id.item_content).setVisibility(View.VISIBLE);
						helper.setText(R.id.item_content, text);
						helper.getView(R.id.item_reply_content).setVisibility(View.GONE);
					}else{
						helper.getView(R.id.item_title).setVisibility(View.GONE);
						helper.getView(R.id.item_content).setVisibility(View.GONE);
						helper.setText(R.id.item_reply_content, text);
						helper.getView(R.id.item_reply_content).setVisibility(View.VISIBLE);
					}
					// The reply divider appears only under a post with first == 1, and only when
					// postList holds more than one post.
					if(item.first == 1 && postList.size() > 1){
						helper.getView(R.id.item_replyline).setVisibility(View.VISIBLE);
					}else{
						helper.getView(R.id.item_replyline).setVisibility(View.GONE);
					}
	        }
	    };

		setUI();
		request(true);
	}

	private void setUI() {
		// Enables the load-more footer; the listener maps onRefresh to request(true) and
		// onLoadMore to request(false).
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
	}
	
	/**
	 * Returns at once, and the listener runs later. Example: after two load-mores page is 3; a
	 * third that fails with no cache raises it to 4 and drops it back to 3, so the next load-more
	 * asks for page 3 again.
	 */
	public void request(boolean isFresh){
		if(isFresh)
			page = 1;
		else 
			page++;
		
		// Every key is rewritten on each call, so no value from an earlier request carries over
		// into this one.
		putData("mod", mod);
		putData("fid", "2");
		putData("tid", "" + tid);
		putData("page", ""+page);
		putData("pagesize", "" + pagesize);
		
		asynchttp.addRequest(new KJStringRequest(mUrlInterface, requestArg, new Listener<String>() {
			public void onSuccess(String response) {
				// The list is cleared only when the response brings posts, so the old rows stay on
				// screen while a refresh is in flight, and after an answer without data.
				if (!StringUtils.isEmpty(response)) {
					// A parsed result with null data counts as a failure: a load-more gives back
					// its page number, a short toast is shown, and the list is left as it was.
					ResultForum temp = Parser.getResultForum(response);
					if(temp.data == null){
						if(!isFresh)
							page--;
						toastShow(mActivity, "暂时无法连接论坛，请稍候...", Toast.LENGTH_SHORT);
					}else{
						if(isFresh)
							postList.clear();
						postList.addAll(temp.data);
						adapter.refresh(postList);
						mEmptyLayout.dismiss();
					}
				}
			}

			public void onError(VolleyError error) {
				super.onError(error);
				// The cache lookup uses the same URL and arguments as the failed request, and a
				// non-empty result is parsed and merged as in onSuccess.
				String cahce = asynchttp.getStringCache(mUrlInterface, requestArg);
				if (!StringUtils.isEmpty(cahce)) {
					ResultForum temp = Parser.getResultForum(cahce);
					if(temp.data == null){
						if(!isFresh)
							page--;
						toastShow(mActivity, "暂时无法连接论坛，请稍候...", Toast.LENGTH_SHORT);
					}else{
						if(isFresh)
							postList.clear();
						postList.addAll(temp.data);
						adapter.refresh(postList);
						mEmptyLayout.dismiss();
					}
				} else {
					// A failed load-more asks for the same page next time.
					if(!isFresh)
						page--;
					// The network error layout is shown only when there are no rows; otherwise the
					// old list stays visible.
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
			// Values are URL-encoded as UTF-8 before storing; every Java platform must support
			// UTF-8, so the empty catch is not reached.
			requestArg.put(key, URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
	}

	/**
	 * Popup views built once by initPopWindow and reused for every image tap.
	 */
	private View imgDetail = null;
	private PopupWindow mImgDetailWnd = null;
	private AutoAdjustHeightNetworkImageView imgHeight = null;
	private AutoAdjustWidthNetworkImageView imgWidth = null;
	public void initPopWindow() {
		// A tap on the background or on either image closes the popup.
		imgDetail = LayoutInflater.from(mActivity).inflate(R.layout.popwindow_forum, null);
		imgDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mImgDetailWnd.dismiss();
			}
		});
		imgHeight = (AutoAdjustHeightNetworkImageView) imgDetail.findViewById(R.id.pop_img_height);
		imgHeight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mImgDetailWnd.dismiss();
			}
		});
		imgWidth = (AutoAdjustWidthNetworkImageView) imgDetail.findViewById(R.id.pop_img_width);
		imgWidth.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mImgDetailWnd.dismiss();
			}
		});
		// Fills the screen and takes focus, so it receives input until dismissed.
		mImgDetailWnd = new PopupWindow(imgDetail, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		mImgDetailWnd.setFocusable(true);
		mImgDetailWnd.setOutsideTouchable(false);
		mImgDetailWnd.setAnimationStyle(R.style.ForumPicStyle);
		mImgDetailWnd.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 更新popupWindow的状态
		mImgDetailWnd.update();
	}
	

	private String urlPic = "";
	public void showImgDetail(boolean isHeight) {
		// Anchored to the activity's forum_root view; only one of the two image views is visible
		// at a time, chosen by the aspect comparison in the thumbnail click.
		View contentView = mActivity.findViewById(R.id.forum_root);
		if(isHeight){
			imgHeight.setVisibility(View.VISIBLE);
			imgWidth.setVisibility(View.GONE);
			asynchttp.setImageUri(imgHeight, urlPic);
		}else{
			imgHeight.setVisibility(View.GONE);
			imgWidth.setVisibility(View.VISIBLE);
			asynchttp.setImageUri(imgWidth, urlPic);
		}
		mImgDetailWnd.showAtLocation(contentView, Gravity.LEFT | Gravity.CENTER, 0, 0);
	}
}
