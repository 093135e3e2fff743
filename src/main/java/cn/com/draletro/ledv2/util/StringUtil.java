package cn.com.draletro.ledv2.util;

import java.nio.charset.StandardCharsets;

public class StringUtil {

	/**
	 * Bytes as upper-case hex pairs separated by spaces, e.g. "34 56 01 03 8E".
	 */
	public static String Bytes2HexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", bytes[i] & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * The UTF-8 bytes of a text as hex digits with no separator, e.g. "ab" gives "6162"; usable in
	 * a file name whatever the text holds.
	 */
	public static String encodeToHexString(String text) {
		return Bytes2HexString(text.getBytes(StandardCharsets.UTF_8)).replace(" ", "");
	}
}
