/*
 * Posts a verification-code request and reports only the server's ret_code and ret_message back.
 * The shared instance from getInstance holds the listener from the latest post call, and that
 * listener receives both outcomes. A nonzero ret_code goes to success with the server message.
 * ret_code 0, a null body, HTTP failure and JSON errors go through sendFailMsg.
 */
package com.telsario.chatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取验证码
 */
public class GetVcodeRequest extends PZAsynnClientJson {
    private static GetVcodeRequest request;
    private GetVcodeListener mListener;

    public static GetVcodeRequest getInstance() {
        if (request == null) {
            request = new GetVcodeRequest();
        }
        return request;
    }
    
    
    public RequestHandle post(String url, RequestParams params,
            GetVcodeListener Vcodelistener) {
        // Replaces any earlier listener, so a pending response from a previous post is delivered
        // to this one.
        this.mListener = Vcodelistener;
        return super.post(url, params);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
            Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        sendFailMsg(statusCode, "获取验证码接口数据解析失败");
    }
    
    @Override
    public void onSuccess(int statusCode, Header[] headers,
            JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        try {
            if (response == null) {
                sendFailMsg(statusCode, "数据加载失败");
            }else {
                // Only ret_result is read; nothing else in the body reaches the listener.
                JSONObject obj = (JSONObject) response.get("ret_result");
                int code = obj.getInt("ret_code");
                String msg = obj.getString("ret_message");
                
                // For example, ret_code 1 with message m calls success(1, m), while ret_code 0
                // calls fail(0, m).
                if(code == 0){
                    sendFailMsg(code, msg);
                }else{
                    if (mListener != null) {
                        mListener.success(code, msg);
                    }
                }
            }

        } catch (JSONException e) {
            // A missing ret_result, ret_code or ret_message ends here, with the HTTP status as the
            // code.
            sendFailMsg(statusCode, "获取验证码接口数据解析失败");
        }catch (Exception e1) {
        }
    }
    
    private void sendFailMsg(int code, String msg){
        if(mListener != null){
            mListener.fail(code, msg);
        }
    }
    
 
    
    public interface GetVcodeListener {
        
        public void success(int code, String msg);
        public void fail(int code, String msg);
    }

}
