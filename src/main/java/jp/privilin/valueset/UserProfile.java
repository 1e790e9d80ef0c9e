/*
 * A plain mutable bean with no logic: each property is a private field with a setter, and code
 * that reads it goes through the getters. It carries identity, picture sizes, country and flag,
 * counts, up to ten tags, eight stamp thumbnails, and four pictures each of followers and
 * followees. All of these are flat fields rather than lists, so code that fills or shows several
 * items addresses each slot by name.
 */
package jp.privilin.valueset;

/**
 * One list entry of the server's XML: a user, a stamp or a follow, as FollowShowXMLParser fills it.
 * Getters exist only for the fields the screens read.
 */
public class UserProfile {

	/**
	 * uid is a String identifier, separate from the int id field below; the two are set
	 * independently.
	 */
	private String uid;
	private String name;
	private String path;
	private String thumbnailpath;
	/**
	 * followed is kept as the String it was set with; no conversion to a boolean happens here.
	 */
	private String followed;
	/**
	 * Three sizes of one picture (small, medium and large) as separate strings. Nothing here keeps
	 * them consistent or falls back from one size to another.
	 */
	private String image_s;
	private String image_m;
	private String image_l;
	private String image;
	private String title;
	private String country;
	/**
	 * Flag pictures in three sizes alongside country, each null until its setter runs.
	 */
	private String national_flag_s;
	private String national_flag_m;
	private String national_flag_l;
	/**
	 * Eight one-based thumbnail slots, stamp_thumbnailpath1 to stamp_thumbnailpath8. An entry with
	 * fewer stamps leaves the higher slots null, so each slot must be checked before use.
	 */
	private String stamp_thumbnailpath1;
	private String stamp_thumbnailpath2;
	private String stamp_thumbnailpath3;
	private String stamp_thumbnailpath4;
	private String stamp_thumbnailpath5;
	private String stamp_thumbnailpath6;
	private String stamp_thumbnailpath7;
	private String stamp_thumbnailpath8;
	private String background_image_m;
	/**
	 * All int fields start at 0, so a count that was never set reads the same as a real zero.
	 */
	private int id;
	private int artwork_id;
	/**
	 * followers, stamps and friendships are plain ints stored as given; nothing here keeps them in
	 * step with the follower or stamp picture slots.
	 */
	private int followers;
	private int stamps;
	private int ranking;
	private int ranking_status;
	private int friendships;
	/**
	 * downloadcount and download_count are two separate fields with their own accessors; setting
	 * one leaves the other unchanged.
	 */
	private int downloadcount;
	private int download_count;
	/**
	 * tag_count and stamp_count are stored as given and are not derived from how many tag or stamp
	 * slots are filled.
	 */
	private int tag_count;
	private int stamp_count;
	/**
	 * Ten one-based tag slots, tag1 to tag10; unset slots read null.
	 */
	private String tag1;
	private String tag2;
	private String tag3;
	private String tag4;
	private String tag5;
	private String tag6;
	private String tag7;
	private String tag8;
	private String tag9;
	private String tag10;
	/**
	 * Four zero-based follower picture slots, s0 to s3, unlike the one-based stamp and tag slots.
	 * pickup_followers is a separate count.
	 */
	private int pickup_followers;
	private String follower_image_s0;
	private String follower_image_s1;
	private String follower_image_s2;
	private String follower_image_s3;
	/**
	 * Followee counterpart of the follower fields above: one count and four zero-based picture
	 * slots.
	 */
	private int pickup_followees;
	private String followee_image_s0;
	private String followee_image_s1;
	private String followee_image_s2;
	private String followee_image_s3;

	/**
	 * The accessors do no copying, trimming or parsing; each getter returns exactly what its
	 * setter last stored.
	 */
	public String getUid() { return uid; }
	public void setUid(String uid) { this.uid = uid; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public String getThumbnailpath() { return thumbnailpath; }
	public void setThumbnailpath(String thumbnailpath) { this.thumbnailpath = thumbnailpath; }
	public String getFollowed() { return followed; }
	public void setFollowed(String followed) { this.followed = followed; }
	public String getImage_s() { return image_s; }
	public void setImage_s(String image_s) { this.image_s = image_s; }
	public String getImage_m() { return image_m; }
	public void setImage_m(String image_m) { this.image_m = image_m; }
	public String getImage_l() { return image_l; }
	public void setImage_l(String image_l) { this.image_l = image_l; }
	public void setImage(String image) { this.image = image; }
	public void setTitle(String title) { this.title = title; }
	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }
	public String getNational_flag_s() { return national_flag_s; }
	public void setNational_flag_s(String national_flag_s) { this.national_flag_s = national_flag_s; }
	public void setNational_flag_m(String national_flag_m) { this.national_flag_m = national_flag_m; }
	public void setNational_flag_l(String national_flag_l) { this.national_flag_l = national_flag_l; }
	public String getStamp_thumbnailpath1() { return stamp_thumbnailpath1; }
	public void setStamp_thumbnailpath1(String stamp_thumbnailpath1) { this.stamp_thumbnailpath1 = stamp_thumbnailpath1; }
	public String getStamp_thumbnailpath2() { return stamp_thumbnailpath2; }
	public void setStamp_thumbnailpath2(String stamp_thumbnailpath2) { this.stamp_thumbnailpath2 = stamp_thumbnailpath2; }
	public String getStamp_thumbnailpath3() { return stamp_thumbnailpath3; }
	public void setStamp_thumbnailpath3(String stamp_thumbnailpath3) { this.stamp_thumbnailpath3 = stamp_thumbnailpath3; }
	public String getStamp_thumbnailpath4() { return stamp_thumbnailpath4; }
	public void setStamp_thumbnailpath4(String stamp_thumbnailpath4) { this.stamp_thumbnailpath4 = stamp_thumbnailpath4; }
	public String getStamp_thumbnailpath5() { return stamp_thumbnailpath5; }
	public void setStamp_thumbnailpath5(String stamp_thumbnailpath5) { this.stamp_thumbnailpath5 = stamp_thumbnailpath5; }
	public String getStamp_thumbnailpath6() { return stamp_thumbnailpath6; }
	public void setStamp_thumbnailpath6(String stamp_thumbnailpath6) { this.stamp_thumbnailpath6 = stamp_thumbnailpath6; }
	public String getStamp_thumbnailpath7() { return stamp_thumbnailpath7; }
	public void setStamp_thumbnailpath7(String stamp_thumbnailpath7) { this.stamp_thumbnailpath7 = stamp_thumbnailpath7; }
	public String getStamp_thumbnailpath8() { return stamp_thumbnailpath8; }
	public void setStamp_thumbnailpath8(String stamp_thumbnailpath8) { this.stamp_thumbnailpath8 = stamp_thumbnailpath8; }
	public String getBackground_image_m() { return background_image_m; }
	public void setBackground_image_m(String background_image_m) { this.background_image_m = background_image_m; }
	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getArtwork_id() { return artwork_id; }
	public void setArtwork_id(int artwork_id) { this.artwork_id = artwork_id; }
	public int getFollowers() { return followers; }
	public void setFollowers(int followers) { this.followers = followers; }
	public int getStamps() { return stamps; }
	public void setStamps(int stamps) { this.stamps = stamps; }
	public int getRanking() { return ranking; }
	public void setRanking(int ranking) { this.ranking = ranking; }
	public int getRanking_status() { return ranking_status; }
	public void setRanking_status(int ranking_status) { this.ranking_status = ranking_status; }
	public int getFriendships() { return friendships; }
	public void setFriendships(int friendships) { this.friendships = friendships; }
	public int getDownloadcount() { return downloadcount; }
	public void setDownloadcount(int downloadcount) { this.downloadcount = downloadcount; }
	public int getDownload_count() { return download_count; }
	public void setDownload_count(int download_count) { this.download_count = download_count; }
	public int getTag_count() { return tag_count; }
	public void setTag_count(int tag_count) { this.tag_count = tag_count; }
	public int getStamp_count() { return stamp_count; }
	public void setStamp_count(int stamp_count) { this.stamp_count = stamp_count; }
	public String getTag1() { return tag1; }
	public void setTag1(String tag1) { this.tag1 = tag1; }
	public String getTag2() { return tag2; }
	public void setTag2(String tag2) { this.tag2 = tag2; }
	public String getTag3() { return tag3; }
	public void setTag3(String tag3) { this.tag3 = tag3; }
	public String getTag4() { return tag4; }
	public void setTag4(String tag4) { this.tag4 = tag4; }
	public String getTag5() { return tag5; }
	public void setTag5(String tag5) { this.tag5 = tag5; }
	public String getTag6() { return tag6; }
	public void setTag6(String tag6) { this.tag6 = tag6; }
	public String getTag7() { return tag7; }
	public void setTag7(String tag7) { this.tag7 = tag7; }
	public String getTag8() { return tag8; }
	public void setTag8(String tag8) { this.tag8 = tag8; }
	public String getTag9() { return tag9; }
	public void setTag9(String tag9) { this.tag9 = tag9; }
	public void setTag10(String tag10) { this.tag10 = tag10; }
	public void setPickup_followers(int pickup_followers) { this.pickup_followers = pickup_followers; }
	public String getFollower_image_s0() { return follower_image_s0; }
	public void setFollower_image_s0(String follower_image_s0) { this.follower_image_s0 = follower_image_s0; }
	public String getFollower_image_s1() { return follower_image_s1; }
	public void setFollower_image_s1(String follower_image_s1) { this.follower_image_s1 = follower_image_s1; }
	public String getFollower_image_s2() { return follower_image_s2; }
	public void setFollower_image_s2(String follower_image_s2) { this.follower_image_s2 = follower_image_s2; }
	public String getFollower_image_s3() { return follower_image_s3; }
	public void setFollower_image_s3(String follower_image_s3) { this.follower_image_s3 = follower_image_s3; }
	public void setPickup_followees(int pickup_followees) { this.pickup_followees = pickup_followees; }
	public String getFollowee_image_s0() { return followee_image_s0; }
	public void setFollowee_image_s0(String followee_image_s0) { this.followee_image_s0 = followee_image_s0; }
	public String getFollowee_image_s1() { return followee_image_s1; }
	public void setFollowee_image_s1(String followee_image_s1) { this.followee_image_s1 = followee_image_s1; }
	public String getFollowee_image_s2() { return followee_image_s2; }
	public void setFollowee_image_s2(String followee_image_s2) { this.followee_image_s2 = followee_image_s2; }
	public String getFollowee_image_s3() { return followee_image_s3; }
	public void setFollowee_image_s3(String followee_image_s3) { this.followee_image_s3 = followee_image_s3; }
}
