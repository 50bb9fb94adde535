/*
 * Asks the server which bookshelf novels have updates and returns their ids together with a map
 * from novel id to chapter count. The shared instance keeps the listener from the latest post
 * call. A missing list or item is not a failure: success is still called with empty collections.
 * ret_code 0, a null body, HTTP failure and JSON errors go to fail, and JSON errors use code 0.
 */
package com.telsario.chatreader.http.request;

import android.support.v4.util.ArrayMap;

import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取书架上是否有书籍更新
 */
public class IsBookUpdateRequest extends PZAsynnClientJson {
	private static IsBookUpdateRequest request;
	private BookUpdateListener mListener;

	public static IsBookUpdateRequest getInstance() {
		if (request == null) {
			request = new IsBookUpdateRequest();
		}
		return request;
	}

	public RequestHandle post(String url, RequestParams params,
			BookUpdateListener updateListener) {
		this.mListener = updateListener;
		return super.post(url, params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		if (mListener != null) {
			sendEroMsg(statusCode, "检查是否有书籍更新接口失败");
		}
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
				// Both collections are built before ret_code is checked, so success always
				// receives non-null collections, empty when nothing was updated.
				ArrayList<String> updateBook = new ArrayList<String>();
				// A repeated novelid keeps the last chaptercount in the map, while updateBook
				// lists the id twice.
				Map<String, String> updateChapterMap = new ArrayMap<String, String>();
				if (code == 0) {
					sendEroMsg(code, message);
				} else {
					// An absent list or item skips straight to success with empty results.
					if(response.has("list")){
						JSONObject list = (JSONObject) response.get("list");
						if(list.has("item")){
							JSONArray array = list.getJSONArray("item");
							for (int i = 0; i < array.length(); i++) {
								// Both fields are read as strings. For example, {novelid:"12",
								// chaptercount:"40"} adds "12" to updateBook and maps "12" to
								// "40".
								JSONObject map = (JSONObject) array.get(i);
								String novelid = map.getString("novelid");
								String chaptercount = map.getString("chaptercount");
								updateBook.add(novelid);
								updateChapterMap.put(novelid, chaptercount);
							}
						}
					}
					
					if (mListener != null) {
						mListener.success(code, updateBook,updateChapterMap,message);
					}
				}
			}

		} catch (JSONException e) {
			// Parse errors use code 0, the same code that a server-side ret_code 0 produces.
			sendEroMsg(0, "数据解析失败");
		} catch (Exception e1) {
		}
	}
	
	public void sendEroMsg(int code, String msg) {
		if (mListener != null) {
			mListener.fail(code, msg);
		}
	}
	

	/**
	 * success receives the nonzero ret_code and the server message along with the results.
	 */
	public interface BookUpdateListener {
		public void success(int code, ArrayList<String> updateBooks, Map<String, String> updateChapterMap, String msg);
		public void fail(int code, String msg);
	}

}
