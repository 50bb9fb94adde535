/*
 * Fetches a user's profile from GET_USERINFO_URL and builds a UserInfo, with its level info
 * attached, for the listener. A single shared instance from getInstance keeps the listener of the
 * latest getUser or getUserNoUN call, so both entry points report through the same field. getUser
 * takes the user name from the application's current userInfo, while getUserNoUN sends whatever
 * parameters the caller builds. The reply is read in the order ret_result, userinfo, levelinfo.
 * ret_code 0, a null userinfo, HTTP failure and JSON errors go to fail.
 */
package com.telsario.chatreader.http.request;

import com.telsario.chatreader.http.HttpComm;
import com.google.gson.Gson;
import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.bean.UserLevelInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户个人详情接口
 */
public class GetUserInfoRequest extends PZAsynnClientJson {
    private static GetUserInfoRequest request;
    private GetUserInfoListener mListener;

    public static GetUserInfoRequest getInstance() {
        if (request == null) {
            request = new GetUserInfoRequest();
        }
        return request;
    }
    
    public void getUser(GetUserInfoListener listener){
        mListener = listener;
        RequestParams params = new RequestParams();
        // Requires ChatReaderApplication.userInfo to be set; a null value throws
        // NullPointerException here before any request is sent.
        params.put("UN", ChatReaderApplication.userInfo.username);
        get(params);
    }
    
    //不通过后台的 UN 去获取用户信息
    public void getUserNoUN(RequestParams params , GetUserInfoListener listener){
        mListener = listener;
        get(params);
    }
    
    
    
    /**
     * Every lookup goes to the same endpoint; only the parameters differ between the two public
     * entry points.
     */
    private RequestHandle get(RequestParams params) {
        return super.get(HttpComm.GET_USERINFO_URL, params);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
            Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        // The HTTP status is reported as the code.
        sendFailMsg(statusCode, "获取用户详情接口数据解析失败");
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
                    // Stops before parsing when userinfo is absent or JSON null, so the listener
                    // sees fail rather than a null UserInfo.
                    if (response.isNull("userinfo")) {
                        sendFailMsg(statusCode, "获取用户详细数据为空");
                        return ;
                    }
                    
                    JSONObject userinfoObject = (JSONObject) response.get("userinfo");
                    // Gson maps the whole userinfo object onto UserInfo. levelinfo is then parsed
                    // on its own and assigned over whatever value Gson set for levelInfo.
                    UserInfo userInfo = new Gson().fromJson(response.getString("userinfo"), UserInfo.class);
                    // getString throws JSONException when levelinfo is missing, and the whole call
                    // is then reported as a parse failure.
                    UserLevelInfo levelInfo = new Gson().fromJson(userinfoObject.getString("levelinfo"), UserLevelInfo.class);
                    userInfo.levelInfo = levelInfo;
                    
                    if(mListener != null){
                        mListener.success(code, userInfo);
                    } 
                }
            }

        } catch (JSONException e) {
            // Parse errors carry the HTTP status, not ret_code.
            sendFailMsg(statusCode, "获取用户详情接口数据解析失败");
        }catch (Exception e1) {
        }
    }
    
    
    private void sendFailMsg(int code, String msg){
        if(mListener != null){
            mListener.fail(code, msg);
        }
    }
    
    
    /**
     * success receives the nonzero ret_code and the assembled UserInfo.
     */
    public interface GetUserInfoListener {
        
        public void success(int code, UserInfo userInfo);
        public void fail(int code, String msg);
    }

}
