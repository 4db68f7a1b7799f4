/*
 * Drives both site screens under Robolectric by pointing each WebView at pages served by
 * LocalPages and clicking the floating button to start a scrape. The tests then wait on the main
 * looper for the resulting dialog or toast and check titles, sizes and the queued DownloadManager
 * request. Index 0 of screens, sites and tutorials is FBdata and index 1 is InstaActivity. Further
 * tests cover the start URL, that a page load leaves no dialog showing, the tutorial on unrelated
 * pages and back-key handling.
 */
package com.priletia.easyvideodownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** The Facebook (FBdata) and Instagram (InstaActivity) screens, against pages served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The site host is carried in the path, so a local URL still reads as a story or post address
     * to the screen, which the scrape tests rely on.
     */
    static final String STORY = "/m.facebook.com/story.php";
    static final String POST = "/instagram.com/p/ABC/";
    /**
     * The JSON in data-store gives a video type and an escaped src. LocalPages replaces HOST, so
     * the src points at the local v.mp4 with its query kept.
     */
    static final String VIDEO_STORY =
            "<div data-store='{\"type\":\"video\",\"src\":\"http:\\/\\/HOST\\/v.mp4?a=1&b=2\",\"width\":400}'>";

    /**
     * JUnit makes a new test instance per method, so every test gets its own freshly built pair of
     * screens.
     */
    Activity[] screens = {
            Robolectric.buildActivity(FBdata.class).setup().get(),
            Robolectric.buildActivity(InstaActivity.class).setup().get()};
    String[] sites = {"http://m.facebook.com/", "http://www.instagram.com/"};
    int[] tutorials = {R.drawable.fbtut, R.drawable.instatut};

    static WebView web(Activity screen) {
        return screen.findViewById(R.id.webView1);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Loads the page, clicks the floating button and waits for the scrape's size dialog. */
    static Dialog scrape(Activity screen, String url) throws InterruptedException {
        web(screen).loadUrl(url);
        screen.findViewById(R.id.fab).performClick();
        // Waiting for the download button tells the size dialog apart from any dialog shown before
        // it.
        LocalPages.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.instadown) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Loads the page, clicks the floating button and waits for the scrape's toast. */
    static String toast(Activity screen, String url) throws InterruptedException {
        // The count is taken before loading so that a toast from an earlier step is not mistaken
        // for this scrape's.
        int shown = ShadowToast.shownToastCount();
        web(screen).loadUrl(url);
        screen.findViewById(R.id.fab).performClick();
        LocalPages.await(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    static ShadowDownloadManager.ShadowRequest onlyDownload(Activity screen) {
        ShadowDownloadManager downloads = shadowOf(screen.getSystemService(DownloadManager.class));
        // Fails if the click queued no request or more than one.
        assertEquals(1, downloads.getRequestCount());
        return shadowOf(downloads.getRequest(0));
    }

    @Test
    public void eachScreenOpensItsSiteWithItsButton() {
        for (int i = 0; i < 2; i++) {
            assertEquals(sites[i], web(screens[i]).getUrl());
            assertNotNull(screens[i].findViewById(R.id.fab));
        }
    }

    @Test
    public void pageLoadLeavesNoSpinner() {
        for (Activity screen : screens) {
            WebViewClient client = shadowOf(web(screen)).getWebViewClient();
            // Calls the client's start and finish callbacks in that order, as a real load would.
            // Any dialog the start shows must be gone after the finish.
            client.onPageStarted(web(screen), web(screen).getUrl(), null);
            client.onPageFinished(web(screen), web(screen).getUrl());
        }
        // getShownDialogs includes dialogs already dismissed, so every dialog from this test is
        // checked.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void facebookStoryVideoIsQueued() throws Exception {
        try (LocalPages pages = new LocalPages(Map.of(STORY, VIDEO_STORY))) {
            Dialog dialog = scrape(screens[0], pages.url(STORY + "?story_fbid=123&id=456"));
            assertEquals("Facebook Video", text(dialog, R.id.instatitle));
            // LocalPages sends a Content-Length of 1,572,864 bytes, which is 1.5 × 1024 × 1024, so
            // the label reads 1.5MB.
            assertEquals("1.5MB", text(dialog, R.id.instasize));

            dialog.findViewById(R.id.instadown).performClick();
            ShadowDownloadManager.ShadowRequest request = onlyDownload(screens[0]);
            assertEquals(pages.url("/v.mp4?a=1&b=2"), request.getUri().toString());
            // The title is fb, then story_fbid 123, then .mp4, joined directly to the dialog
            // title.
            assertEquals("fb123.mp4Facebook Video", request.getTitle());
            // The file is named after story_fbid, so 123 from the URL gives Download/123.mp4.
            assertTrue(request.getDestination().getPath().endsWith("/Download/123.mp4"));
            assertEquals("download added", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void facebookStoryWithoutVideoOrPageSaysSo() throws Exception {
        try (LocalPages pages = new LocalPages(Map.of(STORY, VIDEO_STORY))) {
            String story = pages.url(STORY + "?story_fbid=123&id=456");
            // A successful scrape runs first, so the failure toasts below come from a screen that
            // has already scraped once.
            scrape(screens[0], story);
            // No page is mapped at the /x path, so the server returns an empty html page with no
            // video in it.
            String noVideo = pages.url("/x" + STORY + "?story_fbid=7&id=8");
            assertEquals("could not fetch data of this video", toast(screens[0], noVideo));
            // With the server stopped, the next fetch cannot connect, which yields the connection
            // message instead of the missing-video one.
            pages.close();
            assertEquals("Check your Internet connection", toast(screens[0], story));
        }
    }

    @Test
    public void instagramPostVideoIsQueuedUnderItsTitle() throws Exception {
        String page = "<meta property=\"og:video\" content=\"http://HOST/clip.mp4\">"
                + "<meta property=\"og:title\" content=\"My clip\">";
        try (LocalPages pages = new LocalPages(Map.of(POST, page))) {
            Dialog dialog = scrape(screens[1], pages.url(POST));
            assertEquals("My clip", text(dialog, R.id.instatitle));
            assertEquals("1.5MB", text(dialog, R.id.instasize));

            dialog.findViewById(R.id.instadown).performClick();
            ShadowDownloadManager.ShadowRequest request = onlyDownload(screens[1]);
            assertEquals(pages.url("/clip.mp4"), request.getUri().toString());
            assertEquals("My clip", request.getTitle());
            // Spaces in the title become underscores in the file name, so My clip gives
            // My_clip.mp4.
            assertTrue(request.getDestination().getPath().endsWith("/Download/My_clip.mp4"));
            assertEquals("download added", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void instagramPostWithoutVideoSaysSo() throws Exception {
        try (LocalPages pages = new LocalPages(Map.of())) {
            // With no pages mapped, the post path returns an empty html page, and this screen
            // answers with the connection message.
            assertEquals("Check your Internet connection", toast(screens[1], pages.url(POST)));
            // The latest dialog lacks the download button, so no size dialog was shown.
            assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.instadown));
        }
    }

    @Test
    public void otherPagesShowTheTutorial() {
        for (int i = 0; i < 2; i++) {
            // An explore page is neither a story nor a post, so the button shows the tutorial and
            // no server is needed.
            web(screens[i]).loadUrl(sites[i] + "explore/");
            screens[i].findViewById(R.id.fab).performClick();
            ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.tutimage);
            // Each screen's tutorial drawable is identified by the resource id its background was
            // created from.
            assertEquals(tutorials[i], shadowOf(image.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void backStepsThroughHistoryThenCloses() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        for (int i = 0; i < 2; i++) {
            // Two history entries leave one step back, so the first press calls goBack once and is
            // consumed without finishing.
            shadowOf(web(screens[i])).pushEntryToHistory(sites[i]);
            shadowOf(web(screens[i])).pushEntryToHistory(sites[i] + "explore/");
            assertTrue(screens[i].onKeyDown(KeyEvent.KEYCODE_BACK, back));
            assertEquals(1, shadowOf(web(screens[i])).getGoBackInvocations());
            assertFalse(screens[i].isFinishing());
            // With nothing left to go back to, the second press finishes the screen.
            screens[i].onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertTrue(screens[i].isFinishing());
        }
    }
}
