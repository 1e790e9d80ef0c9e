/*
 * Server base addresses and the endpoint paths built from them when the class loads.
 * URL_SERVER_NEW_UID ends in "uid=", so callers append the id value directly.
 */
package jp.privilin.utils;

public class Constant {

    public static final String URL_SERVER_MAIN = "http://www.service.example";
    public static final String URL_SERVER_IMAGE = "http://contents.service.example";
    //DIYCategory取得
    public static final String URL_DIY = URL_SERVER_MAIN + "/api/icon_categories/";
    public static final String URL_SERVER_NEW_UID = URL_SERVER_MAIN + "/users/regist/ios.xml?uid=";
}
