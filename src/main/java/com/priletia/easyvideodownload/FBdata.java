/*
 * Shows the mobile Facebook site in a WebView and, when the floating button is pressed on a story
 * page, scrapes that page for a video address and offers the video for download. The button
 * handler reads videoid from the page URL, opens a spinner and calls scrapeVideo. Its worker
 * thread fills furl through fetchVideoInfo and file_size through getFileSize, then posts a
 * Runnable to the main thread that shows either a size dialog or a connection toast. The dialog's
 * download button hands furl to DownloadManager and then tries to show an interstitial ad. These
 * steps pass url, furl, videoid, file_size, fetchFailed and progressBar to each other through
 * fields, so url must be set before scrapeVideo runs.
 */
package com.priletia.easyvideodownload;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class FBdata extends AppCompatActivity {

    FloatingActionButton fab;
    WebView mWebView;
    Button btn1;
    ProgressBar pbar;
    /**
     * url is the WebView address captured when the button is pressed, and it is the page Jsoup
     * fetches. furl is the scraped video address, and videoid names the saved file.
     */
    String url, videoid, furl;
    /**
     * Always the most recently created spinner. onCreate, the button handler and onPageStarted
     * each replace it, and every dismiss call acts on whichever dialog it holds at that moment.
     */
    ProgressDialog progressBar;
    private InterstitialAd mInterstitialAd;
    private Handler handler;
    private int progressBarStatus = 0;
    private Handler progressBarHandler = new Handler();
    /**
     * Written by the worker thread, then read and reset by the Runnable it posts, so a failure is
     * reported once and the next scrape starts with the flag cleared.
     */
    private boolean fetchFailed = false;
    AdRequest adRequest2;
    /**
     * Megabyte text from getFileSize. It is written on the worker thread and shown in the dialog
     * as file_size + "MB".
     */
    String file_size;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Interstitial ad tried after a download is queued. Its onAdClosed does nothing, so
        // closing the ad returns straight to the page.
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

        // This spinner covers the first page load. onPageStarted dismisses it before it opens its
        // own.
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
        // client set on the next line still receives onPageStarted for this first load.
        mWebView.loadUrl("http://m.facebook.com/");
        mWebView.setWebViewClient(new FBdata.myWebClient());
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only story.php pages are scraped; any other page gets the tutorial popup.
                // Example: for m.facebook.com/story.php?story_fbid=123&id=456 the query splits to
                // "story_fbid=123", so videoid becomes "123". When the URL has no query, getQuery
                // returns null, the split throws, the exception is swallowed and videoid keeps its
                // previous value.
                url = mWebView.getUrl();
                if (url.contains("m.facebook.com/story.php")) {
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
                    // This is a new spinner for this scrape, and the posted Runnable in
                    // scrapeVideo dismisses it.
                    progressBar = new ProgressDialog(FBdata.this);
                    progressBar.setCancelable(true);
                    progressBar.setMessage("Loading ...");
                    progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressBar.setProgress(0);
                    progressBar.show();
                    scrapeVideo();
                } else {

                    final Dialog dialog = new Dialog(FBdata.this);
                    // A transparent window background and no title bar leave only the tutorial_pop
                    // layout visible.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.tutorial_pop);

                    ImageView as = (ImageView) dialog.findViewById(R.id.tutimage);
                    as.setBackgroundResource(R.drawable.fbtut);
                    dialog.show();

                }


            }
        });
    }


    /**
     * Sends a HEAD request and converts Content-Length to megabytes with at most two fraction
     * digits, in the default locale's number format. Example: 1572864 / 1048576 = 1.5 gives "1.5",
     * and 5242880 bytes gives "5". Any exception during the request returns the text "1".
     */
    String getFileSize(URL url) {
        HttpURLConnection conn = null;
        String fs = "";
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("HEAD");
            conn.getInputStream();
            int cc = conn.getContentLength();
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            // The float divisor forces floating-point division. Integer division would drop the
            // fraction and give 1 instead of 1.5 for 1572864 bytes.
            fs = df.format(cc / ((float) 1024 * 1024));
            return fs;
        } catch (Exception e) {
            return "1";
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Jsoup's fetch and the size request are network I/O, so they run on a worker thread.
     * progressBarHandler was created with the activity on the main thread, so the posted Runnable
     * and its dialog run there.
     */
    public void scrapeVideo() {
        try {
            new Thread() {
                public void run() {
                    // Stops the user from cancelling the spinner during the fetch, so it stays up
                    // until the posted Runnable dismisses it.
                    progressBar.setCancelable(false);
                    fetchVideoInfo();
                    try {
                        // furl comes from fetchVideoInfo just above. Both calls run in sequence on
                        // this one thread, so the size request always follows the scrape.
                        URL url = new URL(furl);
                        file_size = getFileSize(url);

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    // Post the result back to the UI thread
                    progressBarHandler.post(new Runnable() {
                        public void run() {
                            // Only an IOException from the page fetch sets this flag. Other scrape
                            // failures leave it false and go to the dialog branch, where building
                            // the dialog fails and shows the "could not fetch" toast instead.
                            if (fetchFailed) {
                                progressBar.dismiss();
                                fetchFailed = false;

                                Toast.makeText(getApplicationContext(), "Check your Internet connection", Toast.LENGTH_LONG).show();
                            }
                            else {
                                progressBar.dismiss();

                                try {

                                    final Dialog dialog = new Dialog(FBdata.this);
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setCancelable(true);
                                    dialog.setContentView(R.layout.delayytime_pop);

                                    Button as2 = (Button) dialog.findViewById(R.id.instadown);
                                    final TextView as3 = (TextView) dialog.findViewById(R.id.instasize);
                                    TextView as4 = (TextView) dialog.findViewById(R.id.instatitle);
                                    as4.setText("Facebook Video");
                                    // Example: a file_size of "1.5" is shown as "1.5MB".
                                    as3.setText(file_size + "MB");
                                    String regex = "story_fbid=(.+?)&";

                                    Pattern p = Pattern.compile(regex);
                                    Matcher m = p.matcher(furl);
                                    as2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // Strip characters that are not allowed in file names
                                            String dfn = (videoid + ".mp4").replaceAll("[\\\\/:*?\"<>|]", "");
                                            // The DownloadManager title joins "fb", the id, ".mp4"
                                            // and the label with no separators, e.g.
                                            // "fb123.mp4Facebook Video" for id 123, while the
                                            // saved file is dfn, e.g. "123.mp4". An id such as
                                            // "a:b?" would be cleaned to "ab.mp4".
                                            downloadFromUrl(furl, "fb" + videoid + ".mp4" + "Facebook Video", dfn);
                                            dialog.dismiss();
                                            Toast.makeText(getApplicationContext(), "download added", Toast.LENGTH_LONG).show();
                                            // showInterstitial shows only an ad that is already
                                            // loaded at that moment. loadAd starts an asynchronous
                                            // request that the next line does not wait for.
                                            mInterstitialAd.loadAd(adRequest2);
                                            showInterstitial();

                                        }
                                    });


                                    dialog.show();

                                } catch (Exception e) {
                                    Toast.makeText(FBdata.this, "could not fetch data of this video", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
                }


                // Fetches the page at url and keeps the last escaped "src" value that comes before
                // a "width" key. furl is cleared first, so when nothing matches the replace calls
                // throw, and the dialog code then fails on the null furl and toasts that the video
                // could not be fetched. A failed fetch sets fetchFailed instead.
                public void fetchVideoInfo() {
                    furl = null;
                    try {


                        Document doc = null;
                        // A network failure here throws IOException, which is the only case that
                        // sets fetchFailed.
                        doc = Jsoup.connect(url).get();


                        Elements scripts = doc.select("script");

                        // Take the last video source found in the page and unescape it
                        String Regex = "&quot;,&quot;src&quot;:&quot;(.+?)&quot;,&quot;width&";

                        Pattern p = Pattern.compile(Regex);
                        Matcher m = p.matcher(doc.html());
                        while (m.find()) {
                            furl = m.group(1);
                        }
                        Log.d("FBdata", "doInBackground: " + furl);
                        furl = furl.replace("\\", "/");
                        furl = furl.replace("//", "/");
                        furl = furl.replace("&amp;", "&");

                    } catch (Exception e) {
                        fetchFailed = e instanceof IOException;
                        e.printStackTrace();
                    }


                }
            }.start();

        } catch (Exception e) {

        }


    }

    @SuppressLint("NewApi")
    private void downloadFromUrl(String downloadUrl, String downloadTitle, String fileName) {
        // DownloadManager.Request accepts only http and https URIs, so the scraped address must be
        // absolute.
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
     * Returning false from shouldOverrideUrlLoading keeps every link inside this WebView. Page
     * start and finish drive the spinner held in progressBar.
     */
    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The dialog that the field holds closes and a new one opens on each page start, and
            // onPageFinished dismisses that one.
            progressBar.dismiss();
            progressBar = new ProgressDialog(FBdata.this);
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


        /**
         * Runs the same scrape as fetchVideoInfo as an AsyncTask. onPostExecute builds the size
         * dialog on the main thread.
         */
        private class PrefetchData extends AsyncTask<Void, Void, Void> {


            private ProgressDialog pdialog;


            protected void onPreExecute() {
                super.onPreExecute();

            }

            /**
             * Runs the same fetch and unescaping as fetchVideoInfo, except that furl is not
             * cleared first and no failure flag is set. After a failed fetch, furl keeps whatever
             * value it held before.
             */
            protected Void doInBackground(Void... arg0) {

                try {

                    Document doc = null;
                    doc = Jsoup.connect(url).get();


                    Elements scripts = doc.select("script");

                    String Regex = "&quot;,&quot;src&quot;:&quot;(.+?)&quot;,&quot;width&";

                    Pattern p = Pattern.compile(Regex);
                    Matcher m = p.matcher(doc.html());
                    while (m.find()) {
                        furl = m.group(1);
                    }
                    Log.d("FBdata", "doInBackground: " + furl);
                    furl = furl.replace("\\", "/");
                    furl = furl.replace("//", "/");
                    furl = furl.replace("&amp;", "&");

                } catch (Exception e) {
                    e.printStackTrace();
                }


                return null;
            }


            /**
             * Runs on the main thread after doInBackground. Any exception while building the
             * dialog becomes the "could not fetch" toast.
             */
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);


                try {

                    if (pdialog.isShowing()) {
                        pdialog.dismiss();
                    }

                    final Dialog dialog = new Dialog(FBdata.this);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.delayytime_pop);

                    final Button as2 = (Button) dialog.findViewById(R.id.instadown);
                    final TextView as3 = (TextView) dialog.findViewById(R.id.instasize);
                    TextView as4 = (TextView) dialog.findViewById(R.id.instatitle);
                    as4.setText("Facebook Video");
                    try {
                        URL url = new URL(furl);

                        file_size = getFileSize(url);

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    as3.setText(file_size + "MB");

                    String regex = "story_fbid=(.+?)&";

                    Pattern p = Pattern.compile(regex);
                    Matcher m = p.matcher(furl);


                    dialog.show();

                } catch (Exception e) {
                    Toast.makeText(FBdata.this, "could not fetch data of this video", Toast.LENGTH_LONG).show();
                }
            }

        }
    }


    /**
     * Back steps through the WebView history and finishes the activity only when there is no
     * earlier page. Returning true stops the default back handling; other keys fall through to
     * super.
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
     * Does nothing when the ad is not yet loaded; there is no retry or queued show.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

}
