/*
 * Posts a password-recovery request and reports the server's ret_result through ForgetPwdListener.
 * getInstance creates one shared instance lazily. Each post call replaces the listener that all
 * later callbacks use, so only the most recent caller is notified. Responses are read as
 * ret_result.ret_code and ret_message, and code 0 counts as failure.
 */
package com.telsario.chatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdRequest extends PZAsynnClientJson {

    private ForgetPwdListener mListener;
    private static ForgetPwdRequest request;

    /**
     * Creates the single instance on first use and returns the same object on every later call.
     */
    public static ForgetPwdRequest getInstance() {
        if (request == null) {
            request = new ForgetPwdRequest();
        }
        return request;
    }

    public RequestHandle post(String urlString, RequestParams params, ForgetPwdListener listener) {
        mListener = listener;
        return super.post(urlString, params);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, e, errorResponse);
        sendFailMsg(statusCode, "找回密码接口数据解析失败");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        if (response == null) {
            sendFailMsg(statusCode, "数据加载失败");
            return;
        }
        try {
            JSONObject ret_result = (JSONObject) response.get("ret_result");
            int ret_code = ret_result.getInt("ret_code");
            String ret_message = ret_result.getString("ret_message");
            // ret_code 0 goes to fail with the server's message; any other value, for example 1,
            // goes to success with that code.
            if (ret_code == 0) {
                sendFailMsg(ret_code, ret_message);
                return;
            }
            if (mListener != null) {
                mListener.success(ret_code, ret_message);
            }
        } catch (JSONException e) {
            // A missing ret_result, ret_code or ret_message ends here and is reported with the
            // HTTP status code.
            sendFailMsg(statusCode, "找回密码接口数据解析失败");
        } catch (Exception e) {
        }
    }

    /**
     * 发送错误信息
     *
     * @param ret_code
     * @param ret_message
     */
    private void sendFailMsg(int ret_code, String ret_message) {
        if (mListener != null) {
            mListener.fail(ret_code, ret_message);
        }
    }

    public interface ForgetPwdListener {
        void success(int retCode, String msg);

        void fail(int retCode, String msg);
    }
}
