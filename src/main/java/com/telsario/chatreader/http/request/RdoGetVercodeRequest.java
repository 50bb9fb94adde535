/*
 * Asks the server to send an RDO verification code and returns the reply's code, order id and
 * message. post records the listener on the shared instance, and onSuccess passes the XML text to
 * xmlParser. xmlParser collects RetCode, OrderId and RetMsg with a pull parser, then calls
 * success. Network failures reach fail with the exception's message.
 */
package com.telsario.chatreader.http.request;

import com.telsario.pzlibrary.http.request.PZAsynnClientText;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 获取RDO验证码
 */
public class RdoGetVercodeRequest extends PZAsynnClientText {

	private static RdoGetVercodeRequest request;
	private RdoGeVercodeListener mListener;
	/**
	 * A field rather than a local, unlike retCode and orderId, which start empty on each parse. A
	 * reply without RetMsg therefore reports the message from the previous reply on this shared
	 * instance, or null on the first reply.
	 */
	private String retData; // 返回信息

	public static RdoGetVercodeRequest getInstance() {
		if (request == null) {
			request = new RdoGetVercodeRequest();
		}
		return request;
	}

	public RequestHandle post(String url, RequestParams params,
			RdoGeVercodeListener listener) {
		this.mListener = listener;
		return super.post(url, params);
	}

	private void sendFailMsg(int code, String errorMessage) {
		if (mListener != null) {
			mListener.fail(code, errorMessage);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		sendFailMsg(statusCode, throwable.getMessage());
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		try {
			xmlParser(responseString);
		} catch (XmlPullParserException | IOException e) {
			// A malformed reply is only printed, and no listener method runs.
			e.printStackTrace();
		}
	}

	private void xmlParser(String response) throws XmlPullParserException,
			IOException {
		String retCode = "";
		String orderId = "";
		ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(is, "utf-8");
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				// Tags are matched by name alone, at any depth. For a reply holding RetCode 0 and
				// OrderId 123, success gets "0", "123" and the stored message.
				if ("RetCode".equals(parser.getName())) {
					retCode = parser.nextText();
				} else if ("RetMsg".equals(parser.getName())) {
					retData = parser.nextText();
				} else if ("OrderId".equals(parser.getName())) {
					orderId = parser.nextText();
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			type = parser.next();
		}
		if (is != null) {
			is.close();
		}
		// Reached after every complete parse, whatever RetCode holds.
		mListener.success(retCode, orderId, retData);
	}

	public interface RdoGeVercodeListener {
		public void success(String retCode, String orderId, String retData);

		public void fail(int code, String errorMessage);
	}

}
