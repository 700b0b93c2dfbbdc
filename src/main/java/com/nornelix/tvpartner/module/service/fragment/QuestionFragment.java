/*
 * Loads a list of questions from the server and shows each as an expandable row whose single child
 * holds the answer text. The arguments set by one of the two factories are read in initData, which
 * picks the endpoint and keeps either a type id or a title keyword. initWidget then binds the
 * adapter and calls request, which posts the encoded arguments and swaps the parsed list into
 * infos on success. The adapter reads infos on every call, so replacing the list and notifying it
 * is enough to refresh the view. If loading fails while nothing is shown yet, a retry view
 * appears, and tapping it sends the request again.
 */
package com.nornelix.tvpartner.module.service.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hzgames.AsyncHttp;
import cn.hzgames.http.volley.Listener;
import cn.hzgames.http.volley.VolleyError;
import cn.hzgames.ui.BindView;
import cn.hzgames.ui.KJFragment;

import com.nornelix.tvpartner.R;
import com.nornelix.tvpartner.common.http.KJStringRequest;
import com.nornelix.tvpartner.common.ui.listview.AnimatedExpandableListView;
import com.nornelix.tvpartner.common.utils.Parser;
import com.nornelix.tvpartner.module.service.entry.Question;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionFragment extends KJFragment {

    /**
     * type：请求类型，question代表按类型获取问题列表，search代表根据标题关键字搜索问题
     */
    private String type;
    /**
     * Title keyword, used only in "search" mode.
     */
    private String title;
    /**
     * Question type id, used only in "question" mode.
     */
    private int typeid;

    private String url;
    /**
     * Kept across requests; each put overwrites the same keys, so a retry resends the same values.
     */
    private Map<String, String> requestArg = new HashMap<>();
    private AsyncHttp asyncHttp = AsyncHttp.getInstance();
    /**
     * Null until initWidget runs, so request and setList must not be called before the view is
     * built.
     */
    private List<Question> infos;
    private MyAdapter adapter;
    /**
     * Saved from inflaterView so the adapter can inflate rows later.
     */
    private LayoutInflater inflater;

    @BindView(id = R.id.question_listview)
    private AnimatedExpandableListView exListView;
    @BindView(id = R.id.question_isonline, touch = true)
    private View isonline;
    @BindView(id = R.id.question_progress, touch = true)
    private View mProgressView;

    /**
     * Use this factory for "question" mode; initData reads typeid only in that mode and unboxes it
     * as an int.
     */
    public static QuestionFragment newInstance(String type, int typeid) {
        QuestionFragment f = new QuestionFragment();
        Bundle b = new Bundle();
        b.putSerializable("typeid", typeid);
        b.putSerializable("type", type);
        f.setArguments(b);
        return f;
    }

    /**
     * Use this factory for "search" mode, where the title becomes the search keyword.
     */
    public static QuestionFragment newInstance(String type, String title) {
        QuestionFragment f = new QuestionFragment();
        Bundle b = new Bundle();
        b.putSerializable("title", title);
        b.putSerializable("type", type);
        f.setArguments(b);
        return f;
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
                                Bundle bundle) {
        this.inflater = inflater;
        return View.inflate(getActivity(), R
                .layout.fragment_qusetion, null);
    }

    @Override
    protected void initData() {
        super.initData();
        // Without arguments or a type, url stays null and request sends nothing.
        Bundle args = getArguments();
        if (args != null) {
            type = (String) args.get("type");
            if (type != null) {
                switch (type) {
                    case "question":
                        url = "http://api.example:8080/hbxp_tvpartner/question/list";
                        typeid = (int) args.get("typeid");
                        break;
                    case "search":
                        url = "http://api.example:8080/hbxp_tvpartner/question/searchbytitle";
                        title = (String) args.get("title");
                        break;
                }
            }
        }
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        // The list must exist before request, which reads its size to decide whether to show the
        // progress view.
        infos = new ArrayList<Question>();
        adapter = new MyAdapter();
        exListView.setAdapter(adapter);
        request();
    }

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.question_isonline:
                // The retry view hides itself before the new request, and onError shows it again
                // only if the list is still empty.
                isonline.setVisibility(View.GONE);
                request();
                break;
        }
    }

    /**
     * Replaces the shown list; the adapter reads infos directly, so no copy is needed.
     */
    public void setList(List<Question> response) {
        infos = response;
        adapter.notifyDataSetChanged();
    }

    public void request() {
        // The spinner only covers an empty list; a refresh over existing rows runs without it.
        mProgressView.setVisibility(infos.size() == 0 ? View.VISIBLE : View.INVISIBLE);
        if (type != null) {
            switch (type) {
                case "question":
                    putData("typeid", "" + typeid);
                    // An empty area is still sent, as an encoded empty string.
                    putData("area", "");
                    break;
                case "search":
                    putData("title", title);
                    break;
            }
            asyncHttp.addRequest(new KJStringRequest(url, requestArg, new Listener<String>() {
                @Override
                public void onSuccess(String response) {
                    // The whole list is replaced, not appended to.
                    infos = Parser.getListQuestion(response);
                    adapter.notifyDataSetChanged();
                    mProgressView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError(VolleyError error) {
                    super.onError(error);
                    // When rows are already shown, a failed refresh leaves them in place and shows
                    // nothing.
                    if (infos.size() == 0) {
                        mProgressView.setVisibility(View.INVISIBLE);
                        isonline.setVisibility(View.VISIBLE);
                    }
                }
            }));
        }
    }

    /**
     * Encodes each value as UTF-8 before storing it, so "a b" is stored as "a+b".
     */
    private void putData(String key, String value) {
        try {
            requestArg.put(key, URLEncoder.encode(value,
                    "UTF-8"));
        } catch (UnsupportedEncodingException ex) {

        }
    }

    /**
     * Maps each question to one group row showing its title and one child row showing its content.
     */
    class MyAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return infos == null ? 0 : infos.size();
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // Every question has exactly one child, its content text.
            return infos == null ? 0 : 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            // A new row is inflated on each call rather than reusing convertView.
            View view = inflater.inflate(R.layout.item_question, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(infos.get(groupPosition).title);
            ImageView iv = (ImageView) view.findViewById(R.id.iv);
            // The arrow icon's selected state follows whether the group is open, so the layout can
            // draw it in two ways.
            if (isExpanded) {
                iv.setSelected(true);
            } else {
                iv.setSelected(false);
            }
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                        View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_questioncount, null);
            TextView tv = (TextView) view.findViewById(R.id.tv);
            tv.setText(infos.get(groupPosition).content);
            return view;
        }

    }
}
