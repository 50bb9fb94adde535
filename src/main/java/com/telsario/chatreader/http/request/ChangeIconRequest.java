/*
 * Posts form parameters through the JSON async client base class and reports each outcome to one
 * stored listener. The caller passes a listener to post, which keeps it in a field before sending,
 * and the base class later calls onSuccess or onFailure. Those methods read the JSON reply and
 * call either success or fail on the listener.
 */
package com.telsario.chatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeIconRequest extends PZAsynnClientJson{
    /**
     * Shared instance built lazily by getInstance; the constructor is still public, so separate
     * instances can also be created.
     */
    private static ChangeIconRequest request;

    public interface ChangeIconListener {
        void success(int code, String cover);
        void fail(int code, String error);
    }

    public static ChangeIconRequest getInstance() {
        if (request == null)
            request = new ChangeIconRequest();
        return request;
    }

    /**
     * Holds the listener from the latest post; a later post on the same instance replaces it, so
     * only the most recent caller is notified.
     */
    private ChangeIconListener mListener;

    public ChangeIconRequest() {
        super();
    }

    public RequestHandle post(String url, RequestParams params, ChangeIconListener listener) {
        this.mListener = listener;
        return super.post(url, params);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        if (mListener == null)
            return;

        sendEroMsg(statusCode, "\u4fee\u6539\u5934\u50cf\u63a5\u53e3\u5931\u8d25");
    }

    // 处理正确结果
    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          JSONObject response) {
        super.onSuccess(statusCode, headers, response);

        try {
            if (null == response) {
                sendEroMsg(statusCode, "\u6570\u636e\u52a0\u8f7d\u5931\u8d25");
                return;
            }

            // The org.json get call throws JSONException when ret_result is absent, and the catch
            // below turns that into a fail callback with the HTTP status.
            JSONObject reObject = (JSONObject) response.get("ret_result");

            int retcode = reObject.getInt("ret_code");
            String retmsg = reObject.getString("ret_message");

            // A ret_code of 0 is sent to fail with the server's message; any other code goes on to
            // the success callback.
            if (retcode == 0) {
                sendEroMsg(retcode, retmsg);
                return;
            }

            // Stays null when info or its icon key is missing, so success can receive a null
            // cover.
            String cover = null;
            if (response.has("info")) {
                JSONObject object = response.getJSONObject("info");
                if (object.has("icon")) {
                    cover = object.getString("icon");
                }
            }

            if (mListener != null)
                mListener.success(retcode, cover);

        } catch (JSONException e) {
            e.printStackTrace();
            sendEroMsg(statusCode, "\u4fee\u6539\u5934\u50cf\u63a5\u53e3\u5931\u8d25");
        }
    }

    /**
     * Both response handlers report their errors through this method; with no listener set, the
     * error is dropped.
     */
    public void sendEroMsg(int code, String error) {
        if (mListener != null) {
            mListener.fail(code, error);
        }
    }
}
