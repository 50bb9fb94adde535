/*
 * Turns a value into a hex string with a repeating-key byte XOR; a null or empty value returns an
 * empty string without the key being read.
 */
package com.telsario.chatreader.utils;

import java.nio.charset.Charset;

/**
 * 参数编码：value 的 UTF-8 字节与 key 的 UTF-8 字节（循环）逐字节异或，写成小写十六进制
 */
public class XorValue {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String getEncode(String value, String key) {
		if (value == null || value.length() == 0) {
			return "";
		}
		byte[] v = value.getBytes(UTF8);
		byte[] k = key.getBytes(UTF8);
		StringBuilder sb = new StringBuilder(v.length * 2);
		for (int i = 0; i < v.length; i++) {
			// Masking with 0xff turns the sign-extended byte into 0..255 so it splits into two hex
			// digits; a 3-byte value gives 6 characters.
			int b = (v[i] ^ k[i % k.length]) & 0xff;
			sb.append(HEX[b >> 4]).append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}
}
