/*
 * Asks the server for a user id with a GET to the URL given to the constructor, parses the XML
 * reply and stores the id in the app's default SharedPreferences under "uid". The network call and
 * the parsing run in doInBackground. Only the preference write happens in onPostExecute on the UI
 * thread, and only when a value was found. The Uri.Builder arguments are not read.
 */
package jp.privilin.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class AsyncHttpRequestRegistUID extends AsyncTask<Uri.Builder, Void, String> {

	private Activity mainActivity;
	/**
	 * Taken from the activity in the constructor, so onPostExecute can write the id without going
	 * back to the activity.
	 */
	private SharedPreferences preferences;
	private String url;

	public AsyncHttpRequestRegistUID(Activity activity, String url)
	{
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		mainActivity = activity;
		this.url = url;
		System.out.println("Create UID = "+this.url);
	}

	@Override
	protected String doInBackground(Uri.Builder... b) {

		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet();
		BufferedReader in = null;
		String newUid = null;

		try {
			httpGet.setURI(new URI(url));

			HttpResponse response = httpClient.execute(httpGet);

            //レスポンスコード（ステータスコード）の取得
            int statusCode = response.getStatusLine().getStatusCode();
			System.out.println("code UID = "+statusCode);

			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";

			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			// The reader is closed here and again in finally; closing it twice has no effect, and
			// the second close matters only when reading threw before this line.
			in.close();

			String body = sb.toString();

			InputStream is = new ByteArrayInputStream(body.getBytes("UTF-8"));

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// エンティティ参照を展開しない
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document doc = builder.parse(is);

			doc.getDocumentElement().normalize();

			NodeList nodes = doc.getElementsByTagName("uid");

			// Takes the text of the first uid element. With no such element, or an empty one,
			// item(0) or getFirstChild() is null, the NullPointerException lands in the catch
			// block and the method returns null.
			newUid = nodes.item(0).getFirstChild().getNodeValue();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Shutting down the connection manager releases this one-off client's connections
			// whether or not the request succeeded.
			httpClient.getConnectionManager().shutdown();
		}

		return newUid;
	}

	@Override
	protected void onPostExecute(String result) {
		// a failed registration gives null and keeps the stored uid
		if (result == null) {
			return;
		}
		// アプリに保存
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("uid", result);
		// commit writes synchronously, so the new id is in preferences before this method returns.
		editor.commit();

		System.out.println("NEW UID = "+result);
	}
}
