/*
 * Sends a fire-and-forget GET to a per-artwork server endpoint on a background thread, building
 * the path from the artwork id given to the constructor. The status code is turned into a string,
 * but onPostExecute ignores it, and failures are only printed.
 */
package jp.privilin.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncHttpRequestKickUrl extends AsyncTask<Uri.Builder, Void, String> {

	private Activity mainActivity;
    private int artwork_id;

	public AsyncHttpRequestKickUrl(Activity activity, int artwork_id)
	{
		mainActivity = activity;
        this.artwork_id = artwork_id;
	}

	@Override
	protected String doInBackground(Uri.Builder... b) {

        int responseCode = 0;
		HttpURLConnection con = null;

		try {
            //URL
            String sUrl = "http://www.service.example/api/artworks/"+artwork_id+"/increase_previews_count";

			URL url = new URL(sUrl);

			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.connect();
            responseCode = con.getResponseCode();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null)
				con.disconnect();
		}

		// "0" means no status was read because an exception was thrown first.
		return Integer.toString(responseCode);
	}

	@Override
	protected void onPostExecute(String result) {
		//do nothing
	}
}
