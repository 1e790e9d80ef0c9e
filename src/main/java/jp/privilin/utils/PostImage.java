/*
 * Uploads a local image as a multipart HTTP POST and reports success or failure through a
 * callback, with a progress dialog shown for the whole operation. The constructor stores the form
 * values and shows the dialog right away. upload() does the network work on a new thread. That
 * thread sends an OK or error message to a Handler, which dismisses the dialog and calls the
 * registered callback. The image is decoded, re-encoded as PNG into the app cache directory, and
 * sent with title, uid, category, locale and tags fields.
 */
package jp.privilin.utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import jp.privilin.Delegate.MyCallbackClass;
import jp.privilin.diy_icon.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public class PostImage {
	private Context context;
	/**
	 * Message codes the worker thread sends to the handler; the handler's switch turns them into
	 * the success or error callback.
	 */
	private final int WHAT_UPLOAD_OK = 1;
	private final int WHAT_UPLOAD_ERROR = 0;
	private ProgressDialog progressDialog;
	private String pathImage;
	private String url;
	private String tilte;
	private String category;
	private String userId;
	private String tags;
	private String locale;

	/**
	 * Stays null until registerCallback is called, and handleMessage calls it without a check, so
	 * it must be registered before the upload finishes.
	 */
	MyCallbackClass myCallbackClass;

	public void registerCallback(MyCallbackClass myCallbackClass) {
		this.myCallbackClass = myCallbackClass;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Dismissed before the switch, so the dialog closes on both outcomes and also for an
			// unknown message code.
			progressDialog.dismiss();
			switch (msg.what) {
			case WHAT_UPLOAD_OK:
				myCallbackClass.callbackReturn();
				break;
			case WHAT_UPLOAD_ERROR:
				myCallbackClass.callbackReturnError();
				break;
			}
		}
	};

	public PostImage(Context context, String pathImage, String url,
			String tilte, String category, String userId, String tags,
			String locale) {
		this.context = context;
		this.pathImage = pathImage;
		this.url = url;
		this.tilte = tilte;
		this.category = category;
		this.userId = userId;
		this.tags = tags;
		this.locale = locale;
		init();
	}

	/**
	 * Runs from the constructor, so just creating a PostImage shows the dialog, even if upload()
	 * is never called.
	 */
	private void init() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getResources().getString(R.string.uploading));
		progressDialog.show();
	}

	/**
	 * Every call starts a separate thread, and every thread writes the same cache file name.
	 */
	public void upload() {
		new Thread() {
			public void run() {
				if (uploadPictureWithUrl(pathImage, url, tilte, category, userId, tags, locale)) {
					handler.sendEmptyMessage(WHAT_UPLOAD_OK);
				} else
					handler.sendEmptyMessage(WHAT_UPLOAD_ERROR);
			};
		}.start();
	}

	/**
	 * Returns true only when the status line contains "HTTP/1.1 200 OK"; an IOException or
	 * ParseException anywhere leaves it false. The uid sent comes from default preferences, not
	 * from _uid.
	 */
	private boolean uploadPictureWithUrl(String path, String url, String _title,
			String _category, String _uid, String _tags, String _locale) {
		FileOutputStream fos = null;
		Bitmap bitmap = null;
		boolean result = false;
		HttpClient httpclient = null;
		try {
			bitmap = BitmapUtils.decodeFileImage(new File(path), 500, 667);
			// Fixed name in the cache directory, overwritten on every upload.
			File file = new File(context.getCacheDir(), "template-post.png");
			fos = new FileOutputStream(file);
			bitmap.compress(CompressFormat.PNG, 100, fos);
			// Closed and nulled here so the finally block does not close the stream a second time.
			fos.close();
			fos = null;

			// Only the written file is sent from here on, so the pixels are freed before the
			// network call.
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}

			httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpPost httppost = new HttpPost(url);
			Log.d("TSET", "FILE::" + file.exists());
			// uid of the current user, read from the default preferences
	        	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	        	String uid = sharedPreferences.getString("uid", "");
	        	// Appends a fixed suffix, e.g. "cat,dog" becomes "cat,dog/icon".
	        	String tags = _tags + "/" + "icon";
			Log.d("PostImage", "uploadPicture post url " + url);
			Log.d("PostImage", "uploadPicture tilte " + _title);
			Log.d("PostImage", "uploadPicture category " + _category);
			Log.d("PostImage", "uploadPicture uid " + uid);
			Log.d("PostImage", "uploadPicture locale " + _locale);
			Log.d("PostImage", "uploadPicture tags " + tags);
			MultipartEntity mpEntity = new MultipartEntity();
			ContentBody cbFile = new FileBody(file, "image/png");
			mpEntity.addPart("image", cbFile);
			// Title and tags carry an explicit UTF-8 charset; uid, category and locale use
			// StringBody's default.
			mpEntity.addPart("title", new StringBody(_title, "text/plain", Charset.forName("UTF-8")));
			mpEntity.addPart("uid", new StringBody(uid));
			mpEntity.addPart("category", new StringBody(_category));
			mpEntity.addPart("locale", new StringBody(_locale));
			mpEntity.addPart("tags", new StringBody(tags, "text/plain", Charset.forName("UTF-8")));

			httppost.setEntity(mpEntity);
			HttpResponse response;

			response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			
			String res = response.getStatusLine().toString();
			
			Log.d("PostImage", "response " + res);
			// Matches on the whole status line text: "HTTP/1.1 200 OK" counts as success, while
			// "HTTP/1.1 201 Created" or "HTTP/1.0 200 OK" do not.
			if (res.lastIndexOf("HTTP/1.1 200 OK") >= 0) {
				result = true;
			}
			if (resEntity != null) {
				// Reads the body to the end so the response is drained; the text itself is
				// discarded.
				EntityUtils.toString(resEntity);
			}

			if (resEntity != null) {
				resEntity.consumeContent();
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} finally {
			// shut down when the request throws too
			if (httpclient != null) {
				// Releases the client's connections; it sits in finally so this also happens when
				// execute or the file steps throw.
				httpclient.getConnectionManager().shutdown();
			}
			if (bitmap != null) {
				// Non-null here only if an exception skipped the earlier recycle.
				bitmap.recycle();
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;

	}

	/**
	 * Same flow as uploadPictureWithUrl, with three differences: the URL is fixed, the image part
	 * is named "stamp", and tags are sent without the "/icon" suffix.
	 */
	private boolean uploadPicture(String path, String _title,
			String _category, String _uid, String _tags, String _locale) {
		FileOutputStream fos = null;
		Bitmap bitmap = null;
		boolean result = false;
		HttpClient httpclient = null;
		try {
			bitmap = BitmapUtils.decodeFileImage(new File(path), 500, 667);
			File file = new File(context.getCacheDir(), "template-post.png");
			fos = new FileOutputStream(file);
			bitmap.compress(CompressFormat.PNG, 100, fos);
			fos.close();
			fos = null;

			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			String url = "http://www.photo-app.example/api/icon_categories/";
			httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpPost httppost = new HttpPost(url);
			Log.d("TSET", "FILE::" + file.exists());
			SharedPreferences sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			String uid = sharedPreferences.getString("uid", "");
			
			Log.d("PostImage", "uploadPicture post url " + url);
			Log.d("PostImage", "uploadPicture tilte " + _title);
			Log.d("PostImage", "uploadPicture category " + _category);
			Log.d("PostImage", "uploadPicture uid " + uid);
			Log.d("PostImage", "uploadPicture locale " + _locale);
			Log.d("PostImage", "uploadPicture tags " + _tags);
			MultipartEntity mpEntity = new MultipartEntity();
			ContentBody cbFile = new FileBody(file, "image/png");
			mpEntity.addPart("stamp", cbFile);
			mpEntity.addPart("title", new StringBody(_title, "text/plain",
					Charset.forName("UTF-8")));
			mpEntity.addPart("uid", new StringBody(uid));
			mpEntity.addPart("category", new StringBody(_category));
			mpEntity.addPart("locale", new StringBody(_locale));
			mpEntity.addPart("tags", new StringBody(_tags, "text/plain",
					Charset.forName("UTF-8")));

			httppost.setEntity(mpEntity);
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity resEntity = response.getEntity();

			String res = response.getStatusLine().toString();
			Log.d("PostImage", "response " + res);
			// Same status-line text match as in uploadPictureWithUrl, so any other status or
			// protocol version yields false.
			if(res.lastIndexOf("HTTP/1.1 200 OK") >= 0){
				result = true;
			}
			if (resEntity != null) {
				EntityUtils.toString(resEntity);
			}

			if (resEntity != null) {
				resEntity.consumeContent();
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} finally {
			// shut down when the request throws too
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
			if (bitmap != null) {
				bitmap.recycle();
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;

	}
}
