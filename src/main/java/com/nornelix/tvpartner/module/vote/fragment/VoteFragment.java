/*
 * Shows vote sections in a pull-to-refresh list and opens a section's detail screen after a server
 * check. request fetches pages from the list endpoint into the shared votes list and falls back to
 * the HTTP cache on error. The adapter renders that same list. Tapping a row needs a stored login
 * token. It then asks the vote-check endpoint about this user and section, and the ret code, the
 * row's status and its view type choose the detail screen's title. If none of these cases applies,
 * it stops with a re-login toast instead.
 */
package com.nornelix.tvpartner.module.vote.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.nornelix.tvpartner.common.utils.Account;
import com.nornelix.tvpartner.common.utils.AccountKeeper;
import com.nornelix.tvpartner.common.utils.AuthenticToken;
import com.nornelix.tvpartner.common.utils.AuthenticTokenKeeper;
import com.nornelix.tvpartner.common.utils.Parser;
import com.nornelix.tvpartner.common.widget.EmptyLayout;
import com.nornelix.tvpartner.module.personal.activity.LoginActivity;
import com.nornelix.tvpartner.module.vote.activity.VoteDetailActivity;
import com.nornelix.tvpartner.module.vote.entry.VoteIsHavedObject;
import com.nornelix.tvpartner.module.vote.entry.VoteSection;
import com.nornelix.tvpartner.module.vote.request.VoteIsHavedRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VoteFragment extends KJFragment
{
	private Activity mActivity;
	private String mUrlInterface;
	@BindView(id = R.id.guide_listview)
	private XListView mListView;
	@BindView(id = R.id.guide_emptylayout, click = true)
	private EmptyLayout mEmptyLayout;

	/**
	 * Formats the vote window as year/month/day; votestart and voteend go through new Date, so
	 * they are read as epoch milliseconds.
	 */
	private static final SimpleDateFormat msFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
	/**
	 * Shared by the adapter and both request callbacks. It grows by appending on load-more and is
	 * cleared only when a refresh gets data, either from the network or from the cache.
	 */
	private List<VoteSection> votes;
	private KJAdapter<VoteSection> adapter;
    private AsyncHttp asynchttp = AsyncHttp.getInstance();
	public static VoteFragment newInstance(int type)
	{
		VoteFragment f = new VoteFragment();
		Bundle b = new Bundle();
		b.putSerializable("type", type);
		f.setArguments(b);
		return f;
	}

	@Override
	protected View inflaterView(LayoutInflater inflater,
			ViewGroup container, Bundle bundle)
	{
		// Retaining the instance keeps votes and the adapter when the activity is recreated. The
		// activity is cached for the dialog, intents and toasts used later.
		setRetainInstance(true); 
		setUserVisibleHint(true);
		mActivity = getActivity();
		return View.inflate(mActivity, R.layout.fragment_vote, null);
	}

	@Override
	protected void initData()
	{
		super.initData();
		// Created here because initWidget hands this same list to the adapter and request computes
		// the next offset from its size.
		votes = new ArrayList<VoteSection>();
		mUrlInterface = "http://vote.example:8080/hbxp_tvpartner/poll/section/listall";
	}

	@Override
	protected void initWidget(View parentView)
	{
		super.initWidget(parentView);
		// Each row shows the section picture, with a default drawable, a done badge when
		// votestatus is 0, the section name and the vote window printed as start - end in
		// yyyy/MM/dd.
		adapter = new KJAdapter<VoteSection>(mListView, votes, R.layout.avtivity_vote_item)
		{
			@Override
			public void convert(AdapterHolder helper, VoteSection item, boolean isScrolling)
			{
                helper.setImageByUrl(asynchttp, R.id.imageView, item.secpic, R.drawable.vote_image_default);
                if(item.votestatus == 0)
                {
                    helper.setImageResource(R.id.isVoteing, R.drawable.vote_done);
                }
                else
                {
                    // Rows are recycled, so the badge must be cleared explicitly or a reused view
                    // would keep the done badge of an earlier row.
                    helper.<ImageView>getView(R.id.isVoteing).setImageDrawable(null);
                }
                helper.setText(R.id.vote_content, item.secname);
                helper.setText(R.id.vote_time, "投票时间:" +
                        msFormat.format(new Date(item.votestart)) + " - " + msFormat.format(new Date(item.voteend)));
			}
		};
		setUI();
		// Loads the first page once the list and adapter are wired.
		request(true);
	}

	@Override
	protected void widgetClick(View v)
	{
		super.widgetClick(v);
		switch (v.getId())
		{
			case R.id.guide_emptylayout:
				// Tapping the error view shows the loading state and reloads from the first page.
				mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
				request(true);
				break;
        }
	}

	public void setUI()
	{
		mListView.setPullLoadEnable(true);
		//单击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Without a stored token the user is sent to login and no check request is made.
				final AuthenticToken authenticToken = AuthenticTokenKeeper.readAccessToken(mActivity);
                if(authenticToken.getToken().equals(""))
                {
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    startActivity(intent);
                }
                else
                {
                    // The non-cancelable dialog blocks further taps until the check returns, and
                    // both callbacks cancel it.
                    final ProgressDialog dialog = new ProgressDialog(mActivity);
                    dialog.setCancelable(false);
                    dialog.show();
                    //判断不同页面模式
                    final int voteStatus = votes.get(position - 1).votestatus;
                    // The account is looked up by the token's uid, and its username identifies the
                    // user in both the check URL and the detail intent.
                    final Account account = AccountKeeper.readAccount(mActivity, AuthenticTokenKeeper.readAccessToken(mActivity).getUid());
                    String url = "http://vote.example:8080/hbxp_tvpartner/poll/content/votejudgetop" +
                            "?secid=" + votes.get(position - 1).id
                            + "&userid=" + account.username;
                    asynchttp.addRequest(new VoteIsHavedRequest(url, new Listener<VoteIsHavedObject>()
                    {
                        @Override
                        public void onSuccess(VoteIsHavedObject response)
                        {
                            dialog.cancel();
                            Intent intent = new Intent(mActivity, VoteDetailActivity.class);
                            // ret 10001 or votestatus 0 gives the title 投票结果 (results) for view
                            // type 1 and 投票区 (voting area) otherwise. ret 10000 gives 详情 (details)
                            // for view type 1 and 投票区 otherwise. Any other ret shows a re-login
                            // toast and opens nothing.
                            if(response.ret == 10001 || voteStatus == 0)
                            {
                                if(votes.get(position - 1).viewtype == 1)
                                {
                                    intent.putExtra("titleName", "投票结果");
                                }
                                else
                                {
                                    intent.putExtra("titleName", "投票区");
                                }
                            }
                            else
                            {
                                if(response.ret == 10000)
                                {
                                    if(votes.get(position - 1).viewtype == 1)
                                    {
                                        intent.putExtra("titleName", "详情");
                                    }
                                    else
                                    {
                                        intent.putExtra("titleName", "投票区");
                                    }
                                }
                                else
                                {
                                    toastShow(mActivity, "请重新登录！", Toast.LENGTH_SHORT);
                                    return;
                                }
                            }
                            // The detail screen receives the username and the section id along
                            // with the chosen title.
                            intent.putExtra("username", account.username);
                            intent.putExtra("secid", votes.get(position - 1).id);
                            startActivity(intent);
                        }

                        @Override
                        public void onError(VolleyError error)
                        {
                            dialog.cancel();
                            toastShow(mActivity, "请检查网络是否有问题！", Toast.LENGTH_SHORT);
                        }
                    }));
                }
			}
		});
		//拉动监听
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh()  {
				// Pulling down reloads from offset 0, while pulling up appends the next slice.
				request(true);
			}

			@Override
			public void onLoadMore() {
				request(false);
			}
		});
		mListView.setAdapter(adapter);
	}

	private void onLoadFinish()
	{
		// Runs from onFinish after either callback. Both the refresh and load-more indicators are
		// stopped whichever gesture started the request, and the shown refresh time is updated.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(SystemTool.getDateforHHmm());
	}


	public void request(final boolean isFresh)
	{
		// Does nothing until initData has set the list URL.
		if(mUrlInterface != null)
		{
            int pageIndex = 0;
			// from is an offset, not a page number. A refresh asks from 0, a load-more with 20
			// sections shown asks from 20, and the slice size comes from Config.refreshLength_1.
			if (!isFresh && votes.size() != 0)
			{
				pageIndex = votes.size();
			}
			final String urlString = mUrlInterface + "?from=" + pageIndex + "&length=" + Config.refreshLength_1;
			asynchttp.addRequest(new KJStringRequest(urlString, new Listener<String>() {
                @Override
                public void onSuccess(String response) {
                    // An empty body leaves the list and the empty layout unchanged. Otherwise a
                    // refresh replaces the list and a load-more appends to it.
                    if (!StringUtils.isEmpty(response)) {
                        List<VoteSection> temp = Parser.getListVoteSection(response);
                        if (isFresh) {
                            votes.clear();
                        }
                        votes.addAll(temp);
                        adapter.refresh(votes);
                        mEmptyLayout.dismiss();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                    // The cache is keyed by this exact URL, so only a slice fetched before with
                    // the same offset and length can be restored.
                    String cahce = asynchttp.getStringCache(urlString);
                    if(!StringUtils.isEmpty(cahce))
                    {
                        List<VoteSection> temp = Parser.getListVoteSection(cahce);
                        // the cached first page replaces the list on refresh
                        if (isFresh) {
                            votes.clear();
                        }
                        votes.addAll(temp);
                        adapter.refresh(votes);
                        mEmptyLayout.dismiss();
                    }
                    else if (adapter == null || adapter.getCount() <= 0)
                    {
                        // Reached only when there is no cache and the adapter is empty, so a
                        // failed load-more keeps the rows already shown.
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

}
