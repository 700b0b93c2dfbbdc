/*
 * Shows a paged list of TV programs, loaded from one of several server endpoints picked by the
 * "type" argument. The static factories store type plus the values that type needs in the
 * arguments bundle. initData reads them into fields and picks the URL. initWidget builds the row
 * adapter, wires the list and loads the first page. request writes query values into the shared
 * requestArg map and posts them; replies or cached text replace or extend programList, and rows
 * open a station's week view or a program's detail screen.
 */
package com.nornelix.tvpartner.module.guide.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.nornelix.tvpartner.common.widget.MyOnTouch;
import com.nornelix.tvpartner.module.guide.activity.ProgramActivity;
import com.nornelix.tvpartner.module.guide.activity.WeekActivity;
import com.nornelix.tvpartner.module.guide.entry.Program;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 节目单表界面
 */
public class GuideFragment extends KJFragment {

    /**
     * Shared client from getInstance; it sends requests, reads cached replies in onError and loads
     * station icons in rows.
     */
    private AsyncHttp asynchttp;

    /**
     * One map reused by every request: each putData overwrites its key and keys from earlier calls
     * stay, and the same map is the cache lookup key in onError.
     */
    private Map<String, String> requestArg;

    @BindView(id = R.id.guide_listview)
    private XListView mListView;
    /**
     * click = true sends taps on the empty/error layout to widgetClick, which retries the load.
     */
    @BindView(id = R.id.guide_emptylayout, click = true)
    private EmptyLayout mEmptyLayout;

    /**
     * Endpoint chosen in initData from type; every request and cache lookup uses it.
     */
    private String mUrlInterface;

    /**
     * stationid, day, beginhour and key are filled in initData only for the types that use them,
     * and request sends them as query values.
     */
    private int stationid;
    private int day;
    private int beginhour;
    private String key;
    private String type;

    private Activity mActivity;
    private KJAdapter<Program> adapter;
    /**
     * The one list that the request callbacks change and that the adapter shows; created in
     * initWidget.
     */
    private List<Program> programList;

    /**
     * The map is built here so putData works on the first request.
     */
    public GuideFragment() {
        super();
        asynchttp = AsyncHttp.getInstance();
        requestArg = new HashMap<>();
    }

    /**
     * Stores only the type, which suits types that read nothing else in initData, such as
     * currentplay and immientplay.
     */
    public static GuideFragment newInstance(String type) {
        GuideFragment f = new GuideFragment();

        Bundle b = new Bundle();
        b.putSerializable("type", type);
        f.setArguments(b);

        return f;
    }

    /**
     * For timedplay, which reads beginhour in initData.
     */
    public static GuideFragment newInstance(String type, int beginhour) {
        GuideFragment f = new GuideFragment();

        Bundle b = new Bundle();
        b.putSerializable("beginhour", beginhour);
        b.putSerializable("type", type);
        f.setArguments(b);

        return f;
    }

    /**
     * For daily, which reads day and stationid in initData.
     */
    public static GuideFragment newInstance(String type, int day, int stationid) {
        GuideFragment f = new GuideFragment();

        Bundle b = new Bundle();
        b.putSerializable("day", day);
        b.putSerializable("stationid", stationid);
        b.putSerializable("type", type);
        f.setArguments(b);

        return f;
    }

    /**
     * For search, which reads key and stationid in initData.
     */
    public static GuideFragment newInstance(String type, String key, int stationid) {
        GuideFragment f = new GuideFragment();

        Bundle b = new Bundle();
        b.putSerializable("key", key);
        b.putSerializable("stationid", stationid);
        b.putSerializable("type", type);
        f.setArguments(b);

        return f;
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
            Bundle bundle) {
        // 填充布局
        mActivity = getActivity();
        // The activity is kept in mActivity and used as the context for inflating the layout.
        return View.inflate(mActivity, R.layout.fragment_guide, null);
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle args = getArguments();

        // 获取该参数，区别当天不同时间节目单
        if (args != null) {
            // The type picks both the endpoint and the extra arguments to read, and any other type
            // sets no URL; the adapter and request read type and mUrlInterface, so this has to run
            // before them.
            type = (String) args.get("type");
            if (type != null && !type.equals("")) {
                switch (type) {
                    case "timedplay":
                        mUrlInterface = "http://tvguide.example:8080/hbxp_tvpartner/tv/guide/" + type;
                        // The stored Integer is unboxed by the (int) cast.
                        beginhour = (int) args.get("beginhour");
                        break;
                    case "daily":
                        mUrlInterface = "http://tvguide.example:8080/hbxp_tvpartner/tv/station/" + type;
                        day = (int) args.get("day");
                        stationid = (int) args.get("stationid");
                        break;
                    case "currentplay":
                        mUrlInterface = "http://tvguide.example:8080/hbxp_tvpartner/tv/guide/" + type;
                        break;
                    case "immientplay":
                        mUrlInterface = "http://tvguide.example:8080/hbxp_tvpartner/tv/guide/" + type;
                        break;
                    case "search":
                        mUrlInterface = "http://tvguide.example:8080/hbxp_tvpartner/tv/search/playbill";
                        key = (String) args.get("key");
                        stationid = (int) args.get("stationid");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);

        // Created before the adapter so the adapter and the request callbacks work on the same
        // list.
        programList = new ArrayList<>();
        adapter = new KJAdapter<Program>(mListView, programList, R.layout.item_guide) {
            @Override
            public void convert(AdapterHolder helper, final Program item, boolean isScrolling) {
                Date currentTime = new Date(System.currentTimeMillis());
                Date beginTime = item.begintime;
                Date endTime = item.endtime;
                SimpleDateFormat formatClock = new SimpleDateFormat("HH:mm",
                        Locale.getDefault());

                // A daily list holds one station, so the channel area is hidden; other types mix
                // stations, so each row shows its station icon and a tap opens WeekActivity for
                // that station.
                if (type.equals("daily")) {
                    helper.getView(R.id.item_channel).setVisibility(View.GONE);
                } else {
                    helper.setImageByUrl(asynchttp, R.id.item_icon, item.station.icon);
                    // 跳转频道
                    helper.getView(R.id.item_channel).setOnTouchListener(new MyOnTouch() {
                        @Override
                        public void onTouchUp(View v) {
                            Intent intent = new Intent(getActivity(), WeekActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("station", item.station);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                }
                // 跳转节目详情界面
                helper.getView(R.id.item_program).setOnTouchListener(new MyOnTouch() {
                    @Override
                    public void onTouchUp(View v) {
                        Intent intent = new Intent(getActivity(), ProgramActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("program", item);
                        intent.putExtras(bundle);
                        // Uses REQUEST_PROGRAM so that onActivityResult can reload the list when
                        // the detail screen returns RESULT_OK.
                        startActivityForResult(intent, GuideFragment.REQUEST_PROGRAM);
                    }
                });

                helper.setText(R.id.item_name, item.episode.name);
                helper.setText(R.id.item_time, formatClock.format(item.begintime) + "-"
                        + formatClock.format(item.endtime));
                helper.setText(R.id.item_praise, "" + item.episode.serial.positive);

                // Strictly between start and end shows playing, after the end shows ended, and
                // otherwise shows a countdown to the start.
                if (currentTime.after(beginTime) && endTime.after(currentTime)) {
                    helper.setText(R.id.item_txt_clock, "正在播放");
                } else if (currentTime.after(endTime)) {
                    helper.setText(R.id.item_txt_clock, "已结束");
                } else {
                    // Gap to the start in milliseconds; for example, a program starting 90 minutes
                    // from now gives 5,400,000, shown by getTime as 1小时30分钟.
                    long millis = beginTime.getTime() - currentTime.getTime();
                    helper.setText(R.id.item_txt_clock, getTime(millis));
                }
            }
        };

        // The adapter is attached to the list before the first page is fetched with request(true).
        setUI();
        request(true);
    }

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.guide_emptylayout:
                // 加载中
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
                request(true);
                break;
        }
    }

    private void setUI() {
        // 设置是否加载更多功能
        mListView.setPullLoadEnable(true);
        // 设置listView刷新监听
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

    private String getTime(long millis) {

        // Under a minute gives a fixed text, under an hour gives minutes, under a day gives hours
        // and minutes, and otherwise days, hours and minutes; for example 90,000,000 ms gives
        // 1天1小时0分钟, since 90,000,000 / 86,400,000 = 1 day with 3,600,000 left, which is 1 hour and
        // 0 minutes.
        return (millis < 1000 * 60) ? "小于1分钟" :
               ((millis >= 1000 * 60) && (millis < 1000 * 60 * 60)) ? millis
                                                                        / (1000 * 60) + "分钟" :
               ((millis >= 1000 * 60 * 60) && (millis < 1000 * 60 * 60 * 24)) ?
               millis
               / (1000 * 60 * 60) + "小时"
               + (millis % (1000 * 60 * 60) / (1000 * 60)) + "分钟" :
               millis
               / (1000 * 60 * 60 * 24) + "天"
               + (millis % (1000 * 60 * 60 * 24) / (1000 * 60 * 60))
               + "小时" +
               (millis % (1000 * 60 * 60) / (1000 * 60)) + "分钟";
    }

    private void putData(String key, String value) {
        try {
            // Values are URL-encoded as UTF-8 before being stored; Java platforms must support
            // UTF-8, so the empty catch is not expected to run.
            requestArg.put(key, URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * Called from the request listener's onFinish to stop both the refresh and load-more
     * indicators and record the refresh time.
     */
    private void onLoadFinish() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // 设置上次刷新时间
        mListView.setRefreshTime(SystemTool.getDateforHHmm());

    }

    /**
     * isFresh true asks for the first page and replaces the list; false asks for the page after
     * the rows already held and appends.
     */
    public void request(boolean isFresh) {
        int from = 0;
        // An empty list always starts at 0; for example, with 20 rows held, load-more sends
        // from=20 and length=10.
        if (isFresh || (programList.size() == 0)) {
            from = 0;
        } else {
            from = programList.size();
        }

        putData("from", from + "");
        putData("length", "10");

        // currentplay and immientplay add nothing beyond from and length.
        if (this.type != null && !this.type.equals("")) {
            switch (this.type) {
                case "timedplay":
                    putData("beginhour", "" + beginhour);
                    break;
                case "daily":
                    putData("day", "" + day);
                    putData("stationid", "" + stationid);
                    break;
                case "search":
                    putData("key", "" + key);
                    putData("stationid", "" + stationid);
                    break;
            }

            asynchttp
                    .addRequest(new KJStringRequest(mUrlInterface, requestArg,
                            new Listener<String>() {

                                @Override
                                public void onSuccess(String response) {
                                    // Clearing waits until a response with a body arrives, so the
                                    // old rows stay visible while a refresh is in flight.
                                    if (!StringUtils.isEmpty(response)) {
                                        List<Program> temp =
                                                Parser.getListProgram(response);
                                        // A fresh load replaces the rows, and a load-more adds the
                                        // new page after them.
                                        if (isFresh) {
                                            programList.clear();
                                        }
                                        programList.addAll(temp);

                                        adapter.refresh(programList);
                                        mEmptyLayout.dismiss();
                                    }

                                }

                                @Override
                                public void onError(VolleyError error) {
                                    super.onError(error);

                                    // On failure, a cached reply for the same URL and query values
                                    // is used and merged just as a live reply would be.
                                    String cahce =
                                            asynchttp.getStringCache(
                                                    mUrlInterface,
                                                    requestArg);
                                    if (!StringUtils.isEmpty(cahce)) {
                                        List<Program> temp =
                                                Parser.getListProgram(cahce);
                                        if (isFresh) {
                                            programList.clear();
                                        }
                                        programList.addAll(temp);
                                        adapter.refresh(programList);
                                        mEmptyLayout.dismiss();
                                    } else
                                    // 网络错误
                                    if (null == adapter ||
                                        adapter.getCount() <= 0) {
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

    }

    /**
     * Request code for the program detail screen, checked in onActivityResult.
     */
    public static final int REQUEST_PROGRAM = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("gggg", requestCode + "+" + resultCode);
        // Only RESULT_OK from the program detail screen reloads the list from the first row.
        if ((Activity.RESULT_OK == resultCode)) {
            if (REQUEST_PROGRAM == requestCode) {
                request(true);
            }
        }
    }
}
