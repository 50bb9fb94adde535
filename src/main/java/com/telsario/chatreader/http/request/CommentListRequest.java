/*
 * Loads a page of comments, either for one novel or for one author, and reports them through a
 * DataLoadedListener as a Gson-mapped list plus a total page count. Both loaders store the
 * listener on the shared singleton and send a GET to the same comment list URL. onSuccess then
 * checks ret_result.ret_code and parses list.item and list.pagecount. Since the listener field is
 * shared, only the most recent caller is notified.
 */
package com.telsario.chatreader.http.request;

import com.telsario.chatreader.http.HttpComm;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.bean.Comment;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取评论列表的接口
 * 
 */
public class CommentListRequest extends PZAsynnClientJson {

	private static CommentListRequest request;

	public static CommentListRequest getInstance() {
		if (request == null) {
			request = new CommentListRequest();
		}
		return request;
	}

	private DataLoadedListener loadedListener;

	/**
	 * Novel comments are keyed by NovelId and include the current username; the page parameter is
	 * named pageindex.
	 */
	public void getCommentData(int page, String id, int pageSize, DataLoadedListener loadedListener) {
		this.loadedListener = loadedListener;
		RequestParams params = new RequestParams();
		params.put("NovelId", id);
		params.put("pageindex", page);
		params.put("pagesize", pageSize);
		params.put("UN", ChatReaderApplication.userInfo.username);
		get(HttpComm.COMMENT_LIST_URL, params);
	}

	/**
	 * Author comments are keyed by authorId, send the page as pageIndex and omit the username.
	 */
	public void getAllCommentData(int page, String authorId, int pageSize, DataLoadedListener loadedListener) {
		this.loadedListener = loadedListener;
		RequestParams params = new RequestParams();
		params.put("authorId", authorId);
		params.put("pageIndex", page);
		params.put("pagesize", pageSize);
		get(HttpComm.COMMENT_LIST_URL, params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			if (response == null)
				sendFailMsg(statusCode + "", "数据加载失败");
			else {
				// If ret_result or its ret_code is missing, neither success nor failure is
				// reported.
				if (!response.isNull("ret_result")) {
					JSONObject retJson = response.getJSONObject("ret_result");
					if (!retJson.isNull("ret_code")) {
						int resultCode = retJson.getInt("ret_code");
						// A code of 0 is the server's rejection and is passed on with ret_message;
						// any other code goes on to the list.
						if (resultCode == 0) {
							sendFailMsg(String.valueOf(resultCode),
									retJson.getString("ret_message"));
						} else {
							if (!response.isNull("list")) {
								JSONObject list = (JSONObject) response.get("list");
								if (!list.isNull("item")) {
									JSONArray items = list.getJSONArray("item");
									// pagecount is required here: if it is absent, getString
									// throws and the catch below reports a parse failure.
									String page = list.getString("pagecount");
									List<Comment> cList = null;
									int totalPage = 0;
									if (items != null) {
										cList = new Gson().fromJson(items.toString(), new TypeToken<List<Comment>>() {
										}.getType());
									}
									// A pagecount of "5" gives totalPage 5. A blank value leaves
									// it at 0, and a non-numeric value throws and is reported as a
									// parse failure.
									if (StringUtil.isNotBlank(page)) {
										totalPage = Integer.parseInt(page);
									}
									if (loadedListener != null) {
										// The server's result code is passed back as the success
										// code, and no message is passed.
										loadedListener.onSuccess(String.valueOf(resultCode), null, totalPage, cList);
									}
								} else {
									sendFailMsg(statusCode + "", "评论列表数据为空");
								}
							} else {
								sendFailMsg(statusCode + "", "评论列表数据为空");
							}
						}

					}
				}

			}
		} catch (Exception e) {
			sendFailMsg(statusCode + "", "获取小说评论列表接口数据解析失败");
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode + "", "获取小说评论列表接口数据失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode + "", "数据解析失败");
	}

	private void sendFailMsg(String code, String errorMessage) {
		if (loadedListener != null)
			loadedListener.onFailure(code, errorMessage);
	}
}
