/*
 * Wraps a list of OfficialIcon entries as a serializable bean.
 */
package jp.privilin.valueset;

import java.io.Serializable;
import java.util.List;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel
public class IconStyleSet implements Serializable {

	private List<OfficialIcon> officialIcons;

	public List<OfficialIcon> getOfficialIcons() {
		return officialIcons;
	}

	/**
	 * Keeps the given list itself, not a copy, so the caller's later changes show through.
	 */
	public void setOfficialIcons(List<OfficialIcon> officialIcons) {
		this.officialIcons = officialIcons;
	}

}
