/*
 * A Serializable bean that holds one category code, null until set; OfficialIcon nests it.
 */
package jp.privilin.valueset;

import java.io.Serializable;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel
public class IconCategory implements Serializable {

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
