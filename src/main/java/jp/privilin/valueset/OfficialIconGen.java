/*
 * Converts OfficialIcon objects to and from JSON with the vvakame JsonPullParser, using the keys
 * image, artwork, category, id and type. The String and InputStream overloads only create a parser
 * and defer to getList or get on it. get walks one hash and passes each key to parseValue, which
 * parses the nested objects through IconImageGen, ArtworkGen and IconCategoryGen on the same
 * parser and reads id and type directly. Writing runs from encode or encodeList through
 * encodeNullToNull to encodeValue, which writes the five keys in a fixed order. IconStyleSetGen
 * calls getList and encodeListNullToNull here for its official_icons array.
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
public class OfficialIconGen {

	public OfficialIconGen() {
		// None to do here.
	}

	/**
	 * @param json
	 *            json styled String
	 * @return List of OfficialIcon the entities you want ( if parse success )
	 */
public static java.util.List<jp.privilin.valueset.OfficialIcon> getList(String json) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
	net.vvakame.util.jsonpullparser.JsonPullParser jpp = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json);
	return getList(jpp, null);
}

/**
 * The listener is also handed to the nested image, artwork and category parsers through
 * parseValue.
 */
public static java.util.List<jp.privilin.valueset.OfficialIcon> getList(String json, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
	net.vvakame.util.jsonpullparser.JsonPullParser jpp = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json);
	return getList(jpp, listener);
}

public static java.util.List<jp.privilin.valueset.OfficialIcon> getList(java.io.InputStream json) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
	net.vvakame.util.jsonpullparser.JsonPullParser jpp = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json);
	return getList(jpp, null);
}

public static java.util.List<jp.privilin.valueset.OfficialIcon> getList(java.io.InputStream json, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
	net.vvakame.util.jsonpullparser.JsonPullParser jpp = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json);
	return getList(jpp, listener);
}

public static java.util.List<jp.privilin.valueset.OfficialIcon> getList(net.vvakame.util.jsonpullparser.JsonPullParser jpp) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
	return getList(jpp, null);
}

/**
 * Reads an array of OfficialIcon hashes. JSON null gives null after onAdd(null), and '[]' gives an
 * empty list. A '{' or any other start throws JsonFormatException, and a null element adds null to
 * the list.
 */
public static java.util.List<jp.privilin.valueset.OfficialIcon> getList(net.vvakame.util.jsonpullparser.JsonPullParser jpp, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {

	List<OfficialIcon> dest = new ArrayList<OfficialIcon>();

	// getEventType consumes the opening token; when called from IconStyleSetGen.parseValue, this
	// is the token right after the "official_icons" key.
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
		// lookAhead leaves each '{' unread for get. For example, '[{"id":1}]' loops once and stops
		// with ']' pending.
		while (jpp.lookAhead() != net.vvakame.util.jsonpullparser.JsonPullParser.State.END_ARRAY) {
			OfficialIcon tmp = get(jpp, listener);
			dest.add(tmp);
		}
		// Consumes the pending ']'; without it IconStyleSetGen.get would next see ']' instead of a
		// KEY or '}' and throw.
		event = jpp.getEventType();
	}

	return dest;
}

/**
 * @param json
 *            json styled String
 * @return OfficialIcon the entity you want ( if parse success )
 */
public static jp.privilin.valueset.OfficialIcon get(String json) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
	net.vvakame.util.jsonpullparser.JsonPullParser jpp = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json);
	return get(jpp, null);
}

public static jp.privilin.valueset.OfficialIcon get(String json, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
	net.vvakame.util.jsonpullparser.JsonPullParser jpp = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json);
	return get(jpp, listener);
}

public static jp.privilin.valueset.OfficialIcon get(java.io.InputStream json) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
	net.vvakame.util.jsonpullparser.JsonPullParser jpp = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json);
	return get(jpp, null);
}

public static jp.privilin.valueset.OfficialIcon get(java.io.InputStream json, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
	net.vvakame.util.jsonpullparser.JsonPullParser jpp = net.vvakame.util.jsonpullparser.JsonPullParser.newParser(json);
	return get(jpp, listener);
}

public static jp.privilin.valueset.OfficialIcon get(net.vvakame.util.jsonpullparser.JsonPullParser jpp) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {
	return get(jpp, null);
}

/**
 * Reads one hash into a fresh OfficialIcon. Keys may come in any order, and missing keys leave the
 * fields as new OfficialIcon() set them. JSON null gives null after onAdd(null); '[' or another
 * start throws JsonFormatException. onAdd(dest) runs only after the closing '}'.
 */
public static jp.privilin.valueset.OfficialIcon get(net.vvakame.util.jsonpullparser.JsonPullParser jpp, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener) throws java.io.IOException, java.lang.IllegalStateException, net.vvakame.util.jsonpullparser.JsonFormatException {

	OfficialIcon dest = new OfficialIcon();

	net.vvakame.util.jsonpullparser.JsonPullParser.State event = jpp.getEventType();
	String prop = "";

	if (event != net.vvakame.util.jsonpullparser.JsonPullParser.State.VALUE_NULL) {
		if (event != net.vvakame.util.jsonpullparser.JsonPullParser.State.START_HASH) {
			if (event == net.vvakame.util.jsonpullparser.JsonPullParser.State.START_ARRAY) {
				throw new net.vvakame.util.jsonpullparser.JsonFormatException("not started '{'! Do you want the json array?");
			}
			throw new net.vvakame.util.jsonpullparser.JsonFormatException("not started '{'!");
		} else {
			while (true) {
				// Each pass consumes either the closing '}' or one KEY. parseValue or discardValue
				// must then consume exactly that key's value, or the next pass would read a value
				// token and throw "expect KEY".
				event = jpp.getEventType();
				if (event == net.vvakame.util.jsonpullparser.JsonPullParser.State.END_HASH)
					break;

				if (event == net.vvakame.util.jsonpullparser.JsonPullParser.State.KEY) {
					prop = jpp.getValueString();
					// Unknown keys are skipped whole by discardValue; for example, "extra":[1,2]
					// leaves every field untouched. A repeated key simply overwrites the earlier
					// value.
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
 * Parses the value that follows one key and stores it in dest. The three object keys delegate to
 * their own Gen classes on the same parser; id and type are scalars read here. An unknown key
 * returns false and leaves its value unread for the caller to discard.
 */
public static boolean parseValue(net.vvakame.util.jsonpullparser.JsonPullParser jpp, net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener listener, String prop, OfficialIcon dest) throws java.io.IOException, net.vvakame.util.jsonpullparser.JsonFormatException {

	if ("image".equals(prop)) {
		IconImage tmp = IconImageGen.get(jpp, listener);
		dest.setImage(tmp);
	} else if ("artwork".equals(prop)) {
		Artwork tmp = ArtworkGen.get(jpp, listener);
		dest.setArtwork(tmp);
	} else if ("category".equals(prop)) {
		IconCategory tmp = IconCategoryGen.get(jpp, listener);
		dest.setCategory(tmp);
	} else if ("id".equals(prop)) {
		// Moves from the KEY onto the value token; without this step getValueLong would still be
		// positioned on the KEY.
		jpp.getEventType(); // discard
		dest.setId(jpp.getValueLong());
	} else if ("type".equals(prop)) {
		// Same step as for id: advance onto the value token before getValueString reads it.
		jpp.getEventType(); // discard
		dest.setType(jpp.getValueString());
	} else {
		return false;
	}

	return true;
}


/**
 * Uses DEFAULT_CHARSET. The writer stays open, and the encoders' flush pushes the text through to
 * the stream.
 */
public static void encodeList(java.io.OutputStream out, java.util.List<? extends OfficialIcon> obj) throws java.io.IOException {
	OutputStreamWriter writer = new OutputStreamWriter(out, net.vvakame.util.jsonpullparser.JsonPullParser.DEFAULT_CHARSET);

	encodeListNullToBlank(writer, obj);
}

public static void encodeList(java.io.Writer out, java.util.List<? extends OfficialIcon> obj) throws java.io.IOException {
	// if Object's variable(List Object) can not write a direct value, return new blank List.
	encodeListNullToBlank(out, obj);
}

/**
 * At top level, a null list is written as '[]'.
 */
public static void encodeListNullToBlank(Writer out, List<? extends OfficialIcon> obj) throws IOException {
	if (obj == null) {
		out.write("[]");
		out.flush();
	} else {
		encodeListNullToNull(out, obj);
	}
}

/**
 * Used by IconStyleSetGen.encodeValue. A null list becomes null; otherwise the output is '['
 * elements ']' with a separator only between elements. So two icons give [{...},{...}] and an
 * empty list gives [].
 */
public static void encodeListNullToNull(Writer out, List<? extends OfficialIcon> obj) throws IOException {
	if (obj == null) {
		out.write("null");
		out.flush();
	} else {
		net.vvakame.util.jsonpullparser.util.JsonUtil.startArray(out);
		for (int i = 0, max = obj.size(); i < max; i++) {
			OfficialIcon it = obj.get(i);
			encodeNullToNull(out, it);
			if (i + 1 < max) {
				net.vvakame.util.jsonpullparser.util.JsonUtil.addSeparator(out);
			}
		}

		net.vvakame.util.jsonpullparser.util.JsonUtil.endArray(out);
		out.flush();
	}
}

public static void encode(java.io.OutputStream out, OfficialIcon obj) throws java.io.IOException {
	OutputStreamWriter writer = new OutputStreamWriter(out, net.vvakame.util.jsonpullparser.JsonPullParser.DEFAULT_CHARSET);

	encodeNullToBlank(writer, obj);
}

public static void encode(java.io.Writer out, OfficialIcon obj) throws java.io.IOException {
	encodeNullToBlank(out, obj);
}

/**
 * A null icon is written as '{}', which get reads back as an OfficialIcon with no keys set, not as
 * null.
 */
public static void encodeNullToBlank(Writer out, OfficialIcon obj) throws IOException {
	if (obj == null) {
		out.write("{}");
		out.flush();
	} else {
		encodeNullToNull(out, obj);
	}
}

/**
 * The null branch does not flush; through encodeListNullToNull, the list's final flush covers it.
 */
public static void encodeNullToNull(Writer out, OfficialIcon obj) throws IOException {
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
 * Writes all five keys without braces, in the order image, artwork, category, id, type, with a
 * separator after each of the first four; obj must be non-null. Nested objects go through their
 * Gen classes' encodeNullToNull, and id and type go through JsonUtil.put. Always returns true.
 */
public static boolean encodeValue(java.io.Writer out, OfficialIcon obj) throws java.io.IOException {


	net.vvakame.util.jsonpullparser.util.JsonUtil.putKey(out, "image");
	IconImageGen.encodeNullToNull(out, obj.getImage());

	net.vvakame.util.jsonpullparser.util.JsonUtil.addSeparator(out);


	net.vvakame.util.jsonpullparser.util.JsonUtil.putKey(out, "artwork");
	ArtworkGen.encodeNullToNull(out, obj.getArtwork());

	net.vvakame.util.jsonpullparser.util.JsonUtil.addSeparator(out);


	net.vvakame.util.jsonpullparser.util.JsonUtil.putKey(out, "category");
	IconCategoryGen.encodeNullToNull(out, obj.getCategory());

	net.vvakame.util.jsonpullparser.util.JsonUtil.addSeparator(out);


	net.vvakame.util.jsonpullparser.util.JsonUtil.putKey(out, "id");
	net.vvakame.util.jsonpullparser.util.JsonUtil.put(out, obj.getId());

	net.vvakame.util.jsonpullparser.util.JsonUtil.addSeparator(out);


	net.vvakame.util.jsonpullparser.util.JsonUtil.putKey(out, "type");
	net.vvakame.util.jsonpullparser.util.JsonUtil.put(out, obj.getType());


	return true;
}

}
