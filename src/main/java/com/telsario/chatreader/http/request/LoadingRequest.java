/*
 * Handles the splash-screen startup call: a GET whose JSON body may carry a version, a client id,
 * user info and a cover description. Each listener-facing value is built separately, so a missing
 * part only leaves that argument null and the listener still gets onSuccess. A client id, when
 * present, is also written to ChatReaderApplication.clientID. Both failure overloads report the
 * HTTP status with the same fixed message.
 */
package com.telsario.chatreader.http.request;

import android.util.Log;

import com.google.gson.Gson;
import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.bean.LoadingCover;
import com.telsario.chatreader.bean.UserInfo;
import com.telsario.chatreader.bean.VersionInfo;
import com.telsario.pzlibrary.http.request.PZAsynnClientJson;
import com.loopj.android.http.RequestHandle;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页闪屏页请求类
 */
public class LoadingRequest extends PZAsynnClientJson {
	/**
	 * Given at construction, so each LoadingRequest reports to one caller instead of a shared,
	 * replaceable listener.
	 */
	private VersonCheckLisstener listener;

	public LoadingRequest(VersonCheckLisstener listener) {
		this.listener = listener;
	}

	/**
	 * Adds nothing to the parent get; the URL is supplied by the caller.
	 */
	@Override
	public RequestHandle get(String url) {

		return super.get(url);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		UserInfo userInfo = null;
		String clientID = null;
		LoadingCover cover = null;

		// version is parsed first and outside the try block; the other three fields below are each
		// read only when present.
		VersionInfo info = new Gson().fromJson(
				response.optString("version"), VersionInfo.class);

		try {
			if (response.has("clientid")) {
				String clid = response.getString("clientid");
				clientID = clid;
				// Stored in the application-wide field as well as passed to the listener.
				ChatReaderApplication.clientID = clid;
			}

			if (response.has("userinfo")) {
				userInfo = new Gson().fromJson(
						response.optString("userinfo"), UserInfo.class);
			}
			if (response.has("cover")) {
				cover = new Gson().fromJson(
						response.optString("cover"), LoadingCover.class);
			}

		} catch (JSONException e) {
			// Fields after the failing one stay null, and execution continues to onSuccess below.
			Log.e("error", "error:" + e.getLocalizedMessage());
		} catch (Exception e) {
		}

		if (listener != null) {
			// checkInfo is always passed as null from this class.
			listener.onSuccess(clientID, userInfo, info, null, cover);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {

		super.onFailure(statusCode, headers, responseString, throwable);
		if (listener != null) {
			// Both overloads map any failure to the HTTP status and one fixed message.
			listener.onFailure(statusCode, "网络请求失败");
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		if (listener != null) {
			listener.onFailure(statusCode, "网络请求失败");
		}

	}

	public interface VersonCheckLisstener {

		public void onSuccess(String clientID, UserInfo info,
				VersionInfo versionInfo, String checkInfo, LoadingCover cover);

		public void onFailure(int msgID, String msg);
	}

}
