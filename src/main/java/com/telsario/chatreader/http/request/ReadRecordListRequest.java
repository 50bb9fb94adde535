/*
 * Fetches one page of reading records for a novel and the signed-in user, and reports them with
 * the total page and record counts. list builds the paging parameters and calls get. get stores
 * the listener on the shared instance, adds the username and issues the GET. onSuccess then walks
 * ret_result, list and item before calling success; a missing ret_result or ret_code ends it
 * without telling the listener.
 */
package com.telsario.chatreader.http.request;

import com.telsario.chatreader.http.HttpComm;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.bean.BookReadRecord;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品阅读记录请求类
 * 
 */
public class ReadRecordListRequest extends PZAsynnClientJson {

	private static ReadRecordListRequest request;
	private ReadRecordListListener mListener;

	public static ReadRecordListRequest getInstance() {
		if (request == null) {
			request = new ReadRecordListRequest();
		}
		return request;
	}

	/**
	 * page and pageSize go out as pageindex and pagesize. ChatReaderApplication.userInfo must be
	 * set before calling, because its username is read here.
	 */
	public void list( String bid, int page,int pageSize,
			ReadRecordListListener listener) {
		RequestParams params = new RequestParams();
		params.put("novelid", bid);
		params.put("UN", ChatReaderApplication.userInfo.username);
		params.put("pageindex", page);
		params.put("pagesize", pageSize);
		get(params, listener);
	}

	public RequestHandle get(RequestParams params, ReadRecordListListener listener) {
		this.mListener = listener;
		// Callers that build their own params also get UN added here.
		params.put("UN", ChatReaderApplication.userInfo.username);
		return super.get(HttpComm.READRECORD_LIST_URL, params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(statusCode, "获取小说阅读记录列表接口数据解析失败");
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		try {
			if (response == null) {
				// A null body gives a failure with an empty message.
				sendFailMsg(statusCode, "");
				return;
			} else {
				if (!response.isNull("ret_result")) {
					JSONObject retJson = response.getJSONObject("ret_result");
					if (!retJson.isNull("ret_code")) {
						int resultCode = retJson.getInt("ret_code");
						// Only 0 is a failure; any other ret_code moves on to the list.
						if(resultCode==0){
							sendFailMsg(resultCode, retJson.getString("ret_message"));
							return;
						} else {
							if (response.isNull("list")) {
								sendFailMsg(statusCode,"阅读记录列表数据为空");
								return;
							}
							// The list object must carry item, pagecount and totalcount. If
							// pagecount or totalcount is missing, getString throws and fail gets
							// the HTTP status with the parse message.
							JSONObject list = (JSONObject) response.get("list");
							if (list.isNull("item")) {
								sendFailMsg(statusCode,"阅读记录列表数据数据为空");
								return;
							}
							JSONArray items = list.getJSONArray("item");
							String page = list.getString("pagecount");
							String count = list.getString("totalcount");
							List<BookReadRecord> bList = null;
							int totalPage = 0;
							int totalCount = 0;
							if(items!=null){
								bList = new Gson().fromJson(items.toString(), new TypeToken<List<BookReadRecord>>(){}.getType());								
							}
							// Blank counts stay 0. For example, pagecount "3" and totalcount "25"
							// give totalPage 3 and totalCount 25. A non-numeric count throws
							// NumberFormatException, which ends the call with no listener
							// callback.
							if(StringUtil.isNotBlank(page)){
								totalPage = Integer.parseInt(page);
							}
							if(StringUtil.isNotBlank(count)){
								totalCount = Integer.parseInt(count);
							}
							if (mListener != null) {
								mListener.success(resultCode,totalCount,totalPage,bList);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			sendFailMsg(statusCode, "获取小说阅读记录列表接口数据解析失败");
		} catch (Exception e) {
		}
		
	}

	private void sendFailMsg(int code, String errorMessage) {
		if (mListener != null) {
			mListener.fail(code, errorMessage);
		}
	}

	public interface ReadRecordListListener {
		public void success(int resultCode,int totalCount,int totalPage,List<BookReadRecord> bookReadRecords);
		public void fail(int code, String errorMessage);
	}

}
