/*
 * Sends a login request with the caller's parameters and turns a successful reply into a UserInfo
 * for the listener. The shared instance holds the listener from the latest post call. Only
 * ret_code 1 counts as success; every other code, including 0, is sent to fail with the server
 * message. HTTP failure and JSON errors are reported with the HTTP status.
 */
package com.telsario.chatreader.http.request;

import com.google.gson.Gson;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录接口
 */
public class LoginRequest extends PZAsynnClientJson {
    private static LoginRequest request;
    private LoginListener mListener;
    
    public static LoginRequest getInstance(){
        if(request == null){
            request = new LoginRequest();
        }
        return request;
    }
    
    public RequestHandle post(String url, RequestParams params,
            LoginListener listener) {
        // Stored before sending so the reply reaches this listener; a later post replaces it.
        this.mListener = listener;
        return super.post(url, params);
    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers,
            Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        sendFailMsg(statusCode, "登录接口数据解析失败");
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
                
                // For example, ret_code 2 with message m calls fail(2, m); only 1 leads to parsing
                // userinfo.
                if(code != 1){
                    sendFailMsg(code, msg);
                }else{
                    // userinfo is parsed only when a listener is set, since the result goes
                    // nowhere else.
                    if(mListener != null){
                        // get throws JSONException if userinfo is absent, and that is reported as
                        // a login parse failure. toString gives the object's JSON text for Gson.
                        UserInfo userInfo = new Gson().fromJson(response.get("userinfo").toString(), UserInfo.class);
                        mListener.success(code,  userInfo);
                    }
                }
            }

        } catch (JSONException e) {
            sendFailMsg(statusCode, "登录接口数据解析失败");
        }catch (Exception e1) {
        }
    }
    
    private void sendFailMsg(int code, String errorMessage){
        if(mListener != null){
            mListener.fail(code, errorMessage);
        }
    }
    
    
    
    public interface LoginListener {
        
        public void success(int code, UserInfo userInfo);
        public void fail(int code, String msg);
    }
    
}
