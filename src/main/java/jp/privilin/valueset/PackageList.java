/*
 * Plain mutable bean of fifteen String fields, each with a getter and setter that only read or
 * store the reference.
 */
package jp.privilin.valueset;

/**
 * Not Serializable, unlike PInfo and PInfoForSaving.
 */
public class PackageList {

    /**
     * All fields start null, unlike PInfo's empty-string defaults, so getters return null for
     * anything never set. Counts such as previews_count and walls_count are Strings too; a caller
     * needing a number must parse them and handle null or non-numeric text. Only one wall path and
     * thumbnail pair, suffixed 0, is held.
     */
    private String id, title, description, path, thumbnailpath, icon_path, icon_thumbnailpath, previews_count, downloads_count, official_icons_count, walls_count, wall_thumbnailpath0, wall_path0, device_preview_path, device_preview_thumbnailpath;

    /**
     * Sets nothing; every field stays null until its setter runs.
     */
    public PackageList() {


    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnailpath() {
        return thumbnailpath;
    }

    public void setThumbnailpath(String thumbnailpath) {
        this.thumbnailpath = thumbnailpath;
    }

    public String getIcon_path() {
        return icon_path;
    }

    public void setIcon_path(String icon_path) {
        this.icon_path = icon_path;
    }

    public String getIcon_thumbnailpath() {
        return icon_thumbnailpath;
    }

    public void setIcon_thumbnailpath(String icon_thumbnailpath) {
        this.icon_thumbnailpath = icon_thumbnailpath;
    }

    /**
     * Returns the count as stored text, not a number, or null if it was never set.
     */
    public String getPreviews_count() {
        return previews_count;
    }

    /**
     * Stores the text as given, with no check that it is numeric.
     */
    public void setPreviews_count(String previews_count) {
        this.previews_count = previews_count;
    }

    public String getDownloads_count() {
        return downloads_count;
    }

    public void setDownloads_count(String downloads_count) {
        this.downloads_count = downloads_count;
    }

    public String getOfficial_icons_count() {
        return official_icons_count;
    }

    public void setOfficial_icons_count(String official_icons_count) {
        this.official_icons_count = official_icons_count;
    }

    public String getWalls_count() {
        return walls_count;
    }

    public void setWalls_count(String walls_count) {
        this.walls_count = walls_count;
    }

    public String getWall_thumbnailpath0() {
        return wall_thumbnailpath0;
    }

    public void setWall_thumbnailpath0(String wall_thumbnailpath0) {
        this.wall_thumbnailpath0 = wall_thumbnailpath0;
    }

    public String getWall_path0() {
        return wall_path0;
    }

    public void setWall_path0(String wall_path0) {
        this.wall_path0 = wall_path0;
    }

    public String getDevice_preview_path() {
        return device_preview_path;
    }

    public void setDevice_preview_path(String device_preview_path) {
        this.device_preview_path = device_preview_path;
    }

    public String getDevice_preview_thumbnailpath() {
        return device_preview_thumbnailpath;
    }

    public void setDevice_preview_thumbnailpath(String device_preview_thumbnailpath) {
        this.device_preview_thumbnailpath = device_preview_thumbnailpath;
    }
}
