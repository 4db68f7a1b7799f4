package com.priletia.easyvideodownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InstaActivityTest {

    static final String POST = "/instagram.com/p/ABC/";
    static final String POST_PAGE = "<html><head><meta property=\"og:video\" content=\"http://HOST/clip.mp4\">"
            + "<meta property=\"og:title\" content=\"My clip\"></head></html>";

    InstaActivity activity = Robolectric.buildActivity(InstaActivity.class).setup().get();
    WebView web = activity.findViewById(R.id.webView1);

    @Test
    public void opensInstagramWithItsButton() {
        assertEquals("http://www.instagram.com/", web.getUrl());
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
    public void postVideoIsQueuedUnderItsTitle() throws Exception {
        try (LocalPages pages = new LocalPages(Map.of(POST, POST_PAGE))) {
            web.loadUrl(pages.url(POST));
            activity.findViewById(R.id.fab).performClick();
            LocalPages.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.instadown) != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("My clip", FBdataTest.text(dialog, R.id.instatitle));
            assertEquals("1.5MB", FBdataTest.text(dialog, R.id.instasize));

            dialog.findViewById(R.id.instadown).performClick();
            ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
            assertEquals(pages.url("/clip.mp4"), request.getUri().toString());
            assertEquals("My clip", request.getTitle());
            assertEquals("My_clip.mp4", request.getDestination().getLastPathSegment());
            assertEquals("download added", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void otherPageShowsTutorial() {
        web.loadUrl("http://www.instagram.com/explore/");
        activity.findViewById(R.id.fab).performClick();
        ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.tutimage);
        assertEquals(R.drawable.instatut, shadowOf(image.getBackground()).getCreatedFromResId());
    }

    @Test
    public void backStepsThroughHistoryThenCloses() {
        shadowOf(web).pushEntryToHistory("http://www.instagram.com/");
        shadowOf(web).pushEntryToHistory("http://www.instagram.com/explore/");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
