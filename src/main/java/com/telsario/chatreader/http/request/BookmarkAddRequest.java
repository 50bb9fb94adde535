/*
 * Sends one bookmark to the server and reports the outcome to a caller-supplied listener.
 * addBookmark stores the listener, packs the reading position and the current time into a one-item
 * list, and get posts that list as JSON together with the user name. The reply arrives through the
 * overridden onSuccess or onFailure, and both route errors through sendFailMsg. The shared
 * instance holds a single listener, so callbacks reach whoever called addBookmark most recently.
 */
package com.telsario.chatreader.http.request;

import com.telsario.chatreader.http.HttpComm;
import android.annotation.SuppressLint;
import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: BookmarkAddRequest
 * @Description: 添加书签
 */
public class BookmarkAddRequest extends PZAsynnClientJson {

    /**
     * Single shared instance, created on the first getInstance call and reused afterwards.
     */
    private static BookmarkAddRequest request;
    private BookmarkAddListener mListener = null;

    public static BookmarkAddRequest getInstance() {
        if (request == null) {
            request = new BookmarkAddRequest();
        }
        return request;
    }

    /**
     * The whole list becomes one JsonData field, for example a one-element array holding an object
     * with novelid, chapterid, chaptercode, position and recentreadtime. UN needs
     * ChatReaderApplication.userInfo to be set beforehand, or reading username throws.
     */
    private RequestHandle get(List<Map<String, Object>> bookMarkList) {
        RequestParams params = new RequestParams();
        Gson gson = new Gson();
        params.put("JsonData", gson.toJson(bookMarkList));
        params.put("UN", ChatReaderApplication.userInfo.username);
        return super.post(HttpComm.BOOKMARK_ADD_URL, params);
    }

    /**
     * 添加书签
     *
     * @param novelid            小说ID
     * @param chapterid          章节ID
     * @param chaptercode        章节编号
     * @param position           阅读位置
     * @param bookmarkAddListner 添加书签监听事件
     */
    @SuppressLint("NewApi")
    public void addBookmark(int novelid, int chapterid, int chaptercode, int position,BookmarkAddListener bookmarkAddListner) {
        // Stored before the request is sent, so the callbacks triggered by this request find it. A
        // later call replaces it.
        this.mListener = bookmarkAddListner;
        // get takes a list, so the single bookmark is wrapped in one.
        List<Map<String, Object>> bookMarkList = new ArrayList<Map<String, Object>>();
        ArrayMap<String, Object> bookmark = new ArrayMap<String, Object>();
        bookmark.put("novelid", novelid);
        bookmark.put("chapterid", chapterid);
        bookmark.put("chaptercode", chaptercode);
        bookmark.put("position", position);
        // The timestamp is taken when addBookmark is called, not when the server answers.
        bookmark.put("recentreadtime", ToolUtil.getCurrentTimeTransToYMDHMS());//当前时间
        bookMarkList.add(bookmark);
        get(bookMarkList);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        sendFailMsg(statusCode, "同步书签接口数据解析失败");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            if (null == response) {
                sendFailMsg(statusCode, "数据加载失败");
                return;
            }
            // ret_result must be present and must be a JSON object. Otherwise get or the cast
            // fails, and the JSONException branch reports a parse failure.
            JSONObject resultObject = (JSONObject) response.get("ret_result");
            int retCode = resultObject.getInt("ret_code");
            String retMessage = resultObject.getString("ret_message");
            // Only ret_code 1 counts as success. Any other code is handed to the listener as the
            // status, along with the server's message.
            if (retCode != 1) {
                sendFailMsg(retCode, retMessage);
                return;
            }
            if (mListener != null) {
                mListener.success(retCode, retMessage);
            }
        } catch (JSONException e) {
            sendFailMsg(statusCode, "同步书签接口数据解析失败");
        } catch (Exception e) {
        }
    }

    private void sendFailMsg(int statusCode, String errorMsg) {
        if (mListener != null) {
            mListener.fail(statusCode, errorMsg);
        }
    }

    public interface BookmarkAddListener {
        void success(int status, String message);

        void fail(int statusCode, String errorMsg);
    }
}
