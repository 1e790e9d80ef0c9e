/*
 * Holds one artwork record as a serializable bean; ArtworkGen sets each field from the JSON key of
 * the same name and writes all five back in declaration order.
 */
package jp.privilin.valueset;

import java.io.Serializable;

import net.vvakame.util.jsonpullparser.annotation.JsonModel;

@JsonModel
public class Artwork implements Serializable {

	/**
	 * Any field whose key is absent from the parsed JSON keeps its default: 0 for id and the
	 * counts, null for counterpart_type.
	 */
	private long id;

	private String counterpart_type;

	private long previews_count;

	private long downloads_count;

	private long tags_count;

	public long getId() {
		return id;
	}

	public void setId(final long id) {
		this.id = id;
	}

	public String getCounterpart_type() {
		return counterpart_type;
	}

	public void setCounterpart_type(String counterpart_type) {
		this.counterpart_type = counterpart_type;
	}

	public long getPreviews_count() {
		return previews_count;
	}

	public void setPreviews_count(long previews_count) {
		this.previews_count = previews_count;
	}

	public long getDownloads_count() {
		return downloads_count;
	}

	public void setDownloads_count(long downloads_count) {
		this.downloads_count = downloads_count;
	}

	public long getTags_count() {
		return tags_count;
	}

	public void setTags_count(long tags_count) {
		this.tags_count = tags_count;
	}
}
