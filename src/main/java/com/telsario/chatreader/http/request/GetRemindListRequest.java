/*
 * Loads a page of reminders for the logged-in user and reports them through GetRemindListener.
 * getInstance returns one lazily created shared instance. getRemind replaces its listener, adds
 * the username and issues a GET to the fixed reminder list URL. The success callback checks
 * ret_result, reads pagecount and count from list, and maps list.item into RemindInfo objects with
 * Gson.
 */
package com.telsario.chatreader.http.request;

import com.telsario.chatreader.http.HttpComm;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.bean.RemindInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取提醒列表 请求类
 */
public class GetRemindListRequest extends PZAsynnClientJson {

    private GetRemindListener mListener;
    private static GetRemindListRequest request;

    public static GetRemindListRequest getInstance() {
        if (request == null) {
            request = new GetRemindListRequest();
        }
        return request;
    }

    public void getRemind(RequestParams params, GetRemindListener listener) {
        mListener = listener;
        // Adds the UN value to the caller's params object itself; a null username becomes an empty
        // string.
        params.add("UN", ChatReaderApplication.userInfo.username != null ?
                ChatReaderApplication.userInfo.username : "");
        get(params);
    }

    private RequestHandle get(RequestParams params) {
        return super.get(HttpComm.REMIND_LIST_URL, params);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, e, errorResponse);
        sendFailMsg(statusCode, "获取动态详情接口数据解析失败");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            int pagecount = 0;
            int count = 0;
            if (response == null) {
                // A null body, and likewise a null or missing list, is reported with the HTTP
                // status code and an empty message.
                sendFailMsg(statusCode, "");
                return;
            }
            JSONObject ret_result = (JSONObject) response.get("ret_result");
            int ret_code = ret_result.getInt("ret_code");
            String ret_message = ret_result.getString("ret_message");
            // ret_code 0 is a failure; any other code continues to the list and is passed on to
            // success.
            if (ret_code == 0) {
                sendFailMsg(ret_code, ret_message);
                return;
            }
            if (response.isNull("list")) {
                sendFailMsg(statusCode, "");
                return;
            }
            // 对查询下来的进行数据转换
            JSONObject list = response.getJSONObject("list");
            if (list.has("pagecount")) {
                pagecount = list.getInt("pagecount");
            }
            if (list.has("count")) {
                count = list.getInt("count");
            }

            // Starts as an empty list, so a list without item still gives success an empty result
            // rather than null.
            List<RemindInfo> remindInfoList = new ArrayList<RemindInfo>();
            if (list.has("item")) {
                remindInfoList = new Gson().fromJson(list.optString("item"), new TypeToken<List<RemindInfo>>() {}.getType());
            }
            if (mListener != null){
                // Only the four-argument success overload is called in this class. pagecount and
                // count stay 0 when their keys are missing.
                mListener.success(ret_code, pagecount, count, remindInfoList);
            }
        } catch (JSONException e) {
            // JSON errors report the HTTP status code with an empty message.
            sendFailMsg(statusCode, "");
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

    public interface GetRemindListener {
        void success(int retCode, int pagecount, List<RemindInfo> remindInfoList);

        void success(int retCode, int pagecount, int count, List<RemindInfo> remindInfoList);

        void fail(int retCode, String msg);
    }
}
