/*
 * Shows Instagram in a WebView and, when the floating button is pressed on a /p post page, offers
 * that post's video for download. The button handler opens a spinner and calls scrapeVideo, whose
 * worker thread runs fetchVideoInfo and then getFileSize. It then posts a Runnable to the main
 * thread that shows either a connection toast or a dialog with the title and size. That dialog's
 * button turns the title into a file name, queues the video with DownloadManager and tries to show
 * an interstitial ad. The worker and the Runnable exchange results only through fields.
 */
package com.priletia.easyvideodownload;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Activity that shows Instagram in a WebView and, from a post page, reads the page's og:video and
 * og:title to queue a download. url holds the page address, videoUrl the video address and title
 * the video title.
 */
public class InstaActivity extends AppCompatActivity {

    FloatingActionButton fab;
    WebView mWebView;
    Button btn1;
    ProgressBar pbar;
    String  videoid, furl;
    ProgressDialog progressBar;
    /**
     * The ad's onAdClosed listener is empty, so closing the ad simply returns to the page.
     */
    private InterstitialAd mInterstitialAd;private Handler handler;
    private int progressBarStatus = 0;
    private Handler progressBarHandler = new Handler();
    /**
     * Set by the worker when any scrape step throws, and cleared by the Runnable once it has shown
     * the toast.
     */
    private boolean fetchFailed = false;
    AdRequest adRequest2;
    /**
     * file_size starts as "1.0" and is replaced only by a size request that gets a valid URL, so
     * the dialog can show an earlier value.
     */
    String videoUrl="", title="", response="",url="", file_size="1.0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insta);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {


            }
        });
        // adRequest2 is assigned only here, and the download handler reuses it for every later
        // loadAd call.
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            adRequest2 = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest2);
        }
        progressBar = new ProgressDialog(this);
        progressBar.setCancelable(true);
        progressBar.setMessage("Loading ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setProgress(0);
        progressBar.show();
        fab = (FloatingActionButton) findViewById(R.id.fab);
        mWebView = (WebView) findViewById(R.id.webView1);
        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // loadUrl returns at once and page callbacks arrive later on the main thread, so the
        // client set next still receives the first onPageStarted.
        mWebView.loadUrl("http://www.instagram.com/");
        mWebView.setWebViewClient(new myWebClient());
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                url = mWebView.getUrl();
                if(url.contains("instagram.com/p")) {
                    String message = "";

                    // The video id is the value of the first query parameter
                    try {
                        URL pageUrl = new URL(url);
                        String query = pageUrl.getQuery();
                        String[] first = query.split("&");
                         message = first[0];
                        String[] first1 = message.split("=");
                        videoid = first1[1];


                    } catch (Exception e) {


                    }
                    progressBar = new ProgressDialog(InstaActivity.this);
                    progressBar.setCancelable(true);
                    progressBar.setMessage("Loading ...");
                    progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressBar.setProgress(0);
                    progressBar.show();
                    scrapeVideo();
                }
                else
                {
                    // Any page other than a post gets this transparent, untitled popup showing the
                    // instatut image.
                    final Dialog dialog = new Dialog(InstaActivity.this);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.tutorial_pop);

                    ImageView as = (ImageView) dialog.findViewById(R.id.tutimage);
                    as.setBackgroundResource(R.drawable.instatut);
                    dialog.show();

                }






            }
        });





    }



    /**
     * Sends a HEAD request and divides Content-Length by 1048576, keeping at most two fraction
     * digits in the default locale's format. Example: 2621440 bytes gives 2.5 and "2.5", and
     * 3145728 bytes gives "3". Any exception returns "1", so the dialog can show "1MB" without a
     * real size.
     */
    String getFileSize(URL url) {
        HttpURLConnection conn = null;
        String fs = "";
        try {
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("HEAD");
            conn.getInputStream();
            int cc=conn.getContentLength();
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            fs = df.format(cc / ((float) 1024*1024));
            return fs;
        }
        catch(Exception e)
        {
            return "1";
        }
        finally {
            conn.disconnect();
        }
    }


    /**
     * The page fetch and the size request run on a worker thread. The Runnable is posted through a
     * Handler made on the main thread, so the dialog is built there.
     */
    public void scrapeVideo() {
        try {
            new Thread() {
                public void run() {
                    // Stops the user from cancelling the spinner during the scrape, so it stays up
                    // until the posted Runnable dismisses it.
                    progressBar.setCancelable(false);
                    fetchVideoInfo();
                    try {
                        // When videoUrl is still empty, the constructor throws and file_size keeps
                        // its previous value, which starts as "1.0".
                        URL url = new URL(videoUrl);
                        file_size = getFileSize(url);

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    // Post the result back to the UI thread
                    progressBarHandler.post(new Runnable() {
                        public void run() {
                            // Any exception in fetchVideoInfo leads here, so a post without the
                            // tags gets the connection toast rather than a dialog.
                            if (fetchFailed) {
                                progressBar.dismiss();
                                fetchFailed = false;

                                Toast.makeText(getApplicationContext(), "Check your Internet connection", Toast.LENGTH_LONG).show();
                            }
                            else {
                                progressBar.dismiss();

                                try {

                                    final Dialog dialog = new Dialog(InstaActivity.this);
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setCancelable(true);
                                    dialog.setContentView(R.layout.delayytime_pop);

                                    Button as2 = (Button) dialog.findViewById(R.id.instadown);
                                    final TextView as3 = (TextView) dialog.findViewById(R.id.instasize);
                                    TextView as4 = (TextView) dialog.findViewById(R.id.instatitle);
                                    as4.setText(title);
                                    // Example: the title "my summer clip" splits on each
                                    // whitespace character into my, summer and clip, and becomes
                                    // "my_summer_clip.mp4". Two whitespace characters in a row
                                    // leave an empty piece, which gives a double underscore.
                                    final String fn = TextUtils.join("_", title.split("\\s")) + ".mp4";
                                    as3.setText(file_size + "MB");

                                    as2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            String dfn = "";
                                            // Strip characters that are not allowed in file names
                                            try {
                                                // Example: "a/b:_c.mp4" becomes "ab_c.mp4".
                                                dfn = fn.replaceAll("[\\\\/:*?\"<>|]", "");
                                            } catch (Exception e) {

                                            }
                                            // videoUrl is the og:video address. The og:title text
                                            // becomes the DownloadManager title.
                                            downloadFromUrl(videoUrl, title, dfn);
                                            dialog.dismiss();
                                            Toast.makeText(getApplicationContext(), "download added", Toast.LENGTH_LONG).show();
                                            // showInterstitial shows only an ad already loaded at
                                            // this moment. The loadAd request just started is
                                            // asynchronous and is not waited for.
                                            mInterstitialAd.loadAd(adRequest2);
                                            showInterstitial();

                                        }
                                    });


                                    dialog.show();


                                } catch (Exception e) {
                                    Toast.makeText(InstaActivity.this, "could not fetch data of this video", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                }




                // first() returns null when a tag is absent. The resulting exception, like a failed
                // fetch, sets fetchFailed, so the toast shows instead of a dialog with empty or
                // earlier values. videoUrl is cleared first, so a failed scrape sends no size request
                // for an earlier video.
                public void fetchVideoInfo() {
                    videoUrl = "";
                    try {


                        // Read the video URL and title from the page's Open Graph tags
                        Document doc = null;
                        doc = Jsoup.connect(url).get();
                        // When the meta tag exists but has no content attribute, attr returns an
                        // empty string instead of throwing. videoUrl then stays empty while
                        // fetchFailed stays false.
                        videoUrl = doc.select("meta[property=og:video]").first().attr("content");
                        // This runs after videoUrl is set, so a page with og:video but no og:title
                        // throws with videoUrl already filled in. The toast still shows, because
                        // fetchFailed becomes true.
                        title = doc.select("meta[property=og:title]").first().attr("content");

                    } catch (Exception e) {
                        fetchFailed = true;
                    }


                }
            }.start();

        } catch (Exception e) {

        }

    }



    @SuppressLint("NewApi")
    private void downloadFromUrl(String downloadUrl, String downloadTitle, String fileName) {
        // DownloadManager.Request accepts only http and https URIs, so videoUrl must be an
        // absolute web address.
        Uri uri = Uri.parse(downloadUrl);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(downloadTitle);
        // Media scanning and completed-download notification visibility need API 11, so older
        // devices queue the download without them.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        // The file goes to the public Downloads directory under the cleaned name. enqueue returns
        // at once, and the system service performs the download.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,  fileName);
        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    /**
     * Returning false keeps navigation inside the WebView. Each page start dismisses the dialog in
     * progressBar and replaces it with a new one, and page finish dismisses that.
     */
    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.dismiss();
            progressBar = new ProgressDialog(InstaActivity.this);
            progressBar.setCancelable(true);
            progressBar.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.dismiss();
        }
    }




    /**
     * Back steps through the WebView history and finishes the activity only when there is no
     * earlier page. Returning true stops the default back handling; other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing when no ad has finished loading; there is no retry or queued show.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

}
