/*
 * Loads paged reply comments and reports them through ReplyCommentsListener with a total count, a
 * total page count and a Gson-mapped list. Replies can be selected by author, by the reply being
 * answered, by comment, or by comment and reply. Every loader overwrites the single listener field
 * and sends a GET to the same reply list URL, so on one instance only the last caller is notified.
 * onSuccess checks ret_result.ret_code, then reads list.item, list.pagecount and list.count; the
 * failure callbacks pass on the HTTP status.
 */
package com.telsario.chatreader.http.request;

import com.telsario.chatreader.http.HttpComm;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.bean.ReplyComment;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentReplyListRequest extends PZAsynnClientJson {

	private ReplyCommentsListener listener;

	/**
	 * The author-based and toreplyid-based loaders omit the current username; the two
	 * comment-based loaders send it as UN.
	 */
	public void getReplyCommentsByAuthorID(String authorId, int page, int pageSize, ReplyCommentsListener listener) {
		this.listener = listener;
		RequestParams params = new RequestParams();
		params.put("AuthorId", authorId);
		params.put("pageindex", page);
		params.put("pagesize", pageSize);
		get(HttpComm.REPLY_COMMENT_LIST_URL, params);
	}

	/**
	 * @param toreplyid
	 *            用户回复id
	 * @param page
	 *            页码
	 * @param pageSize
	 *            每页包含的评论数量
	 * @param listener
	 */
	public void getReplyCommentsByToreplyId(String toreplyid, int page, int pageSize, ReplyCommentsListener listener) {
		this.listener = listener;
		RequestParams params = new RequestParams();
		params.put("toreplyid", toreplyid);
		params.put("pageindex", page);
		params.put("pagesize", pageSize);
		get(HttpComm.REPLY_COMMENT_LIST_URL, params);
	}

	public void getReplyComments(String commentID, int page, int pageSize, ReplyCommentsListener listener) {
		this.listener = listener;
		RequestParams params = new RequestParams();
		params.put("CommentId", commentID);
		params.put("pageindex", page);
		params.put("pagesize", pageSize);
		params.put("UN", ChatReaderApplication.userInfo.username);
		get(HttpComm.REPLY_COMMENT_LIST_URL, params);
	}

	/**
	 * Same as the previous overload, but it also sends ReplyId.
	 */
	public void getReplyComments(String commentID, String replyId, int page, int pageSize,
			ReplyCommentsListener listener) {
		this.listener = listener;
		RequestParams params = new RequestParams();
		params.put("CommentId", commentID);
		params.put("ReplyId", replyId);
		params.put("pageindex", page);
		params.put("pagesize", pageSize);
		params.put("UN", ChatReaderApplication.userInfo.username);
		get(HttpComm.REPLY_COMMENT_LIST_URL, params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			// When ret_result is absent, no callback is made at all.
			if (!response.isNull("ret_result")) {
				JSONObject retJson = response.getJSONObject("ret_result");
				// ret_code 0 is a server-side failure, passed on with ret_message. A missing
				// ret_code is handled like success and goes on to the list.
				if (!retJson.isNull("ret_code") && retJson.getInt("ret_code") == 0) {
					if (listener != null)
						listener.onFailure(retJson.optInt("ret_code"), retJson.optString("ret_message"));
					return;
				} else {
					if (!response.isNull("list")) {
						JSONObject list = (JSONObject) response.get("list");
						if (!list.isNull("item")) {
							JSONArray items = list.getJSONArray("item");
							String page = list.getString("pagecount");
							List<ReplyComment> cList = null;
							// count falls back to 0 through optInt when absent. pagecount is read
							// with getString, so a missing value raises JSONException, which is
							// reported as a parse failure with code 0.
							int totalCount = list.optInt("count");
							int totalPage = 0;
							if (items != null) {
								cList = new Gson().fromJson(items.toString(), new TypeToken<List<ReplyComment>>() {
								}.getType());
							}
							if (StringUtil.isNotBlank(page)) {
								totalPage = Integer.parseInt(page);
							}
							if (listener != null)
								listener.onSuccess(1, "数据加载成功", totalCount, totalPage, cList);
						} else {
							sendFailMsg(statusCode, "评论列表数据数据为空");
						}

					} else {
						sendFailMsg(statusCode, "评论列表数据为空");
					}
				}
			}
		} catch (JSONException e) {
			sendFailMsg(0, "数据解析失败!");
		}catch (Exception e) {
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		sendFailMsg(statusCode, "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "请求失败");
	}

	/**
	 * Uses int codes, unlike the String-coded helpers of the sibling requests; does nothing
	 * without a listener.
	 */
	private void sendFailMsg(int code, String errorMessage) {
		if (listener != null)
			listener.onFailure(code, errorMessage);
	}

	/**
	 * The callback contract for this request: codes are ints, and onSuccess carries both the item
	 * total and the page total.
	 */
	public interface ReplyCommentsListener {

		public void onSuccess(int code, String message, int totalCount, int totalPage, List<ReplyComment> commentList);

		public void onFailure(int code, String message);
	}
}
