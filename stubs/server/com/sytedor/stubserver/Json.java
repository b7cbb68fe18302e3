// Part of the replacement server under stubs/: its own small JSON reader and writer.
package com.sytedor.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The replacement server's own small JSON reader and writer, so that it needs nothing beyond the JDK. Objects are
 * LinkedHashMaps, arrays ArrayLists, numbers Long or Double.
 */
final class Json {
	private final String mText;
	private int mPos;

	private Json(String text) {
		mText = text;
	}

	/** Throws a RuntimeException when the text is not JSON. */
	static Object parse(String text) {
		Json json = new Json(text);
		Object value = json.value();
		json.skip();
		if (json.mPos != text.length())
			throw new IllegalArgumentException("Text after JSON at " + json.mPos);
		return value;
	}

	static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(value, sb);
		return sb.toString();
	}

	private void skip() {
		while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos)))
			mPos++;
	}

	private char next() {
		skip();
		return mText.charAt(mPos++);
	}

	private Object value() {
		char c = next();
		if (c == '{') {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			skip();
			if (mText.charAt(mPos) == '}') {
				mPos++;
				return map;
			}
			do {
				if (next() != '"')
					throw new IllegalArgumentException("Key expected at " + mPos);
				String key = string();
				if (next() != ':')
					throw new IllegalArgumentException("':' expected at " + mPos);
				map.put(key, value());
			} while ((c = next()) == ',');
			if (c != '}')
				throw new IllegalArgumentException("'}' expected at " + mPos);
			return map;
		}
		if (c == '[') {
			List<Object> list = new ArrayList<Object>();
			skip();
			if (mText.charAt(mPos) == ']') {
				mPos++;
				return list;
			}
			do {
				list.add(value());
			} while ((c = next()) == ',');
			if (c != ']')
				throw new IllegalArgumentException("']' expected at " + mPos);
			return list;
		}
		if (c == '"')
			return string();
		int start = mPos - 1;
		while (mPos < mText.length() && "{}[],:\" \t\r\n".indexOf(mText.charAt(mPos)) < 0)
			mPos++;
		String word = mText.substring(start, mPos);
		if (word.equals("true") || word.equals("false"))
			return Boolean.valueOf(word);
		if (word.equals("null"))
			return null;
		try {
			return Long.valueOf(word);
		} catch (NumberFormatException e) {
			return Double.valueOf(word);
		}
	}

	private String string() {
		StringBuilder sb = new StringBuilder();
		for (char c; (c = mText.charAt(mPos++)) != '"';) {
			if (c == '\\') {
				c = mText.charAt(mPos++);
				switch (c) {
				case 'b': c = '\b'; break;
				case 'f': c = '\f'; break;
				case 'n': c = '\n'; break;
				case 'r': c = '\r'; break;
				case 't': c = '\t'; break;
				case 'u':
					c = (char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16);
					mPos += 4;
					break;
				default: break;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	private static void write(Object value, StringBuilder sb) {
		if (value instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				if (sb.charAt(sb.length() - 1) != '{')
					sb.append(',');
				quote(String.valueOf(e.getKey()), sb);
				sb.append(':');
				write(e.getValue(), sb);
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			for (Object o : (List<?>) value) {
				if (sb.charAt(sb.length() - 1) != '[')
					sb.append(',');
				write(o, sb);
			}
			sb.append(']');
		} else if (value instanceof String) {
			quote((String) value, sb);
		} else {
			sb.append(value);
		}
	}

	private static void quote(String s, StringBuilder sb) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < 0x20)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		sb.append('"');
	}
}
