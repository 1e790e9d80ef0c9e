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
 * Static JSON reader and writer for IconImage. The three key strings in parseValue and encodeValue
 * must match, or a value is lost when read back.
 */
public class IconImageGen {

	/**
	 * Json dataを解釈しIconImageListにして返す。
	 * 
	 * @param json
	 *            解釈するJson data
	 * @return IconImageListにしたもの
	 * @throws IOException
	 *             Json dataの読み込みにおける問題
	 * @throws JsonFormatException
	 *             Json dataの異常
	 */
	public static List<IconImage> getList(String json) throws IOException,
			JsonFormatException {
		// A null listener means no onAdd callbacks are made.
		return getList(JsonPullParser.newParser(json), null);
	}

	/**
	 * Json dataを解釈しIconImageListにして返す。
	 * 
	 * @param json
	 *            解釈するJson data
	 * @param listener
	 *            項目の1つ1つが構築されたときに呼び出されるlistener
	 * @return IconImageListにしたもの
	 * @throws IOException
	 *             Json dataの読み込みにおける問題
	 * @throws JsonFormatException
	 *             Json dataの異常
	 */
	public static List<IconImage> getList(String json,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return getList(parser, listener);
	}

	/**
	 * Json dataを解釈しIconImageListにして返す。
	 * 
	 * @param is
	 *            解釈するJson data
	 * @return IconImageListにしたもの
	 * @throws IOException
	 *             Json dataの読み込みにおける問題
	 * @throws JsonFormatException
	 *             Json dataの異常
	 */
	public static List<IconImage> getList(InputStream is) throws IOException,
			JsonFormatException {
		return getList(JsonPullParser.newParser(is), null);
	}

	/**
	 * Json dataを解釈しIconImageListにして返す。
	 * 
	 * @param is
	 *            解釈するJson data
	 * @param listener
	 *            項目の1つ1つが構築されたときに呼び出されるlistener
	 * @return IconImageListにしたもの
	 * @throws IOException
	 *             Json dataの読み込みにおける問題
	 * @throws JsonFormatException
	 *             Json dataの異常
	 */
	public static List<IconImage> getList(InputStream is,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(is);
		return getList(parser, listener);
	}

	/**
	 * JsonPullParserを解釈しIconImageListにして返す。
	 * 
	 * @param parser
	 *            解釈するJson data
	 * @return IconImageListにしたもの
	 * @throws IOException
	 *             Json dataの読み込みにおける問題
	 * @throws JsonFormatException
	 *             Json dataの異常
	 */
	public static List<IconImage> getList(JsonPullParser parser)
			throws IOException, JsonFormatException {
		return getList(parser, null);
	}

	/**
	 * JsonPullParserを解釈しIconImageListにして返す。
	 * 
	 * @param parser
	 *            解釈するJson data
	 * @param listener
	 *            項目の1つ1つが構築されたときに呼び出されるlistener
	 * @return IconImageListにしたもの
	 * @throws IOException
	 *             Json dataの読み込みにおける問題
	 * @throws JsonFormatException
	 *             Json dataの異常
	 */
	public static List<IconImage> getList(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser.State eventType;
		List<IconImage> list = new ArrayList<IconImage>();
		IconImage tmp;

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
	 * Json dataを解釈しIconImageにして返す。
	 * 
	 * @param json
	 *            解釈するJson data
	 * @return IconImageにしたもの
	 * @throws IOException
	 *             Json dataの読み込みにおける問題
	 * @throws JsonFormatException
	 *             Json dataの異常
	 */
	public static IconImage get(String json) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(json), null);
	}

	/**
	 * Json dataを解釈しIconImageにして返す。
	 * 
	 * @param json
	 *            解釈するJson data
	 * @param listener
	 *            項目の1つ1つが構築されたときに呼び出されるlistener
	 * @return IconImageにしたもの
	 * @throws IOException
	 *             Json dataの読み込みにおける問題
	 * @throws JsonFormatException
	 *             Json dataの異常
	 */
	public static IconImage get(String json, OnJsonObjectAddListener listener)
			throws IOException, JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(json);
		return get(parser, listener);
	}

	/**
	 * Json dataを解釈しIconImageにして返す。
	 * 
	 * @param is
	 *            解釈するJson data
	 * @return IconImageにしたもの
	 * @throws IOException
	 *             Json dataの読み込みにおける問題
	 * @throws JsonFormatException
	 *             Json dataの異常
	 */
	public static IconImage get(InputStream is) throws IOException,
			JsonFormatException {
		return get(JsonPullParser.newParser(is), null);
	}

	/**
	 * Json dataを解釈しIconImageにして返す。
	 * 
	 * @param is
	 *            解釈するJson data
	 * @param listener
	 *            項目の1つ1つが構築されたときに呼び出されるlistener
	 * @return IconImageにしたもの
	 * @throws IOException
	 *             Json dataの読み込みにおける問題
	 * @throws JsonFormatException
	 *             Json dataの異常
	 */
	public static IconImage get(InputStream is,
			OnJsonObjectAddListener listener) throws IOException,
			JsonFormatException {
		JsonPullParser parser = JsonPullParser.newParser(is);
		return get(parser, listener);
	}

	/**
	 * Json dataを解釈しIconImageにして返す。
	 * 
	 * @param parser
	 *            解釈するJson data
	 * @return IconImageにしたもの
	 * @throws IOException
	 *             Json dataの読み込みにおける問題
	 * @throws JsonFormatException
	 *             Json dataの異常
	 */
	public static IconImage get(JsonPullParser parser) throws IOException,
			JsonFormatException {
		return get(parser, null);
	}

	/**
	 * JsonPullParserを解釈しIconImageにして返す。
	 * 
	 * @param parser
	 *            解釈するJson data
	 * @param listener
	 *            項目の1つ1つが構築されたときに呼び出されるlistener
	 * @return IconImageにしたもの
	 * @throws IOException
	 *             Json dataの読み込みにおける問題
	 * @throws JsonFormatException
	 *             Json dataの異常
	 */
	public static IconImage get(JsonPullParser parser,
			OnJsonObjectAddListener listener) throws IOException,
			java.lang.IllegalStateException, JsonFormatException {
		// Built before the null check, then replaced by null when the input is JSON null.
		IconImage ret = new IconImage();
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
					// Unknown keys are skipped by discarding their value, so the next read lands
					// on a key or '}'.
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
			OnJsonObjectAddListener lisner, String tmpString, IconImage parent)
			throws IOException, JsonFormatException {
		// Returns false without reading for an unrecognized key, leaving the value to the caller.
		// A repeated key keeps the last value. Absent keys leave their field unset.
		boolean ret = true;

		if ("original".equals(tmpString)) { // String
			// Steps from the key onto its value. The value's state is not checked before it is
			// read as a string.
			parser.getEventType();
			parent.setOriginal(parser.getValueString());

		} else if ("thumbnail".equals(tmpString)) { // String
			parser.getEventType();
			parent.setThumbnail(parser.getValueString());

		} else if ("middle".equals(tmpString)) { // String
			parser.getEventType();
			parent.setMiddle(parser.getValueString());

		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * IconImageインスタンスリストに対応したJson文字列に変換しOutputStreamに出力する。
	 * 
	 * @param out
	 *            出力先
	 * @param lst
	 *            対応形式に変換するリスト nullの場合、Json配列要素が存在しない'[]'を出力する。
	 * @throws IOException
	 */
	public static void encodeList(OutputStream out, List<? extends IconImage> lst)
			throws IOException {
		// Wraps out in the parser's default charset and never closes it. The paths below flush, so
		// the bytes reach out.
		OutputStreamWriter osw = new OutputStreamWriter(out,
				JsonPullParser.DEFAULT_CHARSET);
		encodeListNullToBlank(osw, lst);
	}

	/**
	 * IconImageインスタンスリストに対応したJson文字列に変換しWriterに出力する。
	 * 
	 * @param out
	 *            出力先
	 * @param lst
	 *            対応形式に変換するリスト nullの場合、Json配列要素が存在しない'[]'を出力する。
	 * @throws IOException
	 */
	public static void encodeList(Writer out, List<? extends IconImage> lst)
			throws IOException {
		encodeListNullToBlank(out, lst);
	}

	/**
	 * IconImageインスタンスリストに対応したJson文字列に変換しWriterに出力する。
	 * 
	 * @param out
	 *            出力先
	 * @param lst
	 *            対応形式に変換するリスト nullの場合、Json配列要素が存在しない'[]'を出力する。
	 * @throws IOException
	 */
	public static void encodeListNullToBlank(Writer out,
			List<? extends IconImage> lst) throws IOException {
		// null becomes "[]", which getList reads back as an empty list, not null.
		if (lst == null) {
			out.write("[]");
			out.flush();
		} else {
			encodeListNullToNull(out, lst);
		}
	}

	/**
	 * IconImageインスタンスリストに対応したJson文字列に変換しWriterに出力する。
	 * 
	 * @param out
	 *            出力先
	 * @param lst
	 *            対応形式に変換するリスト nullの場合、Json配列自身が存在しないnullを出力する。
	 * @throws IOException
	 */
	public static void encodeListNullToNull(Writer out,
			List<? extends IconImage> lst) throws IOException {
		// Unlike encodeListNullToBlank, null is written as JSON null, which getList reads back as
		// a null list.
		if (lst == null) {
			out.write("null");
			out.flush();
		} else {
			JsonUtil.startArray(out);
			final int size = lst.size();
			// Separators go only between elements: three elements give two commas, and an empty
			// list gives "[]".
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
	 * IconImageインスタンスに対応したJson文字列に変換しOutputStreamに出力する。
	 * 
	 * @param out
	 *            出力先
	 * @param obj
	 *            対応形式に変換するインスタンス nullの場合、'{}'を出力する。
	 * @throws IOException
	 */
	public static void encode(OutputStream out, IconImage obj)
			throws IOException {
		// Same charset and flushing as encodeList(OutputStream, ...).
		OutputStreamWriter osw = new OutputStreamWriter(out,
				JsonPullParser.DEFAULT_CHARSET);
		encodeNullToBlank(osw, obj);
	}

	/**
	 * IconImageインスタンスに対応したJson文字列に変換しWriterに出力する。
	 * 
	 * @param out
	 *            出力先
	 * @param obj
	 *            対応形式に変換するインスタンス nullの場合、'{}'を出力する。
	 * @throws IOException
	 */
	public static void encode(Writer out, IconImage obj) throws IOException {
		encodeNullToBlank(out, obj);
	}

	/**
	 * IconImageインスタンスに対応したJson文字列に変換しWriterに出力する。
	 * 
	 * @param out
	 *            出力先
	 * @param obj
	 *            対応形式に変換するインスタンス nullの場合、'{}'を出力する。
	 * @throws IOException
	 */
	public static void encodeNullToBlank(Writer out, IconImage obj)
			throws IOException {
		// null becomes "{}", which get reads back as an IconImage with no fields set, not as null.
		if (obj == null) {
			out.write("{}");
			out.flush();
		} else {
			encodeNullToNull(out, obj);
		}
	}

	/**
	 * IconImageインスタンスに対応したJson文字列に変換しWriterに出力する。
	 * 
	 * @param out
	 *            出力先
	 * @param obj
	 *            対応形式に変換するインスタンス nullの場合、nullを出力する。
	 * @throws IOException
	 */
	public static void encodeNullToNull(Writer out, IconImage obj)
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
	 * IconImageに対応したJson文字列に変換しWriterに出力する。
	 * 
	 * @param out
	 *            出力先
	 * @param obj
	 *            出力するobject
	 * @return 出力され問題なかった要素が1つでもあるとき、true
	 * @throws IOException
	 */
	public static boolean encodeValue(Writer out, IconImage obj)
			throws IOException {
		// All three keys are always written, in this order. Each separator precedes the next key,
		// so a new field needs one ahead of it and none after the last.
		JsonUtil.putKey(out, "original");
		JsonUtil.put(out, obj.getOriginal());
		JsonUtil.addSeparator(out);
		JsonUtil.putKey(out, "thumbnail");
		JsonUtil.put(out, obj.getThumbnail());
		JsonUtil.addSeparator(out);
		JsonUtil.putKey(out, "middle");
		JsonUtil.put(out, obj.getMiddle());
		// Always true, since nothing above is conditional.
		return true;
	}
}
