/*
 * Fetches a novel's chapter list and hands the parsed chapters and the page count to a listener.
 * get stores the listener and sends the request. onSuccess walks ret_result, then list, then
 * list.item and list.pagecount, and converts the items with Gson into TChapterListData objects.
 * Every missing part or parse error ends in fail, so success is reached only after item and
 * pagecount have been read.
 */
package com.telsario.chatreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.chatreader.bean.TChapterListData;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ChapterListRequest
 * @Description: 章节列表
 */
public class ChapterListRequest extends PZAsynnClientJson {

    private static ChapterListRequest request;
    private ChapterListListener mListener = null;

    public static ChapterListRequest getInstance() {
        if (request == null) {
            request = new ChapterListRequest();
        }
        return request;
    }

    public RequestHandle get(String action, RequestParams params, ChapterListListener chapterListener) {
        this.mListener = chapterListener;
        return super.get(action, params);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        sendFailMsg(statusCode, "读取章节列表接口数据解析失败");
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
            // Only ret_code 0 is treated as a failure, as in the chapter detail request.
            if (retCode == 0) {
                sendFailMsg(retCode, retMessage);
                return;
            }
            // An absent list and a JSON-null list both count as empty data. The same holds for
            // item below.
            if (response.isNull("list")) {
                sendFailMsg(retCode, "章节列表数据为空");
                return;
            }
            JSONObject listObject = (JSONObject) response.get("list");
            if (listObject.isNull("item")) {
                sendFailMsg(retCode, "章节列表数据为空");
                return;
            }
            // item must be a JSON array and pagecount a JSON string. A number or any other type
            // fails the cast, and the generic catch reports a failure.
            JSONArray itemArray = (JSONArray) listObject.get("item");
            String pagecount = (String) listObject.get("pagecount");

            List<TChapterListData> chapterList = null;
            int pageCount = 0;
            if (itemArray != null) {
                Gson gson = new Gson();
                // The TypeToken keeps the element type, so Gson builds TChapterListData objects
                // rather than generic maps.
                chapterList = gson.fromJson(itemArray.toString(), new TypeToken<List<TChapterListData>>() {
                }.getType());
            }
            // A blank pagecount leaves 0 and "12" gives 12. Non-numeric text throws, and the
            // generic catch turns it into fail.
            if (StringUtil.isNotBlank(pagecount)) {
                pageCount = Integer.parseInt(pagecount);
            }

            if (mListener != null) {
                // The parsed page count is passed as the third argument.
                mListener.success(retCode, chapterList, pageCount);
            }
        } catch (JSONException e) {
            sendFailMsg(statusCode, "读取章节列表接口数据解析失败");
        } catch (Exception e) {
            sendFailMsg(statusCode, "读取章节列表接口数据解析失败");
        }
    }

    private void sendFailMsg(int statusCode, String errorMsg) {
        if (mListener != null) {
            mListener.fail(statusCode, errorMsg);
        }
    }

    public interface ChapterListListener {
        void success(int status, List<TChapterListData> chapterList, int totalCount);

        void fail(int statusCode, String errorMsg);
    }
}
