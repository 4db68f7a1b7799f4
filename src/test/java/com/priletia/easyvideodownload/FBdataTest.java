package com.priletia.easyvideodownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.os.Environment;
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

@RunWith(RobolectricTestRunner.class)
public class FBdataTest {

    static final String STORY = "/m.facebook.com/story.php";
    static final String VIDEO_PAGE = "<html><body><div data-store='{\"type\":\"video\","
            + "\"src\":\"http:\\/\\/HOST\\/v.mp4?a=1&b=2\",\"width\":400}'></div></body></html>";

    FBdata activity = Robolectric.buildActivity(FBdata.class).setup().get();
    WebView web = activity.findViewById(R.id.webView1);

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void opensFacebookWithItsButton() {
        assertEquals("http://m.facebook.com/", web.getUrl());
        assertNotNull(activity.findViewById(R.id.fab));
    }

    @Test
    public void pageLoadLeavesNoSpinner() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, web.getUrl(), null);
        client.onPageFinished(web, web.getUrl());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void storyVideoIsQueuedForDownload() throws Exception {
        try (LocalPages pages = new LocalPages(Map.of(STORY, VIDEO_PAGE))) {
            web.loadUrl(pages.url(STORY + "?story_fbid=123&id=456"));
            activity.findViewById(R.id.fab).performClick();
            LocalPages.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.instadown) != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Facebook Video", text(dialog, R.id.instatitle));
            assertEquals("1.5MB", text(dialog, R.id.instasize));

            dialog.findViewById(R.id.instadown).performClick();
            ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
            assertEquals(1, downloads.getRequestCount());
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
            assertEquals(pages.url("/v.mp4?a=1&b=2"), request.getUri().toString());
            assertEquals("fb123.mp4Facebook Video", request.getTitle());
            assertEquals(Environment.DIRECTORY_DOWNLOADS + "/123.mp4",
                    request.getDestination().getPath().replaceAll(".*/(.*/.*)$", "$1"));
            assertEquals("download added", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void storyWithoutVideoSaysSo() throws Exception {
        try (LocalPages pages = new LocalPages(Map.of())) {
            web.loadUrl(pages.url(STORY + "?story_fbid=123&id=456"));
            activity.findViewById(R.id.fab).performClick();
            LocalPages.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("could not fetch data of this video", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void otherPageShowsTutorial() {
        web.loadUrl("http://m.facebook.com/home.php");
        activity.findViewById(R.id.fab).performClick();
        ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.tutimage);
        assertEquals(R.drawable.fbtut, shadowOf(image.getBackground()).getCreatedFromResId());
    }

    @Test
    public void backStepsThroughHistoryThenCloses() {
        shadowOf(web).pushEntryToHistory("http://m.facebook.com/");
        shadowOf(web).pushEntryToHistory("http://m.facebook.com/home.php");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
