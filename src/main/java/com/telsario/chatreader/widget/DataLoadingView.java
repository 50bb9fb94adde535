/*
 * Shows data-loading status with a progress bar and a title, both inflated from one layout and
 * added to this LinearLayout. Callers move it between loading, finished, failed and empty states,
 * and each call sets the visibility, the text and the status field. A tap on the panel calls the
 * registered reload listener only while the status is STATUS_LOADING_FAIL, which both failLoading
 * and dataIsEmpty set.
 */
package com.telsario.chatreader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telsario.chatreader.R;

/**
 * 页面上一级view(显示数据加载的状态)
 */
public class DataLoadingView extends LinearLayout {

    private ProgressBar progressBar;
    private TextView tvTitle;
    private Context mContext;
    private View view;

    public final int STATUS_LOADING = 0;
    public final int STATUS_LOADING_FINISHED = 1;
    public final int STATUS_LOADING_FAIL = 2;
    /**
     * Starts as loading, so taps before any other state call do nothing.
     */
    private int status = STATUS_LOADING;

    public DataLoadingView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public DataLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        // With a null parent the inflated root's own layout params are dropped, and addView below
        // gives it this LinearLayout's default params.
        view = LayoutInflater.from(mContext).inflate(R.layout.data_loading_status, null);
        progressBar = (ProgressBar) view.findViewById(R.id.pb);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (status == STATUS_LOADING_FAIL) {
                    ReLoading();
                }
            }
        });
        addView(view);
    }

    public void finishLoading() {
        view.setVisibility(GONE);
        status = STATUS_LOADING_FINISHED;
    }

    public void startLoading() {
        view.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        tvTitle.setText("正在加载中...");
        status = STATUS_LOADING;
    }

    public void failLoading() {
        view.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        tvTitle.setText("数据加载失败,请重试!");
        status = STATUS_LOADING_FAIL;
    }

    public void dataIsEmpty() {
        view.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        tvTitle.setText("暂无数据");
        // Sharing the fail status lets a tap on the empty message trigger a reload too.
        status = STATUS_LOADING_FAIL;
    }

    /** 重新加载 */
    private void ReLoading() {
        // With no listener set, a tap in the fail state does nothing.
        if (listener != null) {
            listener.reloading();
        }
    }

    public interface loadingListener {
        void reloading();
    }

    private loadingListener listener;

    public void setReLoadingListener(loadingListener listener) {
        this.listener = listener;
    }

}
