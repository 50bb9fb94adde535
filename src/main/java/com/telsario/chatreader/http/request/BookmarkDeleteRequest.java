/*
 * Deletes a batch of bookmarks on the server and reports the result to a listener. batchDelete
 * stores the listener and rejects a null or empty list at once with status -1. Otherwise get posts
 * the ID maps as a JSON array along with the user name. onSuccess and onFailure turn the reply
 * into success or fail calls in the same way as the add request, and only one listener is kept at
 * a time.
 */
package com.telsario.chatreader.http.request;

import com.telsario.chatreader.http.HttpComm;
import com.google.gson.Gson;
import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: BookmarkDeleteRequest
 * @Description: 删除书签
 */
public class BookmarkDeleteRequest extends PZAsynnClientJson {

    private static BookmarkDeleteRequest request;
    private BookmarkDeleteListener mListener = null;

    public static BookmarkDeleteRequest getInstance() {
        if (request == null) {
            request = new BookmarkDeleteRequest();
        }
        return request;
    }

    /**
     * <p>Title: batchDelete</p>
     * <p>Description:批量删除书签</p>
     *
     * @param bookmarkIdList
     * @param bookmarkDeleteListener
     */
    public void batchDelete(List<Map<String, Integer>> bookmarkIdList, BookmarkDeleteListener bookmarkDeleteListener) {
        // Stored before the empty check so that the -1 rejection also reaches this listener.
        this.mListener = bookmarkDeleteListener;
        // No request is sent for an empty list. The caller gets fail(-1, ...) synchronously
        // instead of a network callback.
        if (bookmarkIdList == null || bookmarkIdList.size() <= 0) {
            sendFailMsg(-1, "数据为空");
            return;
        }

        get(bookmarkIdList);
    }

    /**
     * Each map becomes a JSON object in the JsonData array, so a list of two maps yields a
     * two-element array. UN requires ChatReaderApplication.userInfo to be set.
     */
    private RequestHandle get(List<Map<String, Integer>> bookMarkIdList) {
        RequestParams params = new RequestParams();
        Gson gson = new Gson();
        params.put("JsonData", gson.toJson(bookMarkIdList));
        params.put("UN", ChatReaderApplication.userInfo.username);
        return super.post(HttpComm.BOOKMARK_DELETE_URL, params);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        sendFailMsg(statusCode, "删除书签接口数据解析失败");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            if (null == response) {
                sendFailMsg(statusCode, "数据加载失败");
                return;
            }
            JSONObject resultObject = (JSONObject) response.get("ret_result");
            int retCode = resultObject.getInt("ret_code");
            String retMessage = resultObject.getString("ret_message");
            // As with adding, any ret_code other than 1 is reported as a failure, carrying the
            // server's code and message.
            if (retCode != 1) {
                sendFailMsg(retCode, retMessage);
                return;
            }
            if (mListener != null) {
                mListener.success(retCode, retMessage);
            }
        } catch (JSONException e) {
            sendFailMsg(statusCode, "删除书签接口数据解析失败");
        } catch (Exception e) {
        }
    }

    private void sendFailMsg(int statusCode, String errorMsg) {
        if (mListener != null) {
            mListener.fail(statusCode, errorMsg);
        }
    }

    public interface BookmarkDeleteListener {
        void success(int status, String message);

        void fail(int statusCode, String errorMsg);
    }
}
