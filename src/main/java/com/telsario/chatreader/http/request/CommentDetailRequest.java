/*
 * Fetches one comment's detail for the current user and delivers it through ChangeMessageListener
 * as a Comment mapped by Gson. Callers take the shared instance from getInstance and call
 * getCommentDetail, which records the listener in mListener before posting. The success callback
 * then reads ret_result and the optional detail object. Because the instance and mListener are
 * shared, a newer call replaces the listener, and replies go to whichever listener was set last.
 */
package com.telsario.chatreader.http.request;

import com.telsario.chatreader.http.HttpComm;
import com.google.gson.Gson;
import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.bean.Comment;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取评论详情接口
 * 
 */
public class CommentDetailRequest extends PZAsynnClientJson {

	private static CommentDetailRequest request;
	private ChangeMessageListener mListener;

	public static CommentDetailRequest getInstance() {
		if (request == null) {
			request = new CommentDetailRequest();
		}
		return request;
	}

	/**
	 * Stores the listener before sending so that callbacks for this request reach it.
	 */
	public RequestHandle post(String url, RequestParams params, ChangeMessageListener listener) {
		mListener = listener;
		return super.post(url, params);
	}

	public void getCommentDetail(String commentId, ChangeMessageListener listener) {
		RequestParams params = new RequestParams();
		params.add("CommentId", commentId);
		params.add("UN", ChatReaderApplication.userInfo.username);
		post(HttpComm.COMMENT_DETAIL_URL, params, listener);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		if (mListener != null)
			sendEroMsg(statusCode, "获取评论详情接口失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			if (response == null) {
				sendEroMsg(statusCode, "数据加载失败");
			} else {
				JSONObject obj = (JSONObject) response.get("ret_result");
				int code = obj.getInt("ret_code");
				String message = obj.getString("ret_message");
				// Here 0 is the server's failure code. Any other value, e.g. 1, counts as success
				// and is passed to success along with the comment.
				if (code == 0) {
					sendEroMsg(code, message);
				} else {
					Comment comment = null;
					// Without a detail object the listener still gets success, with a null
					// comment.
					if (response.has("detail")) {
						JSONObject jsonObject = response.getJSONObject("detail");
						Gson gson = new Gson();
						comment = gson.fromJson(jsonObject.toString(), Comment.class);
					}
					if (mListener != null) {
						mListener.success(code, comment);
					}
				}
			}
		} catch (JSONException e) {
			sendEroMsg(-1, "数据解析失败");
		}catch (Exception e) {
		}
	}

	/**
	 * Does nothing when no listener is set, so the null check in onFailure only repeats this one.
	 */
	public void sendEroMsg(int code, String message) {
		if (mListener != null) {
			mListener.fail(code, message);
		}
	}

	public interface ChangeMessageListener {
		public void success(int code, Comment comment);

		public void fail(int code, String message);
	}

}
