/*
 * A Serializable bean that joins an icon's images, artwork and category with a long id and a type
 * string. The nested objects are null until set.
 */
package jp.privilin.valueset;

import java.io.Serializable;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

/**
 * One icon of a style set: its images, artwork counts and the app category it stands for.
 */
@JsonModel
public class OfficialIcon implements Serializable {

	/**
	 * Serializing an OfficialIcon writes this whole object graph, so Artwork must be Serializable
	 * too, as IconImage and IconCategory are.
	 */
	private IconImage image;

	private Artwork artwork;

	private IconCategory category;

	private long id;

	private String type;

	public IconImage getImage() {
		return image;
	}

	public void setImage(IconImage image) {
		this.image = image;
	}

	public Artwork getArtwork() {
		return artwork;
	}

	public void setArtwork(Artwork artwork) {
		this.artwork = artwork;
	}

	public IconCategory getCategory() {
		return category;
	}

	public void setCategory(IconCategory category) {
		this.category = category;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
