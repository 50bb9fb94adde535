/*
 * Loads the recommendation categories under a class id and delivers each one as a RecommentDatas
 * holding a name and an id. Unlike the other requests it is not a shared instance: the listener is
 * fixed in the constructor, and getRecommentClassList issues the GET. All three onFailure
 * overloads report the HTTP status with the same message, so a failure is reported whichever body
 * type the library parsed.
 */
package com.telsario.chatreader.http.request;

import com.telsario.chatreader.http.HttpComm;
import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.bean.RecommentDatas;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommentClassRequest extends PZAsynnClientJson {

    private DataLoadedListener listener;

    public RecommentClassRequest(DataLoadedListener listener) {
        this.listener = listener;
    }

    /**
     * The id goes out as ClassId along with the signed-in username, so
     * ChatReaderApplication.userInfo must be set first.
     */
    public void getRecommentClassList(String id) {
        RequestParams params = new RequestParams();
        params.put("ClassId", id);
        params.put("UN", ChatReaderApplication.userInfo.username);
        get(HttpComm.RECOMMENT_CLASS_URL, params);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        JSONObject json = null;
        JSONArray jsonAr = null;
        JSONObject item = null;
        try {

            // Only a ret_code of 0 stops here. A missing ret_result or ret_code is not an error,
            // and parsing goes on to the list.
            if (!response.isNull("ret_result")) {
                JSONObject retJson = response.getJSONObject("ret_result");
                if (!retJson.isNull("ret_code")) {
                    if (retJson.getInt("ret_code") == 0) {
                        sendFailMsg(retJson.getInt("ret_code") + "", retJson.getString("ret_message"));
                        return;
                    }
                }
            }


            // With no list object, no callback is made at all. A list without item gives success
            // with an empty list.
            if (!response.isNull("list")) {
                json = response.getJSONObject("list");

                List<RecommentDatas> itemList = new ArrayList<RecommentDatas>();
                if (!json.isNull("item")) {
                    jsonAr = json.getJSONArray("item");

                    for (int i = 0; i < jsonAr.length(); i++) {
                        item = jsonAr.getJSONObject(i);
                        RecommentDatas re = new RecommentDatas();
                        // optString gives "" for a missing name or id, so such entries are still
                        // added.
                        re.className = item.optString("name");
                        re.recclassid = item.optString("id");
                        itemList.add(re);
                    }
                }
                if (listener != null) {
                    // The code "1" and the message are fixed here, not taken from ret_result.
                    listener.onSuccess("1", "数据加载成功", itemList);
                }
            }

        } catch (JSONException e) {
            // Parse failures report code "0" rather than the HTTP status. Any other exception,
            // such as a null response, ends the call without a callback.
            sendFailMsg("0", "数据解析失败!");
        } catch (Exception e) {
        }
    }

    /**
     * Used when the failure body came back as plain text rather than JSON.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        sendFailMsg(statusCode + "", "请求失败");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        sendFailMsg(statusCode + "", "请求失败");
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        sendFailMsg(statusCode + "", "请求失败");
    }

    private void sendFailMsg(String code, String errorMessage) {
        if (listener != null) {
            listener.onFailure(code, errorMessage);
        }
    }
}
