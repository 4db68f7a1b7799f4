/*
 * Feeds two parallel lists, icons and labels, to a GridAdapter and turns the tapped tile's
 * position into the screen class to start. Nothing else is kept between taps.
 */
package com.priletia.easyvideodownload;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Launcher: a grid of the sites that have a screen. Each tile opens that site's screen.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Index i of this list and index i of labels together make tile i, as the grid test checks
     * position by position.
     */
    ArrayList<Integer> icons = new ArrayList<>(Arrays.asList(R.drawable.instagram, R.drawable.facebook));
    ArrayList<String> labels = new ArrayList<>(Arrays.asList("Instagram", "Facebook"));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        GridView grid = findViewById(R.id.grid);
        grid.setAdapter(new GridAdapter(this, icons, labels));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens InstaActivity and every other position opens FBdata, so any
                // tile added after the second would open FBdata too.
                startActivity(new Intent(HomeActivity.this, position == 0 ? InstaActivity.class : FBdata.class));
            }
        });
    }
}
