/*
 * Turns push delivery on or off for the context and, only when push is on and userid is nonzero,
 * binds the user id as the push alias, so userid 0 binds nothing.
 */
package com.telsario.chatreader.utils;

import android.content.Context;

import com.igexin.sdk.PushManager;

public class IGetuiPushUtil {
	
	public static void bindAlias(Boolean isOpenPush, Context mContext, int userid){
		
	     if (isOpenPush) {
	            PushManager.getInstance().turnOnPush(mContext);
	        } else {
	            PushManager.getInstance().turnOffPush(mContext);
	        }

	        // 只有登录并打开推送才设置别名
	        if (isOpenPush && userid != 0) {
	            PushManager.getInstance().bindAlias(mContext, String.valueOf(userid));
	        }
	}

}
