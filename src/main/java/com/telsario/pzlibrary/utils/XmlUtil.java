/*
 * Keeps a flat map of string keys and values in one file under the SD card root: createXML writes
 * each entry as a child element of map, and readXML later collects only the requested keys. Both
 * give up quietly when no card is mounted, and both catch and print every error, so callers get a
 * partial or empty map rather than an exception.
 */
package com.telsario.pzlibrary.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * SD 卡上的简单键值 XML 文件：&lt;map&gt;&lt;key&gt;value&lt;/key&gt;...&lt;/map&gt;
 */
public class XmlUtil {

	private static File file(String dir, String fileName) {
		// The card root and dir are joined as plain strings with no separator added, so dir needs
		// its own leading one.
		return new File(BitmapUtil.getSDCardPath() + dir, fileName);
	}

	/**
	 * 读取 keys 对应的值；没有 SD 卡或文件时返回空 Map
	 */
	public static Map<String, String> readXML(String dir, String fileName, String[] keys) {
		Map<String, String> values = new HashMap<String, String>();
		if (StringUtil.isBlank(BitmapUtil.getSDCardPath())) {
			return values;
		}
		File f = file(dir, fileName);
		if (!f.exists()) {
			return values;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					String name = parser.getName();
					// Any element whose name is one of keys is read, at any depth; if a key
					// appears twice, the last one in the file wins.
					for (String key : keys) {
						if (key.equals(name)) {
							// nextText leaves the parser on the END_TAG, so the next() below moves
							// past it.
							values.put(key, parser.nextText());
							break;
						}
					}
				}
				type = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return values;
	}

	/**
	 * 把 map 写成 XML 文件；没有 SD 卡时不写
	 */
	public static void createXML(String dir, String fileName, Map<String, String> map) {
		if (StringUtil.isBlank(BitmapUtil.getSDCardPath())) {
			return;
		}
		File f = file(dir, fileName);
		// Creates the folders first; the file is then truncated, and entries are written in the
		// map's iteration order.
		f.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f, false);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "map");
			for (Map.Entry<String, String> e : map.entrySet()) {
				serializer.startTag(null, e.getKey());
				// Null values are written as empty text, so they read back as empty strings.
				serializer.text(e.getValue() == null ? "" : e.getValue());
				serializer.endTag(null, e.getKey());
			}
			serializer.endTag(null, "map");
			serializer.endDocument();
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
