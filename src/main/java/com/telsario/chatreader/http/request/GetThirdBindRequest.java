/*
 * Posts a request for the user's bound third-party accounts and hands the listener a list of
 * platform strings, or a failure code and message. One shared instance comes from getInstance.
 * post stores the listener in a field before sending, so callbacks from any pending request go to
 * whichever listener was passed last. The reply's ret_result is read first: ret_code 0 is routed
 * to fail, and any other code leads on to list.item. HTTP failure, a null body, ret_code 0, a null
 * item and JSON errors all end in sendEroMsg, which does nothing when no listener is set.
 */
package com.telsario.chatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取三方绑定账号接口
 */
public class GetThirdBindRequest extends PZAsynnClientJson {
    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares this
     * object and its listener field.
     */
    private static GetThirdBindRequest request;
    private ThirdBindListener mListener;

    public static GetThirdBindRequest getInstance() {
        if (request == null) {
            request = new GetThirdBindRequest();
        }
        return request;
    }
    
    
    public RequestHandle post(String url, RequestParams params,
            ThirdBindListener listener) {
        // Set before the request is sent so the response callbacks see this listener; a later post
        // replaces it.
        this.mListener = listener;
        return super.post(url, params);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
            Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        if (mListener != null) {
            sendEroMsg(statusCode, "获取第三方绑定账号接口失败");
        }
    }
    
    @Override
    public void onSuccess(int statusCode, Header[] headers,
            JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            if (response == null) {
                sendEroMsg(statusCode, "数据加载失败");
            }else {
                // ret_result must be present. A missing key makes get throw JSONException, which
                // is reported with code -1.
                JSONObject obj = (JSONObject) response.get("ret_result");
                int code = obj.getInt("ret_code");
                String message = obj.getString("ret_message");
                
                // A ret_code of 0 is treated as failure, and the server's own code and message are
                // passed to fail.
                if(code == 0){
                    sendEroMsg(code, message);
                }else{
                    JSONObject list = (JSONObject) response.get("list");
                    // isNull is true both when item is absent and when it is JSON null, so either
                    // case is reported as empty and parsing stops.
                    if (list.isNull("item")) {
                        sendEroMsg(statusCode, "获取第三方绑定账号数据为空");
                        return ;
                    }
                    
                    JSONArray items = list.getJSONArray("item");
                    // Only the platform field of each item is kept, in array order. For example,
                    // two items with platforms a and b give the list [a, b].
                    List<String> bindList = null;
                    if(items != null){
                        bindList = new ArrayList<String>();
                        for(int i = 0 ; i < items.length() ; i++){
                            JSONObject item = items.getJSONObject(i);
                            String platform = item.getString("platform");
                            bindList.add(platform);
                        }
                    }
                    
                    if (mListener != null) {
                        mListener.success(code, bindList);
                    }
                }
            }

        } catch (JSONException e) {
            // Any missing or mistyped key in the body lands here and is reported with code -1
            // rather than the HTTP status.
            sendEroMsg(-1, "数据解析失败");
        }catch (Exception e1) {
        }
    }
    
    /**
     * Public, so other code can push a failure to the current listener; it is a no-op when none is
     * set.
     */
    public void sendEroMsg(int code, String msg) {
        if (mListener != null) {
            mListener.fail(code, msg);
        }
    }
    
    /**
     * success carries the nonzero ret_code and the platform list. fail carries a ret_code, an HTTP
     * status or -1, together with a message.
     */
    public interface ThirdBindListener {
        
        public void success(int code, List<String> list);
        public void fail(int code, String msg);
    }

}
