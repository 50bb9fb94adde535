/*
 * Loads a page of rewards given to an author and reports them, with the page count, to a
 * RewardListListener. The shared instance keeps only the listener of the latest get, and the
 * caller supplies the full URL and parameters. onSuccess checks ret_result, then list and item,
 * and parses each item into a RewardData. It attaches a UserLevelInfo when that item has a
 * levelinfo object.
 */
package com.telsario.chatreader.http.request;

import com.google.gson.Gson;
import com.telsario.chatreader.bean.RewardData;
import com.telsario.chatreader.bean.UserLevelInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.telsario.pzlibrary.utils.StringUtil;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打赏列表Request
 */
public class RewardListRequest extends PZAsynnClientJson {

	private static RewardListRequest request;

	public static RewardListRequest getInstance() {
		if (request == null) {
			request = new RewardListRequest();
		}
		return request;
	}

	private RewardListListener mListener;

	/**
	 * pages is the server's pagecount, not an item count; code is the server ret_code on success.
	 */
	public interface RewardListListener {
		public void success(int code, List<RewardData> cList, int pages);

		public void fail(int code, String errorMessage);
	}

	public RequestHandle get(String url, RequestParams params,
			RewardListListener listener) {
		mListener = listener;
		return super.get(url, params);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		// An HTTP failure passes a null message, so the listener must handle null.
		sendFailMsg(statusCode, null);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);

		try {
			if (response == null) {
				sendFailMsg(statusCode, "数据加载失败");
			} else {

				JSONObject obj = (JSONObject) response.get("ret_result");
				int ret_code = obj.getInt("ret_code");
				String ret_message = obj.getString("ret_message");
				// ret_code 0 is the failure marker; a missing list or item is also reported as a
				// failure, with a no-rewards-yet message and the HTTP status as the code.
				if (ret_code == 0) {
					sendFailMsg(ret_code, ret_message);
				} else {
					if (response.isNull("list")) {
						sendFailMsg(statusCode, "还没有人打赏作者,快来打赏吧");
						return;
					}

					if (response.isNull("list")) {
						sendFailMsg(statusCode, "还没有人打赏作者,快来打赏吧");
					} else {
						JSONObject list = (JSONObject) response.get("list");
						if (list.isNull("item")) {
							sendFailMsg(statusCode, "还没有人打赏作者,快来打赏吧");
						} else {
							JSONArray rewards = (JSONArray) list.get("item");
							List<RewardData> cList = null;
							String page = (String) list.get("pagecount");
							if (rewards != null) {
								cList = new ArrayList<RewardData>();
								for (int i = 0; i < rewards.length(); i++) {
									// Each element is parsed twice: once whole into RewardData,
									// and once for its levelinfo object, which sets the level only
									// when that object exists.
									Gson gson = new Gson();
									RewardData re = gson.fromJson(
											rewards.getString(i),
											RewardData.class);

									JSONObject item = rewards
											.getJSONObject(i).optJSONObject(
													"levelinfo");
									if (item != null) {
										Gson gson2 = new Gson();
										UserLevelInfo userLevelInfo = gson2
												.fromJson(
														rewards.getJSONObject(i)
																.getString(
																		"levelinfo"),
														UserLevelInfo.class);
										re.setLevelInfo(userLevelInfo);
									}

									cList.add(re);
								}
							}
							int totalCount = 0;
							// pagecount "3" gives pages 3; a blank value gives 0.
							if (StringUtil.isNotBlank(page)) {
								totalCount = Integer.parseInt(page);
							}
							if (mListener != null) {
								mListener.success(ret_code, cList, totalCount);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			// Parse errors also reach fail with a null message.
			sendFailMsg(statusCode, null);
		} catch (Exception e) {
		}
	}

	private void sendFailMsg(int code, String errorMessage) {
		if (mListener != null) {
			mListener.fail(code, errorMessage);
		}
	}
}
