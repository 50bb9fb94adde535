/*
 * Posts the push client id (cid) together with the logged-in username to the fixed sync URL and
 * reports the server's ret_result through GeTuiListener. getInstance hands out one lazily created
 * shared instance. syncGeTuiCid replaces that instance's listener on every call before posting, so
 * callbacks reach the latest caller. Only ret_code 1 counts as success; any other code, a null
 * body or a JSON error goes to fail.
 */
package com.telsario.chatreader.http.request;

import com.telsario.chatreader.http.HttpComm;
import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GeTuiRequest extends PZAsynnClientJson {

    private GeTuiListener mListener;
    private static GeTuiRequest request;

    public static GeTuiRequest getInstance() {
        if (request == null) {
            request = new GeTuiRequest();
        }
        return request;
    }

    /**
     * 同步个推Cid
     *
     * @param cid
     * @param listener
     */
    public void syncGeTuiCid(String cid, GeTuiListener listener) {
        // Replaces any listener stored by an earlier call, including one whose request has not
        // finished yet.
        mListener = listener;
        RequestParams params = new RequestParams();
        params.put("PushId", cid);
        // The username is sent as is, with no empty-string fallback for null.
        params.put("UN", ChatReaderApplication.userInfo.username);
        get(params);
    }

    /**
     * Despite its name, this helper issues a POST to the fixed sync URL and takes no URL argument.
     */
    private RequestHandle get(RequestParams params) {
        return super.post(HttpComm.GETUISYNC_URL, params);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, e, errorResponse);
        sendFailMsg(statusCode, "点赞接口数据解析失败");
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
            // Any code other than 1, including 0, is passed to fail with the server's message.
            if (ret_code != 1) {
                sendFailMsg(ret_code, ret_message);
                return;
            }
            if (mListener != null) {
                mListener.success(ret_code, ret_message);
            }
        } catch (JSONException e) {
            // Parse errors report the HTTP status code rather than a ret_code.
            sendFailMsg(statusCode, "点赞接口数据解析失败");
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

    public interface GeTuiListener {
        void success(int retCode, String msg);

        void fail(int retCode, String msg);
    }
}
