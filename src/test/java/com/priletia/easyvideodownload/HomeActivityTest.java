/*
 * Builds HomeActivity under Robolectric and checks that the grid has two tiles. It then checks
 * that each tile shows its site's label, icon resource and background colour, and that clicking it
 * starts the matching screen.
 */
package com.priletia.easyvideodownload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void tilesShowEachSiteAndOpenItsScreen() {
        // setup() carries the activity through creation to resumed, so onCreate has already
        // attached the adapter and click listener.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());

        // These four arrays are indexed by tile position: entry i is what tile i must show and
        // which screen it must start.
        String[] labels = {"Instagram", "Facebook"};
        int[] icons = {R.drawable.instagram, R.drawable.facebook};
        int[] colours = {R.color.insta, R.color.facebook};
        Class<?>[] screens = {InstaActivity.class, FBdata.class};
        for (int i = 0; i < 2; i++) {
            // Passing a null convertView makes the adapter build a fresh tile for this position
            // instead of reusing one.
            View tile = grid.getAdapter().getView(i, null, grid);
            assertEquals(labels[i], ((TextView) tile.findViewById(R.id.gridrtext1)).getText().toString());
            ImageView icon = tile.findViewById(R.id.gridrimage);
            // The shadow records which resource id the drawable was loaded from, so the icon is
            // compared by id rather than by pixels.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            ColorDrawable background = (ColorDrawable) tile.findViewById(R.id.ssid).getBackground();
            // The background colour is compared with the resolved colour value, not with the
            // colour resource id.
            assertEquals(activity.getColor(colours[i]), background.getColor());

            // performItemClick calls the listener set in onCreate with this position.
            // getNextStartedActivity takes the intent off the shadow's queue, so each pass reads
            // only its own tile's intent.
            grid.performItemClick(tile, i, 0);
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
