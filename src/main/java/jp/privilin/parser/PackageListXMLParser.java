/*
 * Parses a package-list XML reply with SAX into PackageList objects, one per list element, and
 * reads the count found inside anonymous_followers. startElement resets the captured text and, on
 * data, list or anonymous_followers, clears the results or switches which section is active.
 * characters gathers the element text, and endElement stores it into the current package or the
 * count. A data start must come before the first list end, because only it creates the result
 * list.
 */
package jp.privilin.parser;

import java.util.ArrayList;

import jp.privilin.valueset.PackageList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PackageListXMLParser extends DefaultHandler{
	
	/**
	 * Static, like the results below: every instance shares one current package and one result
	 * list, so a later parse from any instance replaces what an earlier one left.
	 */
	private static PackageList currentPackage;
	public static ArrayList<PackageList> sitesAllList = null;
	public static ArrayList<PackageList> getSitesAllList() {
		return sitesAllList;
	}

	public static int anonymousFollowerCount=0;
	public static int getAnonymousFolloweCount(){
		return anonymousFollowerCount;
	}

	/**
	 * The text after a start tag is captured, its pieces joined up to the end tag. An element with
	 * no text is stored as empty text.
	 */
	Boolean currentElement = false;
	String currentValue = null;
	Boolean joinText = false;
	/**
	 * start holds from a list start to its end, and startAnonymousFollower from an
	 * anonymous_followers start to its end; opening one clears the other, so each end tag is read
	 * in at most one of the two sections.
	 */
	Boolean start = false;
	Boolean startAnonymousFollower = false;
	
	/**
	 * 要素の開始タグを読み込む時に毎回呼び出される
	 * 
	 */

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		currentElement = true;
		currentValue = "";

		if (localName.equals("data")){

			sitesAllList = new ArrayList<PackageList>();
			anonymousFollowerCount =0;
			
		} else if (localName.equals("list")){
			start = true;
			startAnonymousFollower=false;
			currentPackage = new PackageList();
			
		} else if (localName.equals("anonymous_followers")){
			start = false;
			startAnonymousFollower=true;
		}


	}

	@Override
	public void characters(char[] ch, int start, int length)throws SAXException {

		// One element's text can arrive over several calls, split around an entity: A&amp;B may
		// come as A, &, B. The first call replaces currentValue and the rest are appended, giving
		// A&B.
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
		// Clearing both flags keeps whitespace after an end tag, up to the next start tag, out of
		// currentValue.
		currentElement = false;
		joinText = false;

		if (localName.equals("list")){
			start = false;

			// start is already false here, so the field checks below skip the list tag itself.
			sitesAllList.add(currentPackage);
		}else if (localName.equals("anonymous_followers")){
			startAnonymousFollower=false;
		}
		if (start) {
			
			// Every value, counts included, is kept as text, so none of these fields can throw
			// NumberFormatException.
			if (localName.equalsIgnoreCase("id")) {
				currentPackage.setId(currentValue);
			}
			if (localName.equalsIgnoreCase("title")) {
				currentPackage.setTitle(currentValue);
			}
			if (localName.equalsIgnoreCase("description")) {
				currentPackage.setDescription(currentValue);
			}
			if (localName.equalsIgnoreCase("path")) {
				currentPackage.setPath(currentValue);
			}
			if (localName.equalsIgnoreCase("thumbnailpath")) {
				currentPackage.setThumbnailpath(currentValue);
			}
			if (localName.equalsIgnoreCase("icon_path")) {
				currentPackage.setIcon_path(currentValue);
			}
			if (localName.equalsIgnoreCase("icon_thumbnailpath")) {
				currentPackage.setIcon_thumbnailpath(currentValue);
			}
			if (localName.equalsIgnoreCase("device_preview_path")) {
				currentPackage.setDevice_preview_path(currentValue);
			}

			if (localName.equalsIgnoreCase("device_preview_thumbnailpath")) {
				currentPackage.setDevice_preview_thumbnailpath(currentValue);
			}
			
			if (localName.equalsIgnoreCase("previews_count")) {
				currentPackage.setPreviews_count(currentValue);
			}
			if (localName.equalsIgnoreCase("downloads_count")) {
				currentPackage.setDownloads_count(currentValue);
			}
			if (localName.equalsIgnoreCase("official_icons_count")) {
				currentPackage.setOfficial_icons_count(currentValue);
			}
			if (localName.equalsIgnoreCase("official_walls_count")) {
				currentPackage.setWalls_count(currentValue);
			}
			if (localName.equalsIgnoreCase("official_wall_path_0")) {
				currentPackage.setWall_path0(currentValue);
			}
			if (localName.equalsIgnoreCase("official_wall_thumbnailpath_0")) {
				currentPackage.setWall_thumbnailpath0(currentValue);
			}
		}
		// The count is handled the same way as in FollowShowXMLParser: empty text is 0, and
		// non-numeric text throws NumberFormatException.
		if (startAnonymousFollower) {
			if(localName.equalsIgnoreCase("count")){
				anonymousFollowerCount = FollowShowXMLParser.number(currentValue);
			}

		}
	}

}
