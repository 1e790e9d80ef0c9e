package jp.privilin.valueset;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.JsonPullParser.State;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

/**
 * Static JSON reader and writer for IconCategory. The "code" key in parseValue and encodeValue
 * must match, or the value is dropped when read back.
 */
public class IconCategoryGen {

	/**
	 * Json dataを解釈しIconCategoryListにして返す。
	 * 
	 * @param json
	 *            解釈するJson data
	 * @return IconCategoryListにしたもの
	 * @throws IOException
	 *             Json dataの読み込みにおける問題
	 * @throws JsonFormatException
	 *             Json dataの異常
	 */
	public static List<IconCategory> getList(String json) throws IOException,
			JsonFormatException {
		// A null listener means no onAdd callbacks are made.
		return getList(JsonPullParser.newParser(json), null);
	}

	/**
	 * Json dataを解釈しIconCategoryListにして返す。
	 * 
	 * @param json
	 *            解釈するJson data
	 * @param listener
	 *            項目の1つ1つが構築されたときに呼び出されるlistener
	 * @return IconCategoryListにしたもの
	 * @throws IOException
	 *             Json dataの読み込みにおける問題
	 * @throws JsonFormatException
	 *             Json dataの異常
	 */
	public static List<IconCategory> getList(String json,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	/**
	 * Json dataを解釈しIconCategoryListにして返す。
	 * 
	 * @param is
	 *            解釈するJson data
	 * @return IconCategoryListにしたもの
	 * @throws IOException
	 *             Json dataの読み込みにおける問題
	 * @throws JsonFormatException
	 *             Json dataの異常
	 */
	public static List<IconCategory> getList(InputStream is) throws IOException,
			JsonFormatException {
		return getList(JsonPullParser.newParser(is), null);
	}

	/**
	 * Json dataを解釈しIconCategoryListにして返す。
	 * 
	 * @param is
	 *            解釈するJson data
	 * @param listener
	 *            項目の1つ1つが構築されたときに呼び出されるlistener
	 * @return IconCategoryListにしたもの
	 * @throws IOException
	 *             Json dataの読み込みにおける問題
	 * @throws JsonFormatException
	 *             Json dataの異常
	 */
	public static List<IconCategory> getList(InputStream is,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(is);
		return getList(parser, listener);
	}

	/**
	 * JsonPullParserを解釈しIconCategoryListにして返す。
	 * 
	 * @param parser
	 *            解釈するJson data
	 * @return IconCategoryListにしたもの
	 * @throws IOException
	 *             Json dataの読み込みにおける問題
	 * @throws JsonFormatException
	 *             Json dataの異常
	 */
	public static List<IconCategory> getList(JsonPullParser parser)
			throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * JsonPullParserを解釈しIconCategoryListにして返す。
	 * 
	 * @param parser
	 *            解釈するJson data
	 * @param listener
	 *            項目の1つ1つが構築されたときに呼び出されるlistener
	 * @return IconCategoryListにしたもの
	 * @throws IOException
	 *             Json dataの読み込みにおける問題
	 * @throws JsonFormatException
	 *             Json dataの異常
	 */
	public static List<IconCategory> getList(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser.State eventType;
		List<IconCategory> list = new ArrayList<IconCategory>();
		IconCategory tmp;

		eventType = parser.getEventType();
		// A top-level JSON null returns a null list, not an empty one. The listener still receives
		// onAdd(null) once.
		if (eventType == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			list = null;
		} else {

			// Only '[' may start the list. '{' gets a separate message pointing to get(), which
			// reads one object.
			if (eventType == State.START_ARRAY) { // ([)
				// 読み続ける
			} else if (eventType == State.START_HASH) { // ({)
				throw new JsonFormatException(
						"not started '['!, Do you want the json hash?");
			} else {
				throw new JsonFormatException("not started '['!");
			}

			// lookAhead does not consume, so get() still sees each element's opening event. "[]"
			// yields an empty list, and a null element a null entry.
			while (parser.lookAhead() != State.END_ARRAY) {

				// get() fires the listener for each element before it is stored here.
				tmp = get(parser, listener);
				list.add(tmp);
			}

			// Consumes the closing ']' so the parser ends past the array. The state is not
			// checked.
			eventType = parser.getEventType(); // (])(doesn't check)
		}

		return list;
	}

	/**
	 * Json dataを解釈しIconCategoryにして返す。
	 * 
	 * @param json
	 *            解釈するJson data
	 * @return IconCategoryにしたもの
	 * @throws IOException
	 *             Json dataの読み込みにおける問題
	 * @throws JsonFormatException
	 *             Json dataの異常
	 */
	public static IconCategory get(String json) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}

	/**
	 * Json dataを解釈しIconCategoryにして返す。
	 * 
	 * @param json
	 *            解釈するJson data
	 * @param listener
	 *            項目の1つ1つが構築されたときに呼び出されるlistener
	 * @return IconCategoryにしたもの
	 * @throws IOException
	 *             Json dataの読み込みにおける問題
	 * @throws JsonFormatException
	 *             Json dataの異常
	 */
	public static IconCategory get(String json, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	/**
	 * Json dataを解釈しIconCategoryにして返す。
	 * 
	 * @param is
	 *            解釈するJson data
	 * @return IconCategoryにしたもの
	 * @throws IOException
	 *             Json dataの読み込みにおける問題
	 * @throws JsonFormatException
	 *             Json dataの異常
	 */
	public static IconCategory get(InputStream is) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(is), null);
	}

	/**
	 * Json dataを解釈しIconCategoryにして返す。
	 * 
	 * @param is
	 *            解釈するJson data
	 * @param listener
	 *            項目の1つ1つが構築されたときに呼び出されるlistener
	 * @return IconCategoryにしたもの
	 * @throws IOException
	 *             Json dataの読み込みにおける問題
	 * @throws JsonFormatException
	 *             Json dataの異常
	 */
	public static IconCategory get(InputStream is,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(is);
		return get(parser, listener);
	}

	/**
	 * Json dataを解釈しIconCategoryにして返す。
	 * 
	 * @param parser
	 *            解釈するJson data
	 * @return IconCategoryにしたもの
	 * @throws IOException
	 *             Json dataの読み込みにおける問題
	 * @throws JsonFormatException
	 *             Json dataの異常
	 */
	public static IconCategory get(JsonPullParser parser) throws IOException,
			JsonFormatException {
		return get(parser, null);
	}

	/**
	 * JsonPullParserを解釈しIconCategoryにして返す。
	 * 
	 * @param parser
	 *            解釈するJson data
	 * @param listener
	 *            項目の1つ1つが構築されたときに呼び出されるlistener
	 * @return IconCategoryにしたもの
	 * @throws IOException
	 *             Json dataの読み込みにおける問題
	 * @throws JsonFormatException
	 *             Json dataの異常
	 */
	public static IconCategory get(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			java.lang.IllegalStateException, JsonFormatException {
		// Built before the null check, then replaced by null when the input is JSON null.
		IconCategory ret = new IconCategory();
		JsonPullParser.State eventType;
		String tmpString;

		eventType = parser.getEventType();
		if (eventType == State.VALUE_NULL) {
			if (listener != null) {
				listener.onAdd(null);
			}
			ret = null;
		} else {

			if (eventType == State.START_ARRAY) { // ([)
				throw new JsonFormatException(
						"not started '{'! Do you want the json array?");
			} else if (eventType == State.START_HASH) { // ({)
				// 読み続ける
			} else {
				throw new JsonFormatException("not started '{'!");
			}

			// Ends only at '}'. A non-key where a key is expected throws, so parseValue must
			// consume every value it accepts.
			while (true) {
				eventType = parser.getEventType(); // KEY(string of key) or
													// END_HASH(})
				if (State.END_HASH == eventType) {
					break;
				} else if (State.KEY == eventType) {
					tmpString = parser.getValueString();
					// Keys other than "code" are skipped by discarding their value, so the next
					// read lands on a key or '}'.
					if (!parseValue(parser, listener, tmpString, ret)) {
						parser.discardValue();
						continue;
					}
				} else {
					throw new JsonFormatException(
							"expect KEY. we got unexpected value. "
									+ eventType);
				}
			}

			// Fires once per object, after all its members are read.
			if (listener != null) {
				listener.onAdd(ret);
			}
		}

		return ret;
	}

	/**
	 * 各値ごとに構文を解析して返す。decode内部のみでの使用
	 * 
	 * @param parser
	 *            変換するJSONパーサ
	 * @param lisner
	 *            項目１つ構築が完了したときに呼び出される
	 * @param tmpString
	 *            keyの文字列
	 * @param parent
	 *            解釈し終わった各値を格納するインスタンス
	 * @return keyが見つかったときtrue
	 * @throws IOException
	 * @throws JsonFormatException
	 */
	public static boolean parseValue(JsonPullParser parser,
			OnJsonObjectAddListener lisner, String tmpString,
			IconCategory parent) throws IOException, JsonFormatException {
		// Returns false without reading for any other key, leaving the value to the caller. A
		// repeated "code" keeps the last value.
		boolean ret = true;

		if ("code".equals(tmpString)) { // String
			// Steps from the key onto its value. The value's state is not checked before it is
			// read as a string.
			parser.getEventType();
			parent.setCode(parser.getValueString());

		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * IconCategoryインスタンスリストに対応したJson文字列に変換しOutputStreamに出力する。
	 * 
	 * @param out
	 *            出力先
	 * @param lst
	 *            対応形式に変換するリスト nullの場合、Json配列要素が存在しない'[]'を出力する。
	 * @throws IOException
	 */
	public static void encodeList(OutputStream out,
			List<? extends IconCategory> lst) throws IOException {
		// Wraps out in the parser's default charset and never closes it. The paths below flush, so
		// the bytes reach out.
		OutputStreamWriter osw = new OutputStreamWriter(out,
				JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(osw, lst);
	}

	/**
	 * IconCategoryインスタンスリストに対応したJson文字列に変換しWriterに出力する。
	 * 
	 * @param out
	 *            出力先
	 * @param lst
	 *            対応形式に変換するリスト nullの場合、Json配列要素が存在しない'[]'を出力する。
	 * @throws IOException
	 */
	public static void encodeList(Writer out,
			List<? extends IconCategory> lst) throws IOException {
		encodeListNullToBlank(out, lst);
	}

	/**
	 * IconCategoryインスタンスリストに対応したJson文字列に変換しWriterに出力する。
	 * 
	 * @param out
	 *            出力先
	 * @param lst
	 *            対応形式に変換するリスト nullの場合、Json配列要素が存在しない'[]'を出力する。
	 * @throws IOException
	 */
	public static void encodeListNullToBlank(Writer out,
			List<? extends IconCategory> lst) throws IOException {
		// null becomes "[]", which getList reads back as an empty list, not null.
		if (lst == null) {
			out.write("[]");
			out.flush();
		} else {
			encodeListNullToNull(out, lst);
		}
	}

	/**
	 * IconCategoryインスタンスリストに対応したJson文字列に変換しWriterに出力する。
	 * 
	 * @param out
	 *            出力先
	 * @param lst
	 *            対応形式に変換するリスト nullの場合、Json配列自身が存在しないnullを出力する。
	 * @throws IOException
	 */
	public static void encodeListNullToNull(Writer out,
			List<? extends IconCategory> lst) throws IOException {
		// Unlike encodeListNullToBlank, null is written as JSON null, which getList reads back as
		// a null list.
		if (lst == null) {
			out.write("null");
			out.flush();
		} else {
			JsonUtil.startArray(out);
			final int size = lst.size();
			// Separators go only between elements, so two elements give one comma.
			for (int index = 0; index < size; index++) {
				// A null element is written as null and read back as a null entry.
				encodeNullToNull(out, lst.get(index));
				if (index + 1 < size) {
					JsonUtil.addSeparator(out);
				}
			}
			JsonUtil.endArray(out);
			out.flush();
		}
	}

	/**
	 * IconCategoryインスタンスに対応したJson文字列に変換しOutputStreamに出力する。
	 * 
	 * @param out
	 *            出力先
	 * @param obj
	 *            対応形式に変換するインスタンス nullの場合、'{}'を出力する。
	 * @throws IOException
	 */
	public static void encode(OutputStream out, IconCategory obj)
			throws IOException {
		// Same charset and flushing as encodeList(OutputStream, ...).
		OutputStreamWriter osw = new OutputStreamWriter(out,
				JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(osw, obj);
	}

	/**
	 * IconCategoryインスタンスに対応したJson文字列に変換しWriterに出力する。
	 * 
	 * @param out
	 *            出力先
	 * @param obj
	 *            対応形式に変換するインスタンス nullの場合、'{}'を出力する。
	 * @throws IOException
	 */
	public static void encode(Writer out, IconCategory obj) throws IOException {
		encodeNullToBlank(out, obj);
	}

	/**
	 * IconCategoryインスタンスに対応したJson文字列に変換しWriterに出力する。
	 * 
	 * @param out
	 *            出力先
	 * @param obj
	 *            対応形式に変換するインスタンス nullの場合、'{}'を出力する。
	 * @throws IOException
	 */
	public static void encodeNullToBlank(Writer out, IconCategory obj)
			throws IOException {
		// null becomes "{}", which get reads back as an IconCategory with no code set, not as
		// null.
		if (obj == null) {
			out.write("{}");
			out.flush();
		} else {
			encodeNullToNull(out, obj);
		}
	}

	/**
	 * IconCategoryインスタンスに対応したJson文字列に変換しWriterに出力する。
	 * 
	 * @param out
	 *            出力先
	 * @param obj
	 *            対応形式に変換するインスタンス nullの場合、nullを出力する。
	 * @throws IOException
	 */
	public static void encodeNullToNull(Writer out, IconCategory obj)
			throws IOException {
		// No flush in this branch. In a list, the array's final flush covers it.
		if (obj == null) {
			out.write("null");
		} else {
			JsonUtil.startHash(out);
			encodeValue(out, obj);
			JsonUtil.endHash(out);
			out.flush();
		}
	}

	/**
	 * IconCategoryに対応したJson文字列に変換しWriterに出力する。
	 * 
	 * @param out
	 *            出力先
	 * @param obj
	 *            出力するobject
	 * @return 出力され問題なかった要素が1つでもあるとき、true
	 * @throws IOException
	 */
	public static boolean encodeValue(Writer out, IconCategory obj)
			throws IOException {
		// The only field, so no separator follows. Adding a field needs a separator between the
		// two keys.
		JsonUtil.putKey(out, "code");
		JsonUtil.put(out, obj.getCode());
		// Always true, since nothing here is conditional.
		return true;
	}
}
