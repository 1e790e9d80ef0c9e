/*
 * A Serializable bean with three size variants of one icon picture as strings (original, middle
 * and thumbnail), each null until set; OfficialIcon holds one.
 */
package jp.privilin.valueset;

import java.io.Serializable;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel
public class IconImage implements Serializable {

	private String original;

	private String thumbnail;

	private String middle;

	public String getOriginal() {
		return original;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getMiddle() {
		return middle;
	}

	public void setMiddle(String middle) {
		this.middle = middle;
	}
}
