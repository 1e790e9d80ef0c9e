/*
 * Like PInfo without the version fields, and with the icon held as a String.
 */
package jp.privilin.valueset;

import java.io.Serializable;

public class PInfoForSaving implements Serializable {
	public String appname = "";
	public String pname = "";
	public String classname = "";
	public String icon = "";
}
