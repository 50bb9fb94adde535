/*
 * Queries the state of a QR code by posting to a caller-given URL and reports the state and
 * shortua strings through GetQrcodeStateListener. getInstance returns one lazily created shared
 * instance. Each post replaces the listener used by all later callbacks. A response succeeds only
 * when ret_result.ret_code is 1, and the optional detail object then supplies the two strings.
 */
package com.telsario.chatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GetQrcodeStateRequest extends PZAsynnClientJson {

    private GetQrcodeStateListener mListener;
    private static GetQrcodeStateRequest request;

    public static GetQrcodeStateRequest getInstance() {
        if (request == null) {
            request = new GetQrcodeStateRequest();
        }
        return request;
    }

    public RequestHandle post(String urlString, RequestParams params, GetQrcodeStateListener listener) {
        // The stored listener is shared by every caller of the single instance, so the last caller
        // receives the callbacks.
        mListener = listener;
        return super.post(urlString, params);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, e, errorResponse);
        sendFailMsg(statusCode, "获取二维码状态接口数据解析失败");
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
            // Codes other than 1 are passed to fail with the server's message, and the detail
            // object is not read.
            if (ret_code != 1) {
                sendFailMsg(ret_code, ret_message);
                return;
            }
            String state = "";
            String shortua= "";
            // Without a detail object, state and shortua are both reported as empty strings. With
            // one, both keys must exist, or getString throws and the parse-failure message is
            // sent.
            if (response.has("detail")){
                JSONObject detail = (JSONObject) response.get("detail");
                state = detail.getString("state");
                shortua = detail.getString("shortua");
            }
            if (mListener != null) {
                // The listener receives the code and the two detail strings, but not ret_message.
                mListener.success(ret_code, state,shortua);
            }
        } catch (JSONException e) {
            sendFailMsg(statusCode, "获取二维码状态接口数据解析失败");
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

    public interface GetQrcodeStateListener {
        void success(int retCode, String state, String shortua);

        void fail(int retCode, String msg);
    }

}
