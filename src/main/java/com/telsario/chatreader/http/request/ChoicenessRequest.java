/*
 * Parses a recommended-book list response into a RecommentData and hands it to an optional
 * DataLoadedListener. Every outcome ends in one of two exits. The JSON object success callback
 * runs getData, which either reports failure through sendFailMsg or ends with listener.onSuccess.
 * An array body and every failure callback go straight to sendFailMsg, with the HTTP status as a
 * string. The listener comes from the constructor or the setter and may stay null, in which case
 * results are dropped.
 */
package com.telsario.chatreader.http.request;

import com.telsario.chatreader.bean.Book;
import com.telsario.chatreader.bean.RecommentData;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoicenessRequest extends PZAsynnClientJson {

	private DataLoadedListener listener = null;

	public ChoicenessRequest() {
	}

	public ChoicenessRequest(DataLoadedListener listener) {
		this.listener = listener;
	}

	public void setDataLoadedListener(DataLoadedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		getData(response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		super.onSuccess(statusCode, headers, response);
		// A top-level JSON array is not the expected shape, so even a successful HTTP response is
		// reported as a failure, coded with its status, e.g. "200".
		sendFailMsg(statusCode + "", "请求数据返回错误");
	}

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

	/**
	 * Fields that are absent or null in the JSON are skipped, leaving the Book and RecommentData
	 * defaults in place.
	 */
	private void getData(JSONObject baseJson) {
		if (baseJson == null) {
			sendFailMsg("-1", "数据加载失败");
			return;
		}
		RecommentData recommentData = new RecommentData();
		JSONObject json;
		try {
			if (!baseJson.isNull("ret_result")) {
				json = baseJson.getJSONObject("ret_result");
				// A ret_code of exactly 0 means the server rejected the call:
				// {"ret_result":{"ret_code":0,"ret_message":"m"}} yields onFailure("0","m"). Any
				// other code, or a missing ret_result, continues to parsing.
				if (!json.isNull("ret_code") && json.getInt("ret_code") == 0) {
					sendFailMsg(json.getInt("ret_code")+"", json.getString("ret_message"));
					return;
				}
			}
			if (!baseJson.isNull("list")) {
				json = baseJson.getJSONObject("list");
				if (!json.isNull("count"))
					recommentData.dataCount = json.getInt("count");
				if (!json.isNull("pageindex"))
					recommentData.curentPage = json.getInt("pageindex");
				if (!json.isNull("pagecount"))
					recommentData.pageCount = json.getInt("pagecount");
				List<Book> bookList = new ArrayList<Book>();
				// Each element of item becomes one Book, in array order; an empty or missing item
				// array still sets booksList to an empty list.
				if (!json.isNull("item")) {
					JSONArray jsonArr = json.getJSONArray("item");
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject item = jsonArr.getJSONObject(i);
						Book book = new Book();
						if (!item.isNull("id"))
							book.bookID = item.getString("id");
						if (!item.isNull("title"))
							book.title = item.getString("title");
						if (!item.isNull("large_cover"))
							book.lageCover = item.getString("large_cover");
						if (!item.isNull("small_cover"))
							book.smallCover = item.getString("small_cover");
						if (!item.isNull("thumb_cover"))
							book.thumbCover = item.getString("thumb_cover");
						if (!item.isNull("classname"))
							book.classname = item.getString("classname");
						if (!item.isNull("author"))
							book.author = item.getString("author");
						if (!item.isNull("tags"))
							book.tags = item.getString("tags");
						if (!item.isNull("shortdesc"))
							book.shortDesc = item.getString("shortdesc");
						if (!item.isNull("longdesc"))
							book.longDesc = item.getString("longdesc");
						if (!item.isNull("updatestatus"))
							book.updateState = item.getString("updatestatus");
						if (!item.isNull("hits"))
							book.hits = item.getString("hits");
						// The three counts are read as ints, so a non-numeric value throws
						// JSONException and the whole response becomes a parse failure, with
						// nothing delivered.
						if (!item.isNull("comment_count"))
							book.commentCount = item.getInt("comment_count");
						if (!item.isNull("fav_count"))
							book.favCount = item.getInt("fav_count");
						if (!item.isNull("download_count"))
							book.downLoadCount = item.getInt("download_count");
						// The lastchaptername value is stored in lastChapterCode.
						if (!item.isNull("lastchaptername"))
							book.lastChapterCode = item
									.getString("lastchaptername");
						if (!item.isNull("lastchapterupdatetime"))
							book.lastUpdateTime = item
									.getString("lastchapterupdatetime");
						if (!item.isNull("wordsize"))
							book.wordsize = item.getString("wordsize");
						if (!item.isNull("shortwordsize"))
							book.shortwordsize = item.getString("shortwordsize");
						if (!item.isNull("fid"))
							book.fid =item.getString("fid");
						bookList.add(book);
					}
				}
				recommentData.booksList = bookList;
			}
		} catch (JSONException e) {
			sendFailMsg("-1", "数据解析失败");
			return;
		}catch (Exception e) {
		}

		// Also reached when list was absent; the listener then receives a RecommentData holding
		// only default values.
		if (listener != null)
			listener.onSuccess("1", "请求成功", recommentData);
	}

	/**
	 * Does nothing when no listener was set.
	 */
	private void sendFailMsg(String code, String errorMessage) {
		if (listener != null)
			listener.onFailure(code, errorMessage);
	}

}
