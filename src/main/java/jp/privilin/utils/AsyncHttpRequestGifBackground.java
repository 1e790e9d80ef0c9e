/*
 * Loads an animated GIF from a URL on a background thread and shows it in the GifImageView found
 * inside the given header view. doInBackground opens a GET connection and decodes the buffered
 * response into a GifDrawable, returning null on any failure. onPostExecute then runs on the UI
 * thread and either shows that drawable or falls back to one of five bundled GIF resources picked
 * at random. The Uri.Builder arguments passed to execute are not read; the URL comes from the
 * constructor.
 */
package jp.privilin.utils;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import jp.privilin.diy_icon.R;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

//非同期でHTTP通信する
public class AsyncHttpRequestGifBackground  extends AsyncTask<Uri.Builder, Void, GifDrawable> {

    /**
     * Opened as given, so a null or malformed value ends in the catch block and the bundled
     * fallback image is shown.
     */
    private String gifUrl;
    /**
     * Searched for R.id.gifImageViewBG in onPostExecute; it must contain that view, because the
     * result is cast and used without a null check.
     */
    private View header;

    public AsyncHttpRequestGifBackground(View header, String gifUrl)
    {
        this.header = header;
        this.gifUrl = gifUrl;
    }

    @Override
    protected GifDrawable doInBackground(Uri.Builder... b) {

        GifDrawable gifFromStream = null;
        HttpURLConnection con = null;
        InputStream iStream = null;

        System.out.println("AsyncHttpRequestGifBackground = "+gifUrl);

        try {
            URL url = new URL(gifUrl);

            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.connect();
            int response_code = con.getResponseCode();
            System.out.println("AsyncHttpRequestGifBackground responseCode = "+response_code);

            // getInputStream throws for error statuses such as 404, so those responses also reach
            // the catch block and end in the fallback image.
            iStream = con.getInputStream();

            // The GifDrawable stream constructor needs a stream that supports mark and reset,
            // which BufferedInputStream provides.
            BufferedInputStream bis = new BufferedInputStream(iStream);
            gifFromStream = new GifDrawable(bis);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // released when an error status or a bad GIF throws too
            if (con != null)
                con.disconnect();
            try {
                if (iStream != null)
                    iStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Null here means the download or the decode failed; onPostExecute takes it as the signal
        // to use a bundled image.
        return gifFromStream;
    }

    @Override
    protected void onPostExecute(GifDrawable result) {

        GifImageView gifImageView = (GifImageView) header.findViewById(R.id.gifImageViewBG);
        if (result != null)
            gifImageView.setImageDrawable(result);
        else{
            //url無かった時
            //ランダムで選択してデフォルトのGIF画像をセット
            int randInt = new Random().nextInt(5) + 1;
            switch (randInt) {
                case 0:
                    gifImageView.setImageResource(R.drawable.gifbg1);
                    break;
                case 1:
                    gifImageView.setImageResource(R.drawable.gifbg2);
                    break;
                case 2:
                    gifImageView.setImageResource(R.drawable.gifbg3);
                    break;
                case 3:
                    gifImageView.setImageResource(R.drawable.gifbg4);
                    break;
                case 4:
                    gifImageView.setImageResource(R.drawable.gifbg5);
                    break;
                case 5:
                    gifImageView.setImageResource(R.drawable.gifbg1);
                    break;
                default:
                    gifImageView.setImageResource(R.drawable.gifbg3);
                    break;
            }
        }
    }
}
