/*
 * Converts IconStyleSet objects to and from JSON with the vvakame JsonPullParser, where each
 * object carries only the "official_icons" key. The String and InputStream overloads only build a
 * parser and hand it to getList or get. get walks the keys of one hash and passes each to
 * parseValue, which delegates the icon array to OfficialIconGen.getList on the same parser.
 * Writing mirrors this: encode and encodeList choose a null policy, encodeNullToNull wraps
 * encodeValue in braces, and encodeValue delegates the icon list to OfficialIconGen. Every parse
 * method reads from one shared parser, so each must leave it just past the value it consumed.
 */
package jp.privilin.valueset;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods; instances carry no state.
 */
public class IconStyleSetGen {

	public IconStyleSetGen() {
		// None to do here.
	}

	/**
	 * @param json
	 *            json styled String
	 * @return List of IconStyleSet the entities you want ( if parse success )
	 */
public static java.util.List<jp.privilin.valueset.IconStyleSet> getList(String json) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
	// The parser starts at the first token of the string, so the JSON must begin with '[' or be
	// the literal null, or getList throws JsonFormatException.
	net.vvakame.util.jsonpullparser.JsonPullParser jpp = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json);
	return getList(jpp, null);
}

/**
 * The listener receives every IconStyleSet parsed and is also handed down through parseValue to
 * the OfficialIcon parsing, so it sees each nested OfficialIcon too.
 */
public static java.util.List<jp.privilin.valueset.IconStyleSet> getList(String json, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
	net.vvakame.util.jsonpullparser.JsonPullParser jpp = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json);
	return getList(jpp, listener);
}

public static java.util.List<jp.privilin.valueset.IconStyleSet> getList(java.io.InputStream json) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
	net.vvakame.util.jsonpullparser.JsonPullParser jpp = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json);
	return getList(jpp, null);
}

public static java.util.List<jp.privilin.valueset.IconStyleSet> getList(java.io.InputStream json, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
	net.vvakame.util.jsonpullparser.JsonPullParser jpp = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json);
	return getList(jpp, listener);
}

public static java.util.List<jp.privilin.valueset.IconStyleSet> getList(net.vvakame.util.jsonpullparser.JsonPullParser jpp) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
	return getList(jpp, null);
}

/**
 * Reads one JSON array of IconStyleSet hashes, starting at the parser's next token. A JSON null
 * yields null rather than an empty list, after onAdd(null), so callers must check for it; '[]'
 * yields an empty list. Any other start throws JsonFormatException, with a hint when a '{' was
 * found.
 */
public static java.util.List<jp.privilin.valueset.IconStyleSet> getList(net.vvakame.util.jsonpullparser.JsonPullParser jpp, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {

	// Allocated up front so the array branch can fill it; the null branch replaces it with null.
	List<IconStyleSet> dest = new ArrayList<IconStyleSet>();

	// getEventType consumes the next token, so this reads the array's opening token itself.
	net.vvakame.util.jsonpullparser.JsonPullParser.State event = jpp.getEventType();

	if (event == net.vvakame.util.jsonpullparser.JsonPullParser.State.VALUE_NULL) {
		if (listener != null) {
			listener.onAdd(null);
		}
		dest = null;
	} else if (event != net.vvakame.util.jsonpullparser.JsonPullParser.State.START_ARRAY) {
		if (event == net.vvakame.util.jsonpullparser.JsonPullParser.State.START_HASH) {
			throw new net.vvakame.util.jsonpullparser.JsonFormatException("not started '['!, Do you want the json hash?");
		}
		throw new net.vvakame.util.jsonpullparser.JsonFormatException("not started '['!");
	} else {
		// lookAhead peeks without consuming, so each element's '{' is still there for get to read.
		// For example, '[{},{}]' runs the loop twice and stops with ']' pending; a null element
		// adds null to the list.
		while (jpp.lookAhead() != net.vvakame.util.jsonpullparser.JsonPullParser.State.END_ARRAY) {
			IconStyleSet tmp = get(jpp, listener);
			dest.add(tmp);
		}
		// Consumes the pending ']' so the parser ends just past the array; without it an enclosing
		// hash parser would read ']' where it expects a KEY or '}' and throw.
		event = jpp.getEventType();
	}

	return dest;
}

/**
 * @param json
 *            json styled String
 * @return IconStyleSet the entity you want ( if parse success )
 */
public static jp.privilin.valueset.IconStyleSet get(String json) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
	net.vvakame.util.jsonpullparser.JsonPullParser jpp = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json);
	return get(jpp, null);
}

public static jp.privilin.valueset.IconStyleSet get(String json, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
	net.vvakame.util.jsonpullparser.JsonPullParser jpp = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json);
	return get(jpp, listener);
}

public static jp.privilin.valueset.IconStyleSet get(java.io.InputStream json) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
	net.vvakame.util.jsonpullparser.JsonPullParser jpp = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json);
	return get(jpp, null);
}

public static jp.privilin.valueset.IconStyleSet get(java.io.InputStream json, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
	net.vvakame.util.jsonpullparser.JsonPullParser jpp = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json);
	return get(jpp, listener);
}

public static jp.privilin.valueset.IconStyleSet get(net.vvakame.util.jsonpullparser.JsonPullParser jpp) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
	return get(jpp, null);
}

/**
 * Reads one hash into a fresh IconStyleSet, key by key, until END_HASH. JSON null gives null after
 * onAdd(null); '[' or any other token throws JsonFormatException. The listener gets the finished
 * object only after its closing '}', so nested icons are reported before the set that holds them.
 */
public static jp.privilin.valueset.IconStyleSet get(net.vvakame.util.jsonpullparser.JsonPullParser jpp, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, java.lang.IllegalStateException, net.vvakame.util.jsonpullparser.JsonFormatException {

	IconStyleSet dest = new IconStyleSet();

	net.vvakame.util.jsonpullparser.JsonPullParser.State event = jpp.getEventType();
	// Only a holder for the current key; each KEY token overwrites it.
	String prop = "";

	if (event != net.vvakame.util.jsonpullparser.JsonPullParser.State.VALUE_NULL) {
		if (event != net.vvakame.util.jsonpullparser.JsonPullParser.State.START_HASH) {
			if (event == net.vvakame.util.jsonpullparser.JsonPullParser.State.START_ARRAY) {
				throw new net.vvakame.util.jsonpullparser.JsonFormatException("not started '{'! Do you want the json array?");
			}
			throw new net.vvakame.util.jsonpullparser.JsonFormatException("not started '{'!");
		} else {
			while (true) {
				// Each pass consumes one token: either the closing '}' or a KEY whose value
				// parseValue or discardValue then consumes, which keeps the loop in step with the
				// input.
				event = jpp.getEventType();
				if (event == net.vvakame.util.jsonpullparser.JsonPullParser.State.END_HASH)
					break;

				if (event == net.vvakame.util.jsonpullparser.JsonPullParser.State.KEY) {
					prop = jpp.getValueString();
					// parseValue returns false for keys it does not know, and discardValue then
					// skips that key's whole value. So an input like "foo":{"a":[1]} is ignored
					// instead of derailing the loop.
					boolean isSucceeded = parseValue(jpp, listener, prop, dest);
					if (!isSucceeded) {
						jpp.discardValue();
					}
				} else {
					throw new net.vvakame.util.jsonpullparser.JsonFormatException("expect KEY. we got unexpected value. " + event);
				}
			}
			if (listener != null) {
				listener.onAdd(dest);
			}
		}
	} else {
		// null value
		if (listener != null) {
			listener.onAdd(null);
		}
		// Drops the object built above so a JSON null maps to a Java null.
		dest = null;
	}

	return dest;
}


/**
 * Handles the value after one key. For "official_icons" it parses the array on the same parser and
 * stores the result, which is null when the JSON value is null. Any other key returns false
 * without consuming anything, leaving the value for the caller to discard.
 */
public static boolean parseValue(net.vvakame.util.jsonpullparser.JsonPullParser jpp, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener, String prop, IconStyleSet dest) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {

	if ("official_icons".equals(prop)) {
		List<OfficialIcon> tmp = OfficialIconGen.getList(jpp, listener);
		dest.setOfficialIcons(tmp);
	} else {
		return false;
	}

	return true;
}


/**
 * Wraps the stream using the parser's DEFAULT_CHARSET. The writer is never closed; the flush
 * inside the encoders pushes the text through to the stream.
 */
public static void encodeList(java.io.OutputStream out, java.util.List<? extends IconStyleSet> obj) throws java.io.IOException {
	OutputStreamWriter writer = new OutputStreamWriter(out, net.vvakame.util.jsonpullparser.JsonPullParser.DEFAULT_CHARSET);

	encodeListNullToBlank(writer, obj);
}

public static void encodeList(java.io.Writer out, java.util.List<? extends IconStyleSet> obj) throws java.io.IOException {
	// if Object's variable(List Object) can not write a direct value, return new blank List.
	encodeListNullToBlank(out, obj);
}

/**
 * Top-level list policy: a null list is written as '[]' so the output still parses as an array.
 */
public static void encodeListNullToBlank(Writer out, List<? extends IconStyleSet> obj) throws IOException {
	if (obj == null) {
		out.write("[]");
		out.flush();
	} else {
		encodeListNullToNull(out, obj);
	}
}

/**
 * Writes '[' then each element via encodeNullToNull, a separator only between elements, then ']'.
 * Three elements give [a,b,c], an empty list gives [], and a null element is written as null. A
 * null list becomes the literal null, which getList reads back as null.
 */
public static void encodeListNullToNull(Writer out, List<? extends IconStyleSet> obj) throws IOException {
	if (obj == null) {
		out.write("null");
		out.flush();
	} else {
		net.vvakame.util.jsonpullparser.util.JsonUtil.startArray(out);
		for (int i = 0, max = obj.size(); i < max; i++) {
			IconStyleSet it = obj.get(i);
			encodeNullToNull(out, it);
			if (i + 1 < max) {
				net.vvakame.util.jsonpullparser.util.JsonUtil.addSeparator(out);
			}
		}

		net.vvakame.util.jsonpullparser.util.JsonUtil.endArray(out);
		out.flush();
	}
}

public static void encode(java.io.OutputStream out, IconStyleSet obj) throws java.io.IOException {
	OutputStreamWriter writer = new OutputStreamWriter(out, net.vvakame.util.jsonpullparser.JsonPullParser.DEFAULT_CHARSET);

	encodeNullToBlank(writer, obj);
}

public static void encode(java.io.Writer out, IconStyleSet obj) throws java.io.IOException {
	encodeNullToBlank(out, obj);
}

/**
 * Top-level object policy: a null object is written as '{}', which get reads back as an
 * IconStyleSet with no icons set, not as null.
 */
public static void encodeNullToBlank(Writer out, IconStyleSet obj) throws IOException {
	if (obj == null) {
		out.write("{}");
		out.flush();
	} else {
		encodeNullToNull(out, obj);
	}
}

/**
 * The null branch does not flush; when reached from encodeListNullToNull, that method's final
 * flush covers it.
 */
public static void encodeNullToNull(Writer out, IconStyleSet obj) throws IOException {
	if (obj == null) {
		out.write("null");
	} else {
		net.vvakame.util.jsonpullparser.util.JsonUtil.startHash(out);
		encodeValue(out, obj);
		net.vvakame.util.jsonpullparser.util.JsonUtil.endHash(out);
		out.flush();
	}
}

/**
 * Writes the key-value pairs without braces, for encodeNullToNull to wrap; obj must be non-null.
 * The single key needs no separator, and a null icon list is written as null. The result is always
 * true.
 */
public static boolean encodeValue(java.io.Writer out, IconStyleSet obj) throws java.io.IOException {


	net.vvakame.util.jsonpullparser.util.JsonUtil.putKey(out, "official_icons");
	OfficialIconGen.encodeListNullToNull(out, obj.getOfficialIcons());


	return true;
}

}
