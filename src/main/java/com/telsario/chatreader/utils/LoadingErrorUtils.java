/*
 * Shows an error panel when the network is unavailable and calls the listener's success method at
 * once when it is available. It also makes the retry button check the network again, showing a
 * toast while it is still down, or hiding the panel and calling loading() once it is back.
 * mListener is static, so every retry button calls the listener from the most recent loadingError
 * call.
 */
package com.telsario.chatreader.utils;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telsario.pzlibrary.utils.ToolUtil;

public class LoadingErrorUtils {
    public static LoadingErrorListener mListener;

    public static void loadingError(final Context cxt, final LinearLayout llLoadingError, Button btnLoading, LoadingErrorListener listener) {
        mListener = listener;
        // When isNetworkAvailable returns false the error panel shows; otherwise loadingSuccess runs at once.
        if (!ToolUtil.isNetworkAvailable(cxt, false)) {
            llLoadingError.setVisibility(View.VISIBLE);
        } else {
            //加载成功时调用
            llLoadingError.setVisibility(View.GONE);
            listener.loadingSuccess();
        }
        // The click handler is set in both branches, so retry works even if the panel becomes
        // visible later.
        btnLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ToolUtil.isNetworkAvailable(cxt, false)) {
                    ToolUtil.Toast(cxt, "网络不给力啊，请检查网络设置然后猛戳重新加载按钮哦");
                } else {
                    llLoadingError.setVisibility(View.GONE);
                    mListener.loading();
                }
            }
        });
    }

    /**
     * 加载后处理
     */
    public static interface LoadingErrorListener {

        /**
         * 重新加载
         */
        void loading();
        /**
         * Called only from loadingError, when the network is available at setup.
         */
        void loadingSuccess();
    }
}
