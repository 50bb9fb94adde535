/*
 * Shows a cloud of up to six search keywords fetched from the server, and runs a search from the
 * edit box, the search icon or a tapped keyword. getKeywords appends each keyword name to
 * keywordsAry, then setKeyFlows clears the flow widget, feeds it a random set of distinct keywords
 * and shows it; the change button repeats this to draw a new set. goToSearch first asks the server
 * for up to 200 novels matching the trimmed text, then opens the search-result screen when none
 * come back or the search screen when some do.
 */
package com.telsario.chatreader.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsario.chatreader.R;
import com.telsario.chatreader.activity.SearchActivity;
import com.telsario.chatreader.activity.SearchResultActivity;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.bean.Keywords;
import com.telsario.chatreader.http.request.DataLoadedListener;
import com.telsario.chatreader.http.request.GetKeywordsRequest;
import com.telsario.chatreader.http.request.NovelListRequest;
import com.telsario.chatreader.widget.KeywordsFlow;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * <p/>
 * 大家都在搜索,图书查询
 */
@SuppressLint("RtlHardcoded")
public class SearchBookFragment extends Fragment implements View.OnClickListener {

    private Activity mActivity;
    public static final String TAG = SearchBookFragment.class.getSimpleName();
    private KeywordsFlow mKeyFlow;
    private Button bt_change;
    private ImageView iv_search;
    private EditText editText;
    private List<Keywords> lists = null;
    /**
     * Each successful getKeywords appends names without clearing this list, so names fetched twice
     * appear twice; feedKeywordsFlow counts only distinct values when sizing a set.
     */
    public List<String> keywordsAry = new ArrayList<String>();
    private View rootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_searchbook, container, false);
        // initView must run first, because the listeners and data loading use the views it looks
        // up.
        this.initView();
        this.initListeners();
        this.initData();

        return rootView;
    }

    private void initView() {
        mActivity = getActivity();
        iv_search = (ImageView) rootView.findViewById(R.id.iv_search);
        editText = (EditText) rootView.findViewById(R.id.SearchEditText);
        // Returns true only for the keyboard's search action, so other editor actions keep their
        // default handling.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    goToSearch(editText.getText().toString());
                    flag = true;
                }
                return flag;
            }
        });
        mKeyFlow = (KeywordsFlow) rootView.findViewById(R.id.SearchKey);
        bt_change = (Button) rootView.findViewById(R.id.bt_change);
    }

    private void initListeners() {
        // Keyword clicks arrive in onClick, which treats any clicked TextView other than the
        // change button as a keyword.
        mKeyFlow.setOnItemClickListener(this);
        bt_change.setOnClickListener(this);
        iv_search.setOnClickListener(this);
    }

    private void initData() {
        // 添加动画
        mKeyFlow.setDuration(800l);
        // 获得焦点
        mKeyFlow.setFocusable(true);
        mKeyFlow.requestFocus();
        getKeywords();
    }

    public void getKeywords() {
        GetKeywordsRequest mRequest = new GetKeywordsRequest();
        mRequest.getKeywords(new DataLoadedListener() {
            @Override
            public void onSuccess(String code, String codemessge, int totalpage, Object datas) {
            }

            @Override
            public void onSuccess(String code, String codemessge, Object datas) {
                if (datas != null) {
                    lists = (List<Keywords>) datas;
                    if (lists != null && lists.size() > 0) {
                        // More than six keywords means the change button can show a different set;
                        // six or fewer hides it.
                        if (lists.size() > 6) {
                            bt_change.setVisibility(View.VISIBLE);
                        } else {
                            bt_change.setVisibility(View.GONE);
                        }
                        for (Keywords item : lists) {
                            String key = item.getName();
                            keywordsAry.add(key);
                        }
                    } else {
                        bt_change.setVisibility(View.GONE);
                    }
                    // Runs even when the response holds no keywords; feedKeywordsFlow then returns
                    // early, so the flow is cleared and shown empty.
                    setKeyFlows();
                }

            }

            @Override
            public void onFailure(String code, String codemessge) {
                ToolUtil.Toast(mActivity, codemessge);
            }
        });

    }

    /**
     * 随机选取不重复的关键字填充到关键字流中
     *
     * @param keywordsFlow
     * @param arr
     */
    private static void feedKeywordsFlow(KeywordsFlow keywordsFlow,
                                         List<String> arr) {

        // A null or empty list leaves the already cleared flow without keywords.
        if (arr == null || arr.isEmpty() || !(arr.size() > 0)) {
            return;
        }
        Random random = new Random();
        // 每页显示个数
        final int MAX = 6;
        // 不重复的关键字不足时只取现有个数
        int count = Math.min(MAX, new HashSet<String>(arr).size());
        // 每次切换关键字个数一致
        List<String> randomList = new ArrayList<String>();
        boolean flags = false;
        // A duplicate draw lowers i to retry the same slot, and count never exceeds the distinct
        // values, so the loop can finish; for example, with [a, a, b] count is 2, and after
        // drawing a, every further a is retried until b is drawn.
        for (int i = 0; i < count; i++) {
            int ran = random.nextInt(arr.size());
            for (int j = 0; j < randomList.size(); j++) {
                if (randomList.get(j).equals(arr.get(ran))) {
                    flags = true;
                    i--;
                    break;
                }
            }
            if (!flags) {
                randomList.add(arr.get(ran));
                keywordsFlow.feedKeyword(arr.get(ran));
            } else {
                // Resets the duplicate flag so the next draw starts unmarked.
                flags = false;
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                goToSearch(editText.getText().toString());
                break;
        }
        // Button is a subclass of TextView, so the change button must be tested before the
        // TextView branch, or its own label would be searched.
        if (v == bt_change) {
            setKeyFlows();
        } else if (v instanceof TextView) {
            goToSearch(((TextView) v).getText().toString());
            // Copies the tapped keyword into the edit box so the field shows what was searched.
            editText.setText(""+((TextView) v).getText());
        }
    }

    private void goToSearch(final String text) {
        // Null, empty or whitespace-only text sends no request.
        if (text != null && !"".equals(text.trim())) {
            // 调转搜索页面
            NovelListRequest mRequest = new NovelListRequest();
            RequestParams mParams = new RequestParams();
            // Only page 1 of up to 200 results is requested, and the callback uses it only to
            // decide whether any novel matched.
            mParams.put("PageSize", 200);
            mParams.put("PageIndex", 1);
            mParams.put("Keyword", text.trim());
            mRequest.getNovels(mParams, new DataLoadedListener() {

                @Override
                public void onSuccess(String code, String codemessge, int totalpage, Object datas) {
                    List<BookInfo> bookInfos = (List<BookInfo>) datas;
                    // A null or empty result opens the result screen with the text and two empty
                    // strings; any result opens the search screen with the text.
                    if (bookInfos == null || bookInfos.size() == 0) {
                        SearchResultActivity.LauncherActivity(mActivity,text.toString(), "", "");
                    } else if (bookInfos.size() > 0) {
                        SearchActivity.LauncherActivity(mActivity, text.toString());
                    }
                }

                @Override
                public void onSuccess(String code, String codemessge, Object datas) {

                }

                @Override
                public void onFailure(String code, String codemessge) {

                }
            });
        }
    }

    /**
     * 设置关键字
     */
    private void setKeyFlows() {
        // Old keywords are cleared before feeding, so each set replaces the previous one instead
        // of adding to it.
        mKeyFlow.rubKeywords();
        feedKeywordsFlow(mKeyFlow, keywordsAry);
        mKeyFlow.go2Show(1);
    }


}
