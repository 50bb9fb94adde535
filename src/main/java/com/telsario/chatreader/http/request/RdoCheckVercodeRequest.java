/*
 * Checks an RDO verification code by posting to a caller-given URL and reading an XML reply as
 * plain text. post stores the listener, and onSuccess hands the body to xmlParser. xmlParser walks
 * the tags with a pull parser, then calls success with what it found. Transport failures go to
 * fail with the exception message.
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
 * RDO验证码校验
 */
public class RdoCheckVercodeRequest extends PZAsynnClientText {

	private static RdoCheckVercodeRequest request;
	private RdoCheckVercodeListener mListener;

	public static RdoCheckVercodeRequest getInstance() {
		if (request == null) {
			request = new RdoCheckVercodeRequest();
		}
		return request;
	}

	public RequestHandle post(String url, RequestParams params,
			RdoCheckVercodeListener listener) {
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
		// Reports the HTTP status with the throwable's message; the response body is not used.
		sendFailMsg(statusCode, throwable.getMessage());
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		try {
			xmlParser(responseString);
		} catch (XmlPullParserException | IOException e) {
			// Parse errors are only printed, so in that case the listener hears neither success
			// nor fail.
			e.printStackTrace();
		}
	}

	private void xmlParser(String response) throws XmlPullParserException,
			IOException {
		// Both start as empty strings, so a reply lacking RetCode or RetMsg still reaches success
		// with "" for the missing value.
		String retCode = "";
		String retData = "";
		// The text is turned back into bytes so the pull parser can read it as a stream.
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
				// nextText returns the element's text and leaves the parser on its end tag, and
				// the next() below moves past it. If a tag appears twice, the last value wins.
				if ("RetCode".equals(parser.getName())) {
					retCode = parser.nextText();
				} else if ("RetMsg".equals(parser.getName())) {
					retData = parser.nextText();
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
		// Called whatever RetCode holds; the listener decides what the code means.
		mListener.success(retCode, retData);
	}

	public interface RdoCheckVercodeListener {
		public void success(String retCode, String retData);

		public void fail(int code, String errorMessage);
	}

}
