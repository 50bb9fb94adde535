/*
 * Loads one page of the user's red packets and reports the items together with the server's page
 * count. The shared instance from getInstance keeps the listener of the latest get call, and get
 * builds the UN, pageindex and pagesize parameters itself. The reply is checked in order:
 * ret_result, list, list.item, then pagecount. ret_code 0 or a missing list or item ends in
 * failure. Every exception, not only JSON errors, is reported to the listener, and codes reach the
 * listener as strings.
 */
package com.telsario.chatreader.http.request;

import com.telsario.chatreader.http.HttpComm;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.chatreader.bean.RedPacketUser;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRedPacketListRequest extends PZAsynnClientJson {
    private static MyRedPacketListRequest request;
    private DataLoadedListener mListener;

    public static MyRedPacketListRequest getInstance() {
        if (request == null) {
            request = new MyRedPacketListRequest();
        }
        return request;
    }
    
    
    /**
     * pageIndex, pageSize and UN are sent as given; this method makes no range or null checks.
     */
    public RequestHandle get(int pageIndex, int pageSize, String UN,
            DataLoadedListener listener) {
        this.mListener = listener;
        RequestParams params = new RequestParams();
        params.put("UN", UN);
        params.put("pageindex", pageIndex);
        params.put("pagesize", pageSize);
        return super.get(HttpComm.REDPACKET_USER_LIST , params);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
            Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        // The HTTP status becomes the string code; for example, 500 becomes "500".
        sendFailMsg(statusCode, "请求失败");
    }
    
    @Override
    public void onSuccess(int statusCode, Header[] headers,
            JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            if (response == null) {
                sendFailMsg(statusCode, "数据加载失败");
            }else {
                JSONObject obj = (JSONObject) response.get("ret_result");
                int code = obj.getInt("ret_code");
                String msg = obj.getString("ret_message");
                
                if(code == 0){
                    sendFailMsg(code, msg);
                }else{
                    // A missing or null list and a missing or null item both mean no red packets,
                    // and each is reported with the nonzero ret_code.
                    if(response.isNull("list")){
                        sendFailMsg(code, "您还没有红包");
                        return ;
                    }
                    
                    String countStr = "";
                    JSONObject list = (JSONObject) response.get("list");
                    if (list.isNull("item")) {
                        sendFailMsg(code, "您还没有红包");
                        return ;
                    }
                    JSONArray info = (JSONArray) list.get("item");
                    // pagecount must be a JSON string. A numeric value fails the cast and is
                    // caught below as a parse failure, and a missing key throws JSONException.
                    countStr = (String) list.get("pagecount");
                    
                    List<RedPacketUser> rpList = null;
                    int totalCount = 0;
                    if(info != null){
                        // Gson maps the whole item array onto RedPacketUser objects; the TypeToken
                        // keeps the List element type at runtime.
                        rpList = new Gson().fromJson(info.toString(),
                                new TypeToken<List<RedPacketUser>>() {
                        }.getType());
                    }
                    // A blank pagecount leaves totalCount at 0. A non-numeric one throws
                    // NumberFormatException and the listener gets onFailure.
                    if(StringUtil.isNotBlank(countStr))
                        totalCount = Integer.parseInt(countStr);
                    
                    
                    if (mListener != null) {
                        // totalCount comes from pagecount, so "3" gives 3, and the code is turned
                        // into a string such as "1".
                        mListener.onSuccess(code + "", msg, totalCount, rpList);
                    }
                }
            }

        } catch (JSONException e) {
            sendFailMsg(statusCode, "读取红包列表接口数据解析失败");
        }catch (Exception e1) {
            // Other exceptions, such as a failed cast, are reported with the same message and the
            // HTTP status.
            sendFailMsg(statusCode, "读取红包列表接口数据解析失败");
        }
    }
    
    /**
     * Converts the int code to a string to match the listener's onFailure signature.
     */
    private void sendFailMsg(int code, String errorMessage) {
        if(mListener != null){
            mListener.onFailure(code+"", errorMessage);
        }
    }

}
