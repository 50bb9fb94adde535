/*
 * Checks on login which shelf books have new chapters since this user's last login.
 * getLastLogintime loads the stored time into ChatReaderApplication.loginTime and posts it with
 * the encoded username. On success the current time becomes the new last login, the updated ids
 * and counts go on ChatReaderApplication, the counts are written to the shelf and record tables,
 * and HomeActivity.BOOK_UPDATE is broadcast with an isSelected flag. On failure the id list is
 * cleared and the flag is false.
 */
package com.telsario.chatreader.utils;

import com.telsario.chatreader.http.HttpComm;
import android.content.Context;
import android.content.Intent;

import com.telsario.chatreader.ChatReaderApplication;
import com.telsario.chatreader.activity.HomeActivity;
import com.telsario.chatreader.bean.BookInfo;
import com.telsario.chatreader.bean.FriendInfo;
import com.telsario.chatreader.dao.BookShelfDao;
import com.telsario.chatreader.http.request.IsBookUpdateRequest;
import com.telsario.pzlibrary.utils.PreferenceUtil;
import com.telsario.pzlibrary.utils.ToolUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

public class UserUtil {

	/**
	 * Compares the friend's id string with the current user's numeric id as text, so a user must
	 * be cached.
	 */
	public static boolean isSelf(FriendInfo fin) {
		if (fin.getUserid().equals(ChatReaderApplication.userInfo.id + ""))
			return true;
		return false;
	}

	public static void getLastLogintime(final Context mctx, final String userName) {
		// The preference key is the username plus "-lastlogin", so each account keeps its own
		// time.
		final String lastLoginTime = PreferenceUtil.getString(mctx, userName + "-lastlogin");
		ChatReaderApplication.loginTime = lastLoginTime;
		isBookUpdate(mctx,userName);
	}

	private static void isBookUpdate(final Context mctx, final String userName) {
		String addresstr = HttpComm.IS_BOOK_UPDATE_URL;
		final IsBookUpdateRequest isBookUpdateRequest = IsBookUpdateRequest.getInstance();
		RequestParams params = new RequestParams();
		params.add("Date", ChatReaderApplication.loginTime);
		params.add("UN",
				XorValue.getEncode(userName, "YOUR_USERNAME_XOR_KEY"));
		isBookUpdateRequest.post(addresstr, params, new IsBookUpdateRequest.BookUpdateListener() {
			@Override
			public void success(int statusCode, ArrayList<String> novelids, Map<String, String> updateChapterCounts,
					String statusMsg) {
				// The time is saved only on success, so a failed check asks again from the older
				// time at the next login.
				PreferenceUtil.putString(mctx, userName + "-lastlogin", ToolUtil.getCurrentTimeTransToYMDHM());
				// A null list keeps earlier state and sends no broadcast.
				if (novelids != null) {
					ChatReaderApplication.updateNovelids = novelids;
					ChatReaderApplication.updateChapterCounts = updateChapterCounts;
					Intent intent = new Intent(HomeActivity.BOOK_UPDATE);
					// isSelected is true only when at least one book has updates.
					if (ChatReaderApplication.updateNovelids.size() > 0) {
						intent.putExtra("isSelected", true);
						updateBook(mctx);
					} else {
						intent.putExtra("isSelected", false);
					}
					mctx.sendBroadcast(intent);
				}
			}

			@Override
			public void fail(int statusCode, String statusMsg) {
				ChatReaderApplication.updateNovelids = null;
				Intent intent = new Intent(HomeActivity.BOOK_UPDATE);
				intent.putExtra("isSelected", false);
				mctx.sendBroadcast(intent);
			}
		});
	}

	/**
	 * Copies each server chapter count into the shelf entry and the reading record when they
	 * exist; a book missing from a table is skipped, and an id absent from the map writes null.
	 */
	private static void updateBook(Context cxt) {
		String uid = String.valueOf(ChatReaderApplication.userInfo.id);
		for (String id : ChatReaderApplication.updateNovelids) {
			
			BookInfo binfo = BookShelfDao.getInstance(cxt).getBookByBid(uid, id);
			String chapterCount = ChatReaderApplication.updateChapterCounts.get(id);
			if(binfo != null){
				binfo.chapter_count = chapterCount;
				BookShelfDao.getInstance(cxt).insertOrUpdateBook(binfo);
			}
			
			binfo = BookShelfDao.getInstance(cxt).getBookRecordByBid(uid, id);
			if(binfo != null){
				binfo.chapter_count = chapterCount;
				BookShelfDao.getInstance(cxt).insertOrUpdateBookRecord(binfo);
			}
			
		}
	}
}
