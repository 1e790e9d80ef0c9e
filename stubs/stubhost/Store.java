package stubhost;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stub server's in-memory store, built from DATA: users, artworks (stamps, DIY icons and
 * official icons), follows and icon style sets. Callers lock on Store.class.
 */
final class Store {

	/*
	 * U|uid|name|country|colour[|gif: an animated profile background]
	 * F|follower uid|followee uid
	 * A|id|type (S stamp, D DIY icon, O official icon)|category code|author uid|date|downloads|previews|colour|title|tags
	 * Y|id|colour|title|description|official icon ids
	 * DIY tags read like the app's uploads: the drawing's category key + "/icon".
	 */
	private static final String[] DATA = {
		"U|official|Icon Share|JP|ffb300", "U|u1001|Sakura|JP|f06292|gif", "U|u1002|Tom|US|42a5f5",
		"U|u1003|Minh|VN|66bb6a", "U|u1004|Lena|DE|ab47bc", "U|u1005|Somchai|TH|ff7043", "U|u1006|Ana|ES|26c6da",
		"F|u1001|u1002", "F|u1001|u1003", "F|u1002|u1001", "F|u1003|u1001", "F|u1004|u1001", "F|u1005|u1001",
		"F|u1006|u1001", "F|u1002|u1004", "F|u1003|u1002", "F|u1006|u1005", "F|u1004|u1003",
		"A|1|S|face|u1001|2015-01-05|120|340|f48fb1|Happy cat|cat,cute,smile",
		"A|2|S|face|u1002|2015-01-06|95|210|90caf9|Blue dog|dog,blue",
		"A|3|S|cook|u1003|2015-01-08|60|150|a5d6a7|Rice ball|food,rice,cute",
		"A|4|S|music|u1004|2015-01-09|200|180|ce93d8|Night song|music,night",
		"A|5|S|weather|u1005|2015-01-11|15|90|ffcc80|Sunny day|sun,summer",
		"A|6|S|face|u1006|2015-01-12|77|75|80deea|Cool cat|cat,cool",
		"A|7|S|map|u1001|2015-01-14|33|120|ef9a9a|Red pin|map,red",
		"A|8|S|cook|u1002|2015-01-15|150|400|fff59d|Pancake|food,sweet",
		"A|9|S|camera|u1003|2015-01-17|48|60|b0bec5|Old camera|photo,retro",
		"A|10|S|face|u1004|2015-01-18|5|30|bcaaa4|Sleepy bear|bear,cute,night",
		"A|11|S|music|u1005|2015-01-20|88|95|c5e1a5|Guitar|music,guitar",
		"A|12|S|weather|u1006|2015-01-21|140|70|81d4fa|Rainy|rain,blue",
		"A|13|S|face|u1001|2015-01-23|260|500|f8bbd0|Pink bunny|bunny,pink,cute",
		"A|14|S|cook|u1002|2015-01-24|12|40|ffe082|Lemon|food,yellow",
		"A|15|S|memo|u1003|2015-01-26|9|25|e6ee9c|Sticky note|memo,green",
		"A|16|S|face|u1004|2015-01-27|180|260|b39ddb|Ghost|halloween,cute",
		"A|17|S|music|u1005|2015-01-29|41|50|ffab91|Drum|music,drum",
		"A|18|S|weather|u1006|2015-01-30|66|210|b2ebf2|Snowman|winter,snow",
		"A|19|S|face|u1001|2015-02-01|99|99|f48fb1|Cat love|cat,love",
		"A|20|S|cook|u1002|2015-02-02|22|45|dce775|Green tea|tea,green",
		"A|21|S|camera|u1003|2015-02-04|130|88|90a4ae|Selfie|photo,smile",
		"A|22|S|face|u1004|2015-02-05|55|140|d1c4e9|Owl|bird,night",
		"A|23|S|map|u1005|2015-02-07|3|12|ff8a65|Beach|summer,sea",
		"A|24|S|face|u1006|2015-02-08|170|230|4dd0e1|Penguin|bird,winter,cute",
		"A|25|D|calculator|u1001|2015-01-10|40|80|ff80ab|Pink calculator|calculator/icon,pink",
		"A|26|D|calendar|u1002|2015-01-13|25|60|82b1ff|Blue calendar|calendar/icon",
		"A|27|D|camera|u1003|2015-01-16|70|90|b9f6ca|Mint camera|camera/icon",
		"A|28|D|campas|u1004|2015-01-19|10|20|ea80fc|Purple compass|compass/icon",
		"A|29|D|mail|u1005|2015-01-22|55|70|ffd180|Orange mail|mail/icon",
		"A|30|D|music|u1006|2015-01-25|35|66|84ffff|Aqua music|music/icon",
		"A|31|D|phone|u1001|2015-01-28|90|120|ff8a80|Red phone|phone/icon,red",
		"A|32|D|tw|u1002|2015-01-31|18|33|80d8ff|Sky bird|tw/icon,bird",
		"A|33|D|line|u1003|2015-02-03|64|71|ccff90|Lime chat|line/icon",
		"A|34|D|youtube|u1004|2015-02-06|47|52|ff9e80|Coral play|youtube/icon",
		"A|35|D|calculator|u1005|2015-02-09|8|14|ffe57f|Yellow calculator|calculator/icon",
		"A|36|D|weather|u1006|2015-02-10|29|41|a7ffeb|Cloud|weather/icon",
		"A|37|O|calculator|official|2014-12-01|310|420|ffcdd2|Pastel calculator|official,calculator",
		"A|38|O|calendar|official|2014-12-01|290|380|f8bbd0|Pastel calendar|official,calendar",
		"A|39|O|camera|official|2014-12-01|350|410|e1bee7|Pastel camera|official,camera",
		"A|40|O|mail|official|2014-12-01|270|300|d1c4e9|Pastel mail|official,mail",
		"A|41|O|memo|official|2014-12-01|120|150|c5cae9|Pastel memo|official,memo",
		"A|42|O|music|official|2014-12-01|260|330|bbdefb|Pastel music|official,music",
		"A|43|O|phone|official|2014-12-01|330|360|b3e5fc|Pastel phone|official,phone",
		"A|44|O|browser|official|2014-12-01|240|250|b2ebf2|Pastel browser|official,browser",
		"A|45|O|camera|official|2014-12-15|180|260|1a237e|Neon camera|official,camera",
		"A|46|O|facebook|official|2014-12-15|210|240|283593|Neon facebook|official,facebook",
		"A|47|O|message|official|2014-12-15|190|220|303f9f|Neon message|official,message",
		"A|48|O|tw|official|2014-12-15|170|200|3949ab|Neon twitter|official,twitter",
		"A|49|O|weather|official|2014-12-15|150|190|3f51b5|Neon weather|official,weather",
		"A|50|O|youtube|official|2014-12-15|230|270|5c6bc0|Neon youtube|official,youtube",
		"A|51|O|mail|official|2014-12-15|160|180|7986cb|Neon mail|official,mail",
		"A|52|O|phone|official|2014-12-15|200|230|9fa8da|Neon phone|official,phone",
		"A|53|O|_is_samsung|official|2014-12-20|90|110|1428a0|Galaxy phone|official,galaxy",
		"A|54|O|_is_samsung|official|2014-12-20|80|100|0d47a1|Galaxy mail|official,galaxy",
		"Y|1|ffcdd2|Pastel|Soft pastel icons for every day|37,38,39,40,41,42,43,44",
		"Y|2|1a237e|Neon|Bright icons on a night blue wall|45,46,47,48,49,50,51,52",
	};

	static final class User {
		String uid, name, country;
		int colour;
		boolean gif;
	}

	static final class Art {
		int id, downloads, previews, colour;
		char type;
		String code, uid, date, title;
		String[] tags;
		byte[] png; // an uploaded picture, served as is
	}

	static final class StyleSet {
		int id, colour;
		String title, description;
		int[] icons;
	}

	static final Map<String, User> users = new LinkedHashMap<String, User>();
	static final Map<Integer, Art> arts = new LinkedHashMap<Integer, Art>();
	static final List<String[]> follows = new ArrayList<String[]>(); // {follower, followee}, oldest first
	static final Map<Integer, StyleSet> sets = new LinkedHashMap<Integer, StyleSet>();
	private static int nextUser, nextArt;

	static {
		reset();
	}

	private Store() {
	}

	/** Back to DATA: uploads, registrations, follows and counted previews are dropped. */
	static synchronized void reset() {
		users.clear();
		arts.clear();
		follows.clear();
		sets.clear();
		nextUser = 2001;
		nextArt = 1;
		for (String line : DATA) {
			String[] f = line.split("\\|");
			if (f[0].equals("U")) {
				addUser(f[1], f[2], f[3], Integer.parseInt(f[4], 16)).gif = f.length > 5;
			} else if (f[0].equals("F")) {
				follows.add(new String[] { f[1], f[2] });
			} else if (f[0].equals("A")) {
				Art a = new Art();
				a.id = Integer.parseInt(f[1]);
				a.type = f[2].charAt(0);
				a.code = f[3];
				a.uid = f[4];
				a.date = f[5];
				a.downloads = Integer.parseInt(f[6]);
				a.previews = Integer.parseInt(f[7]);
				a.colour = Integer.parseInt(f[8], 16);
				a.title = f[9];
				a.tags = f[10].split(",");
				arts.put(a.id, a);
				nextArt = Math.max(nextArt, a.id + 1);
			} else if (f[0].equals("Y")) {
				StyleSet s = new StyleSet();
				s.id = Integer.parseInt(f[1]);
				s.colour = Integer.parseInt(f[2], 16);
				s.title = f[3];
				s.description = f[4];
				String[] ids = f[5].split(",");
				s.icons = new int[ids.length];
				for (int i = 0; i < ids.length; i++) {
					s.icons[i] = Integer.parseInt(ids[i]);
				}
				sets.put(s.id, s);
			}
		}
	}

	private static User addUser(String uid, String name, String country, int colour) {
		User u = new User();
		u.uid = uid;
		u.name = name;
		u.country = country;
		u.colour = colour;
		users.put(uid, u);
		return u;
	}

	/** A new user, named the way the app spots a not yet named user ("unknowuser_"). */
	static User register(String country) {
		String uid = "u" + nextUser++;
		return addUser(uid, "unknowuser_" + uid, country, uid.hashCode() & 0xffffff);
	}

	/** The drawing screen says "compass" where the category list says "campas": one shelf for both. */
	static String code(String code) {
		return code.equals("compass") ? "campas" : code;
	}

	static Art upload(String code, String uid, String title, String tags, byte[] png) {
		Art a = new Art();
		a.id = nextArt++;
		a.type = 'D';
		a.code = code(code);
		a.uid = uid;
		a.date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		a.title = title;
		a.tags = tags.split(",");
		a.colour = (a.id * 0x9e3779) & 0xffffff;
		a.png = png;
		arts.put(a.id, a);
		return a;
	}

	static List<Art> arts(char type) {
		List<Art> list = new ArrayList<Art>();
		for (Art a : arts.values()) {
			if (type == '*' || a.type == type) {
				list.add(a);
			}
		}
		return list;
	}

	static List<Art> posts(String uid) {
		List<Art> list = new ArrayList<Art>();
		for (Art a : arts.values()) {
			if (a.uid.equals(uid)) {
				list.add(a);
			}
		}
		return list;
	}

	static int downloads(String uid) {
		int n = 0;
		for (Art a : posts(uid)) {
			n += a.downloads;
		}
		return n;
	}

	/** Users who follow uid (followers) or whom uid follows, the latest follow first. */
	static List<User> follows(String uid, boolean followers) {
		List<User> list = new ArrayList<User>();
		for (int i = follows.size() - 1; i >= 0; i--) {
			String[] f = follows.get(i);
			if (f[followers ? 1 : 0].equals(uid)) {
				list.add(users.get(f[followers ? 0 : 1]));
			}
		}
		return list;
	}

	static boolean isFollowing(String follower, String followee) {
		for (String[] f : follows) {
			if (f[0].equals(follower) && f[1].equals(followee)) {
				return true;
			}
		}
		return false;
	}

	static void follow(String follower, String followee, boolean on) {
		for (Iterator<String[]> it = follows.iterator(); it.hasNext();) {
			String[] f = it.next();
			if (f[0].equals(follower) && f[1].equals(followee)) {
				it.remove();
			}
		}
		if (on) {
			follows.add(new String[] { follower, followee });
		}
	}

	/** Sorts artworks: "latest" by date, "previews" by previews, anything else by downloads; newer id breaks ties. */
	static List<Art> sort(List<Art> list, final String by) {
		Collections.sort(list, new Comparator<Art>() {
			public int compare(Art a, Art b) {
				int c;
				if (by.equals("latest")) {
					c = b.date.compareTo(a.date);
				} else if (by.equals("previews")) {
					c = b.previews - a.previews;
				} else {
					c = b.downloads - a.downloads;
				}
				return c != 0 ? c : b.id - a.id;
			}
		});
		return list;
	}
}
