/*
 * Shows the stored push notices of one category as a list and opens a detail screen when one is
 * tapped. newInstance puts the category into the fragment arguments. initData reads it back, loads
 * the matching rows through NoticeUtil and builds an adapter that renders each message. initWidget
 * attaches that adapter to the bound list view.
 */
package com.nornelix.tvpartner.module.notice.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.hzgames.ui.BindView;
import cn.hzgames.ui.KJFragment;
import cn.hzgames.utils.ApplicationUtil;
import cn.hzgames.utils.KJLoger;
import cn.hzgames.widget.AdapterHolder;
import cn.hzgames.widget.KJAdapter;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.module.notice.activity.JMessageActivity;
import com.nornelix.tvpartner.module.notice.entry.JpushMessage;
import com.nornelix.tvpartner.module.notice.util.NoticeUtil;

import java.util.ArrayList;

public class NoticeFragment extends KJFragment {
    @BindView(id = R.id.notice_listview)
    private ListView listview;
    private KJAdapter<JpushMessage> adapter;
    Activity mActivity;
    private ArrayList<JpushMessage> msgList;
    private int mType;  // 消息类别
    private NoticeUtil noticeUtil = new NoticeUtil();   // 通知管理的一个工具类

    /**
     * Boxes the int category into the bundle under "type"; initData reads it back with an Integer
     * cast, so the key and the boxed type must match.
     */
    public static NoticeFragment newInstance(int type) {
        NoticeFragment f = new NoticeFragment();
        Bundle b = new Bundle();
        b.putSerializable("type", type);
        f.setArguments(b);
        return f;
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        mActivity = getActivity();
        return View.inflate(mActivity,R.layout.fragment_notice,null);
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle args = getArguments();
        if(args != null){
            mType  = (Integer) args.get("type");
            msgList = new ArrayList<JpushMessage>();
            // Replaces the list with the rows of this category only, in the order NoticeUtil sorts
            // them; an empty table yields an empty list and an empty view.
            msgList = noticeUtil.getMessage(mActivity,mType);
            for(int i=0;i<msgList.size();i++){
                KJLoger.debug(msgList.get(i).content);
            }
            adapter = new KJAdapter<JpushMessage>(listview, msgList, R.layout.jpush_message_item){
                @Override
                public void convert(AdapterHolder helper, final JpushMessage item, boolean isScrolling) {
                    // 填充数据
                    helper.setText(R.id.title, item.title);
                    helper.setText(R.id.time, ApplicationUtil.simpleDateFormat(item.publishtime));
                    // Unread 0 means not yet opened and shows the point marker; any other value
                    // hides it.
                    if(item.Unread==0){
                        helper.getView(R.id.point).setVisibility(View.VISIBLE);
                    }else {
                        helper.getView(R.id.point).setVisibility(View.GONE);
                    }
                    //OnclickListener
                    helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hides the marker at once and sets Unread to 1 on the shared item so
                            // a rebound row stays hidden, then writes the same change by id so
                            // that counts and later loads agree.
                            helper.getView(R.id.point).setVisibility(View.GONE);
                            item.Unread = 1;
                            noticeUtil.markMessage(item.id,mActivity);
                            Intent i = new Intent(mActivity ,JMessageActivity.class);
                            Bundle bundle=new Bundle();
                            // The whole message travels in the extras under the key
                            // "JpushMessage", so JpushMessage must stay Serializable.
                            bundle.putSerializable("JpushMessage",item);
                            i.putExtras(bundle);
                            showActivity(mActivity, i);
                        }
                    });
                }
            };
        }
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        // Uses the adapter built in initData; when the fragment had no arguments, the adapter was
        // never created and the list is left without one.
        listview.setAdapter(adapter);
    }


}
