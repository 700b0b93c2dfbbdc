/*
 * Paged list of entries loaded from the server, where tapping an entry fetches its detail and may
 * open a video screen. initData sets the list URL. initWidget builds the adapter and the progress
 * dialog, binds the listeners through setUI and starts the first refresh. request(boolean) pages
 * by the last entry's id: a refresh starts at 0 and replaces the list, while load-more continues
 * after that id and appends. Failures fall back to the cached reply or show a network error.
 * request(int, String) shows the dialog, fetches the detail and launches VideoActivity with its
 * link and the entry's name.
 */
package com.nornelix.tvpartner.module.live.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.nornelix.tvpartner.base.config.Config;
import com.nornelix.tvpartner.common.http.KJStringRequest;
import com.nornelix.tvpartner.common.ui.listview.XListView;
import com.nornelix.tvpartner.common.utils.Parser;
import com.nornelix.tvpartner.common.widget.EmptyLayout;
import com.nornelix.tvpartner.module.live.activity.VideoActivity;
import com.nornelix.tvpartner.module.live.entry.Point;
import com.nornelix.tvpartner.module.live.entry.VideoDetail;

import java.util.ArrayList;
import java.util.List;

public class PointFragment extends KJFragment {
  @BindView(id = R.id.guide_emptylayout, click = true)
  private EmptyLayout mEmptyLayout;

  @BindView(id = R.id.guide_listview)
  private XListView mListView;

  /**
   * Renders pointList; both fetch paths refresh it with that same list.
   */
  private KJAdapter<Point> adapter;
  private List<Point> pointList;
  private String mUrlInterface;
  private AsyncHttp asynchttp = AsyncHttp.getInstance();
  /**
   * Captured in inflaterView and used for the dialog, intents and toasts, so it must be set before
   * initWidget runs.
   */
  private Activity mActivity;
  /**
   * Page size sent as the length parameter of each list request.
   */
  private int refreshLength = Config.refreshLength_2;
  /**
   * Non-cancelable dialog shown while a detail request is pending.
   */
  private ProgressDialog proDialog;

  @Override
  protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    mActivity = getActivity();
    return View.inflate(mActivity, R.layout.fragment_guide, null);
  }

  @Override
  protected void initData() {
    super.initData();
    pointList = new ArrayList<>();
    mUrlInterface = "http://api.example:8080/tvpartner/common/introimg/list";
  }

  @Override
  protected void initWidget(View parentView) {
    super.initWidget(parentView);
    adapter = new KJAdapter<Point>(mListView, pointList, R.layout.item_point) {
      @Override
      public void convert(AdapterHolder helper, Point item, boolean isScrolling) {
        helper.setImageByUrl(asynchttp,R.id.point_img_icon, item.icon);
        helper.setText(R.id.point_txt_title, item.title);
        helper.setText(R.id.point_txt_brief, item.brief);
      }
    };
    proDialog = new ProgressDialog(mActivity);
    proDialog.setCancelable(false);
    proDialog.setMessage("正在跳转...");
    // setUI attaches the adapter before the first request, so its reply has a bound list to
    // refresh.
    setUI();
    request(true);
  }

  /**
   * 点击事件
   */
  @Override
  protected void widgetClick(View v) {
    super.widgetClick(v);
    switch (v.getId()) {
      case R.id.guide_emptylayout:
        // Tapping the empty layout switches it to its loading state and retries a full refresh.
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        request(true);
        break;

      default:
        break;
    }
  }

  /**
   * 设置绑定UI
   */
  public void setUI() {
    // Enables the footer whose pull calls onLoadMore, which requests the next page.
    mListView.setPullLoadEnable(true);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position - 1 skips the list header
        request(((Point) adapter.getItem(position - 1)).refid, ((Point) adapter.getItem(position - 1)).brief);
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

  /**
   * 关闭刷新控件
   */
  private void onLoadFinish() {
    // Both the refresh and load-more indicators are stopped, whichever one started the request.
    mListView.stopRefresh();
    mListView.stopLoadMore();
    mListView.setRefreshTime(SystemTool.getDateforHHmm());
  }

  public void request(final boolean isFresh) {
    if (null != mUrlInterface) {
      // The cursor is 0 for a refresh or an empty list; otherwise it is the last entry's id, so
      // load-more after an entry with id 57 sends from=57.
      int from = 0;
      if (!isFresh && pointList.size() != 0) {
        from = pointList.get(pointList.size() - 1).id;
      }
      // Built once and kept final so the error path looks up the cache under the exact URL that
      // was requested.
      final String urlString = mUrlInterface + "?from=" + from + "&length=" + refreshLength
          + "&table=broadcast";
      asynchttp.addRequest(new KJStringRequest(urlString, new Listener<String>() {

        @Override
        public void onSuccess(String response) {
          // The list is cleared only once a response arrives, so a failed refresh keeps the old
          // rows. An empty body leaves the list, the adapter and the empty layout untouched.
          if (!StringUtils.isEmpty(response)) {
            List<Point> temp = Parser.getListPoint(response);
            if (isFresh) {
              pointList.clear();
            }
            pointList.addAll(temp);
            adapter.refresh(pointList);
            mEmptyLayout.dismiss();
          }
        }

        @Override
        public void onError(VolleyError error) {
          super.onError(error);
          // Falls back to the cached response for the same URL: a refresh replaces the list,
          // load-more appends.
          String cahce = asynchttp.getStringCache(urlString);
          if (!StringUtils.isEmpty(cahce)) {
            List<Point> temp = Parser.getListPoint(cahce);
            if (isFresh) {
              pointList.clear();
            }
            pointList.addAll(temp);
            adapter.refresh(pointList);
            mEmptyLayout.dismiss();
          } else {
            // The error state is shown only when nothing is listed; rows already displayed stay
            // visible.
            if (adapter == null || adapter.getCount() <= 0) {
              mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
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

  public void request(int id,final String name) {
    // Shown before the request; both the success and error callbacks cancel it.
    proDialog.show();
    final String urlString = "http://api.example:8080/tvpartner/common/introimg/detailjson?id="+ id + "&table=broadcast";
    asynchttp.addRequest(new KJStringRequest(urlString, new Listener<String>() {

      @Override
      public void onSuccess(String response) {
        proDialog.cancel();
        if (!StringUtils.isEmpty(response)) {
          VideoDetail temp = Parser.getVideoDetail(response);
          // Only type 3 opens the video screen; other types just close the dialog.
          if (temp.typeid == 3) {
            Intent i = new Intent(mActivity, VideoActivity.class);
            // The link and the tapped entry's brief travel as extras keyed url and name.
            i.putExtra("url", temp.link);
            i.putExtra("name", name);
            showActivity(mActivity, i);
          }
        }
      }

      @Override
      public void onError(VolleyError error) {
        super.onError(error);
        proDialog.cancel();
        toastShow(mActivity, "网络连接不畅，请稍后再试", Toast.LENGTH_SHORT);
      }

      @Override
      public void onFinish() {
        super.onFinish();
        // Also stops the list indicators, the same as a list request does.
        onLoadFinish();
      }

    }));

  }

}
