package jp.privilin.parser;

import java.util.ArrayList;

import jp.privilin.valueset.UserProfile;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects each list element into a UserProfile. Each instance keeps its own
 * results, so a screen reads them from the parser it parsed with.
 */
public class FollowShowXMLParser extends DefaultHandler{
	
	/**
	 * This is the profile being filled between a list start tag and its end tag. End of list
	 * appends this same object, and the next list start replaces it with a new one.
	 */
	private UserProfile currentProfile;
	/**
	 * This stays null until a data start tag is seen. A list that closes before any data tag makes
	 * the add in endElement throw NullPointerException.
	 */
	public ArrayList<UserProfile> sitesAllList = null;
	public ArrayList<UserProfile> getSitesAllList() {
		return sitesAllList;
	}

	public int anonymousFollowerCount=0;
	public int getAnonymousFolloweCount(){
		return anonymousFollowerCount;
	}

	/**
	 * This flag is true only between a start tag and the first characters call after it. Because
	 * of that, whitespace after an end tag never overwrites currentValue.
	 */
	Boolean currentElement = false;
	/**
	 * Each start tag empties this, so an element with no text is stored as empty text, not as
	 * the previous element's.
	 */
	String currentValue = null;
	/** True from an element's first piece of text to its end tag: the later pieces are joined on. */
	Boolean joinText = false;
	/**
	 * start and startAnonymousFollower decide which element names endElement handles. A new list
	 * or anonymous_followers tag turns the other flag off.
	 */
	Boolean start = false;
	Boolean startAnonymousFollower = false;
	
	/**
	 * 要素の開始タグを読み込む時に毎回呼び出される
	 * 
	 */

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Matching uses localName, which a SAX parser fills only when namespace processing is on.
		// Without it, nothing here matches.
		currentElement = true;
		currentValue = "";

		if (localName.equals("data")){

			// Each data start tag begins a new result, so the list and the count start over.
			sitesAllList = new ArrayList<UserProfile>();
			anonymousFollowerCount =0;
			
		} else if (localName.equals("list")){
			start = true;
			startAnonymousFollower=false;
			currentProfile = new UserProfile();
			
		} else if (localName.equals("anonymous_followers")){
			// If anonymous_followers sits inside a list, start stays false after it closes, so the
			// later fields of that list are not stored.
			start = false;
			startAnonymousFollower=true;
		}


	}

	@Override
	public void characters(char[] ch, int start, int length)throws SAXException {

		// SAX may deliver one element's text over several calls, split around an entity such as
		// &amp;. The first piece replaces currentValue and the later ones are joined to it.
		if (currentElement){
			currentValue = new String(ch, start, length);
			currentElement = false;
			joinText = true;
		} else if (joinText) {
			currentValue += new String(ch, start, length);
		}
		
	}

	/**
	 * ここではlistの最後と各要素名を判断して、それぞれに対して処理をするようにしている */
	@Override
	public void endElement(String uri, String localName, String qName)throws SAXException {
		
		// Clearing the flags keeps the text between this end tag and the next start tag out of
		// currentValue.
		currentElement = false;
		joinText = false;

		// Container tags are matched case-sensitively, while the field names below are matched
		// case-insensitively.
		if (localName.equals("list")){
			start = false;

			// A profile is added only when its list closes. A list still open at the end of the
			// document is never added.
			sitesAllList.add(currentProfile);
		}else if (localName.equals("anonymous_followers")){
			startAnonymousFollower=false;
		}
		if (start) {
			
			if (localName.equalsIgnoreCase("uid")) {
				currentProfile.setUid(currentValue);
			}
			if (localName.equalsIgnoreCase("name")) {
				currentProfile.setName(currentValue);
			}
			if (localName.equalsIgnoreCase("path")) {
				currentProfile.setPath(currentValue);
			}
			if (localName.equalsIgnoreCase("thumbnailpath")) {
				currentProfile.setThumbnailpath(currentValue);
			}
			if (localName.equalsIgnoreCase("followed")) {
				currentProfile.setFollowed(currentValue);
			}
			if (localName.equalsIgnoreCase("image_s")) {
				currentProfile.setImage_s(currentValue);
			}
			if (localName.equalsIgnoreCase("image_m")) {
				currentProfile.setImage_m(currentValue);
			}
			if (localName.equalsIgnoreCase("image_l")) {
				currentProfile.setImage_l(currentValue);
			}
			if (localName.equalsIgnoreCase("image")) {
				currentProfile.setImage(currentValue);
			}
			if (localName.equalsIgnoreCase("title")) {
				currentProfile.setTitle(currentValue);
			}
			if (localName.equalsIgnoreCase("country")) {
				currentProfile.setCountry(currentValue);
			}
			if (localName.equalsIgnoreCase("national_flag_s")) {
				currentProfile.setNational_flag_s(currentValue);
			}
			if (localName.equalsIgnoreCase("national_flag_m")) {
				currentProfile.setNational_flag_m(currentValue);
			}
			if (localName.equalsIgnoreCase("national_flag_l")) {
				currentProfile.setNational_flag_l(currentValue);
			}
			if (localName.equalsIgnoreCase("stamp_thumbnailpath1")) {
				currentProfile.setStamp_thumbnailpath1(currentValue);
			}
			if (localName.equalsIgnoreCase("stamp_thumbnailpath2")) {
				currentProfile.setStamp_thumbnailpath2(currentValue);
			}
			if (localName.equalsIgnoreCase("stamp_thumbnailpath3")) {
				currentProfile.setStamp_thumbnailpath3(currentValue);
			}
			if (localName.equalsIgnoreCase("stamp_thumbnailpath4")) {
				currentProfile.setStamp_thumbnailpath4(currentValue);
			}
			if (localName.equalsIgnoreCase("stamp_thumbnailpath5")) {
				currentProfile.setStamp_thumbnailpath5(currentValue);
			}
			if (localName.equalsIgnoreCase("stamp_thumbnailpath6")) {
				currentProfile.setStamp_thumbnailpath6(currentValue);
			}
			if (localName.equalsIgnoreCase("stamp_thumbnailpath7")) {
				currentProfile.setStamp_thumbnailpath7(currentValue);
			}
			if (localName.equalsIgnoreCase("stamp_thumbnailpath8")) {
				currentProfile.setStamp_thumbnailpath8(currentValue);
			}
			if (localName.equalsIgnoreCase("background_image_m")) {
				currentProfile.setBackground_image_m(currentValue);
			}

			// An empty number is 0, as one left out. Non-numeric or out-of-int-range text throws
			// NumberFormatException, and that ends the parse. This holds for every number below.
			if (localName.equalsIgnoreCase("id")) {
				currentProfile.setId(number(currentValue));
			}
			if (localName.equalsIgnoreCase("artwork_id")) {
				currentProfile.setArtwork_id(number(currentValue));
			}

			if (localName.equalsIgnoreCase("followers")) {
				currentProfile.setFollowers(number(currentValue));
			}
			if (localName.equalsIgnoreCase("stamps")) {
				currentProfile.setStamps(number(currentValue));
			}
			if (localName.equalsIgnoreCase("ranking")) {
				currentProfile.setRanking(number(currentValue));
			}
			if (localName.equalsIgnoreCase("ranking_status")) {
				currentProfile.setRanking_status(number(currentValue));
			}			if (localName.equalsIgnoreCase("friendships")) {
				currentProfile.setFriendships(number(currentValue));
			}
			if (localName.equalsIgnoreCase("downloadcount")) {
				currentProfile.setDownloadcount(number(currentValue));
			}
			if (localName.equalsIgnoreCase("download_count")) {
				currentProfile.setDownload_count(number(currentValue));
			}
			if (localName.equalsIgnoreCase("tag_count")) {
				currentProfile.setTag_count(number(currentValue));
			}
			if (localName.equalsIgnoreCase("stamp_count")) {
				currentProfile.setStamp_count(number(currentValue));
			}
			if (localName.equalsIgnoreCase("tag1")) {
				currentProfile.setTag1(currentValue);
			}
			if (localName.equalsIgnoreCase("tag2")) {
				currentProfile.setTag2(currentValue);
			}
			if (localName.equalsIgnoreCase("tag3")) {
				currentProfile.setTag3(currentValue);
			}
			if (localName.equalsIgnoreCase("tag4")) {
				currentProfile.setTag4(currentValue);
			}
			if (localName.equalsIgnoreCase("tag5")) {
				currentProfile.setTag5(currentValue);
			}
			if (localName.equalsIgnoreCase("tag6")) {
				currentProfile.setTag6(currentValue);
			}
			if (localName.equalsIgnoreCase("tag7")) {
				currentProfile.setTag7(currentValue);
			}
			if (localName.equalsIgnoreCase("tag8")) {
				currentProfile.setTag8(currentValue);
			}
			if (localName.equalsIgnoreCase("tag9")) {
				currentProfile.setTag9(currentValue);
			}
			if (localName.equalsIgnoreCase("tag10")) {
				currentProfile.setTag10(currentValue);
			}
			
			if (localName.equalsIgnoreCase("pickup_followers")) {//フォロワーの数
				currentProfile.setPickup_followers(number(currentValue));
			}
			if (localName.equalsIgnoreCase("follower_image_s0")) {//フォロワーのイメージ0
				currentProfile.setFollower_image_s0(currentValue);
			}
			if (localName.equalsIgnoreCase("follower_image_s1")) {//フォロワーのイメージ1
				currentProfile.setFollower_image_s1(currentValue);
			}
			if (localName.equalsIgnoreCase("follower_image_s2")) {//フォロワーのイメージ2
				currentProfile.setFollower_image_s2(currentValue);
			}
			if (localName.equalsIgnoreCase("follower_image_s3")) {//フォロワーのイメージ3
				currentProfile.setFollower_image_s3(currentValue);
			}
			if (localName.equalsIgnoreCase("pickup_followees")) {//フォローの数
				currentProfile.setPickup_followees(number(currentValue));
			}
			if (localName.equalsIgnoreCase("followee_image_s0")) {//フォローのイメージ0
				currentProfile.setFollowee_image_s0(currentValue);
			}
			if (localName.equalsIgnoreCase("followee_image_s1")) {//フォローのイメージ1
				currentProfile.setFollowee_image_s1(currentValue);
			}
			if (localName.equalsIgnoreCase("followee_image_s2")) {//フォローのイメージ2
				currentProfile.setFollowee_image_s2(currentValue);
			}
			if (localName.equalsIgnoreCase("followee_image_s3")) {//フォローのイメージ3
				currentProfile.setFollowee_image_s3(currentValue);
			}

		}
		// count is read only inside anonymous_followers. A count tag anywhere else is ignored.
		if (startAnonymousFollower) {
			if(localName.equalsIgnoreCase("count")){
				anonymousFollowerCount = number(currentValue);
			}

		}
	}

	/** The number that text holds: 0 for empty text, as for a field the server left out. */
	static int number(String text) {
		return text.length() == 0 ? 0 : Integer.parseInt(text);
	}

}
