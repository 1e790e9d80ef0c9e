/*
 * Mutable, Serializable holder of an app's name, package, class name, icon Drawable and version
 * info.
 */
package jp.privilin.valueset;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class PInfo implements Serializable {
	public String appname = "";
	public String pname = "";
	public String classname = "";
	public Drawable icon;
	public String versionName = "";
	public int versionCode = 0;
}
