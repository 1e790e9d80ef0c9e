/*
 * Sends a GET to the first URL passed to execute and reports the HTTP status as a string, printing
 * it to standard output. onPostExecute does nothing with the result, so the code is seen only in
 * the log or through AsyncTask.get().
 */
package jp.privilin.utils;

import android.app.Activity;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

//非同期でHTTP通信する
public class AsyncHttpRequestUrl extends AsyncTask<String, Void, String> {

	private String ReceiveStr;
	public Activity mainActivity;


	public AsyncHttpRequestUrl(Activity activity)
	{
		mainActivity = activity;
	}

	@Override
	protected String doInBackground(String... sUrl) {

		int responseCode = 0;
		HttpURLConnection con = null;

		try {
			URL url = new URL(sUrl[0]);

			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.connect();
            //レスポンスコード（ステータスコード）の取得
			responseCode = con.getResponseCode();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null)
				con.disconnect();
		}

        // An exception before the status is read leaves responseCode at 0, giving "0"; a reply
        // that is not valid HTTP can give "-1" from getResponseCode.
        String codeString = Integer.toString(responseCode);

        System.out.println("code------------ "+codeString);

		return codeString;
	}

	@Override
	protected void onPostExecute(String result) {
		//do nothing
	}
}
