/*
 * Loads one page of the user's bookshelf and converts each returned novel into a BookInfo. The
 * caller builds the query parameters, and the JSON reply is handed to getData. getData pulls the
 * paging counts, maps each NovelInfo onto a BookInfo and works out a reading-progress percentage.
 * Results and errors reach the caller only through the BookMarkListener set on the latest call.
 */
package com.telsario.chatreader.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.bean.NovelInfo;
import com.telsario.chatreader.http.HttpComm;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookMarkListRequest extends PZAsynnClientJson {

	/**
	 * success receives the code "1", the page and total counts (0 when absent) and the converted
	 * books; fail receives a code and a message.
	 */
	public interface  BookMarkListener {
		public void success(String code,int pageCount,int totalCount,List<BookInfo> pName);

		public void fail(String code, String errorMessage);

	}

	private BookMarkListener listener = null;
 

	public void getBookMarkList(RequestParams params, BookMarkListener listener) {
		this.listener = listener; 
		get(HttpComm.BOOKMARK_LIST_URL, params);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		getData(response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		super.onSuccess(statusCode, headers, response);
		// A bare JSON array is not the expected shape, so it is reported as a failure.
		sendFailMsg(String.valueOf(statusCode), "请求数据返回错误");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(String.valueOf(statusCode), "请求失败");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		sendFailMsg(String.valueOf(statusCode), "请求失败");
	}

	private void getData(JSONObject baseJson) {
		if (baseJson == null) {
			sendFailMsg("-1", "数据加载失败");
			return;
		}
		
		List<BookInfo> pNames = new ArrayList<BookInfo>();
		int pagecount = 0;
		int totalcount = 0;
		
		try {
			if (!baseJson.isNull("ret_result")) {
				JSONObject resultObject = baseJson.getJSONObject("ret_result");
				if (!resultObject.isNull("ret_code")) {
					// Unlike the author and recharge requests, ret_code 0 here is delivered
					// through fail with the server's message.
					if (resultObject.getInt("ret_code") == 0) {
						sendFailMsg(String.valueOf(resultObject.getInt("ret_code")), resultObject.getString("ret_message"));
						return;
					}
				}
			}
 
			if(baseJson.has("list")){
				JSONObject json = baseJson.getJSONObject("list");
				if(json.has("pagecount"))
					pagecount = json.getInt("pagecount");
				if(json.has("totalcount"))
					totalcount = json.getInt("totalcount");
				
				if(json.has("item")){
					List<NovelInfo> novelInfos = null;
					Gson g = new Gson();
					novelInfos = g.fromJson(json.optString("item"), new TypeToken<List<NovelInfo>>() {}.getType());
					
					for(int i = 0;i < novelInfos.size();i++){
						BookInfo bookinfo = new BookInfo();
						NovelInfo novelinfo = novelInfos.get(i);
						bookinfo.id = novelinfo.getNovelid();
						bookinfo.title = novelinfo.getNovelname();
						bookinfo.large_cover = novelinfo.getLarge_cover();
						bookinfo.small_cover = novelinfo.getSmall_cover();
						bookinfo.thumb_cover = novelinfo.getThumb_cover();
						bookinfo.updatestatus = novelinfo.getUpdatestatus();
						bookinfo.chapterCode = novelinfo.getChaptercode();
						bookinfo.site = novelinfo.getPosition();
						bookinfo.chapter_total = novelinfo.getChapter_total();
						bookinfo.chapter_count = novelinfo.getChapter_count();
						bookinfo.author = novelinfo.getAuthorname(); //获取作者姓名
						// Each book is tagged with the signed-in user's id as text, tying the
						// converted record to that account.
						bookinfo.userId = String.valueOf((ChatReaderApplication.userInfo.id));
						bookinfo.authorid = novelinfo.getAuthorid();
						bookinfo.shortdesc = novelinfo.getShortdesc();
						
						// Progress is (chapter code + 1) / chapter total, shown to one decimal
						// place. For chapter code "4" and total "20" that is 5 / 20 = 0.25,
						// written as "25.0%". Blank values or a total of "0" give "0.0%", which
						// also keeps the division from running on zero.
						if(StringUtil.isBlank(novelinfo.getChaptercode()) || StringUtil.isBlank(novelinfo.getChapter_total()) || "0".equals(novelinfo.getChapter_total())){
							bookinfo.reading = "0.0%";
						}else{
							float fPercent = (float) ((float) (Integer.parseInt(novelinfo.getChaptercode())+1)*1.0/Float.parseFloat(novelinfo.getChapter_total()));
							DecimalFormat df = new DecimalFormat("#0.0");
							bookinfo.reading = df.format(fPercent * 100f) + "%";
						}
						pNames.add(bookinfo);
					}
				}
			}
			
		} catch (JSONException e) { 
			sendFailMsg("0", "数据解析失败!");
			return;
		} catch (Exception e) {
		} 
		
		// Also reached after any exception other than JSONException, such as a number that fails
		// to parse; success then carries only the books converted before it. With no list or item
		// key it carries an empty list.
		if (listener != null) {
			listener.success("1",pagecount,totalcount, pNames);
		}
		
	}

	private void sendFailMsg(String code, String msg) {

		if (listener != null) {
			listener.fail(code, msg);
		}
	}

}
