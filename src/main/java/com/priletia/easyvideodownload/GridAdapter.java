/*
 * Supplies the tiles of a grid of services. For each position, getView reuses or inflates a
 * grid_row view, writes the label and icon from the two lists, and picks the tile color by
 * comparing the label against fixed names. The adapter only reads the lists passed to its
 * constructor.
 */
package com.priletia.easyvideodownload;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid backed by two parallel lists: icons holds drawable ids and labels the text at the same index.
 * getCount uses icons, so labels must be at least as long.
 */
public class GridAdapter extends BaseAdapter {


    ArrayList<Integer> icons;
    ArrayList<String> labels;
    private Activity  mContext;
    /**
     * The Holder fields are static, so all rows share one pair. getView overwrites them on each
     * call, and afterwards they point at the last row drawn.
     */
    public static class Holder {
        public static TextView label;
        public static ImageView image;
    }

    // Keep all Images in array
     public Integer[] mThumbIds = {
             R.drawable.instagram,
             R.drawable.facebook,
             R.drawable.vimeo
    };


    // Constructor
    public GridAdapter(Activity c, ArrayList<Integer> icons, ArrayList<String> labels) {
        mContext = c;
        this.icons = icons;
        this.labels = labels;
    }



    @Override
    public int getCount() {
        return icons.size();
    }


    @Override
    public Object getItem(int position) {
        // Returns the drawable id at position, boxed as an Integer.
        return icons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

            LayoutInflater inf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Reusing convertView skips inflation when the grid recycles a row.
            if (convertView == null) {
                view = inf.inflate(R.layout.grid_row, null);
            } else {
                view = convertView;
            }

            Holder.label = view.findViewById(R.id.gridrtext1);
        FrameLayout tile = view.findViewById(R.id.ssid);
        // Matching ignores case, so "Facebook" and "FACEBOOK" both get the facebook color, and
        // "Tune PK" shares the dailymotion color. A label that matches none keeps the tile
        // background it was inflated with, or the one a recycled view last had.
        if(labels.get(position).equalsIgnoreCase("instagram")) {tile.setBackgroundResource(R.color.insta);}
        if(labels.get(position).equalsIgnoreCase("facebook")) {tile.setBackgroundResource(R.color.facebook);}
        if(labels.get(position).equalsIgnoreCase("vimeo")) {tile.setBackgroundResource(R.color.vimeo);}
        if(labels.get(position).equalsIgnoreCase("dailymotion")) {tile.setBackgroundResource(R.color.dailymotion);}
        if(labels.get(position).equalsIgnoreCase("vine")) {tile.setBackgroundResource(R.color.vine);}
        if(labels.get(position).equalsIgnoreCase("Tune PK")) {tile.setBackgroundResource(R.color.dailymotion);}
        if(labels.get(position).equalsIgnoreCase("Download")) {tile.setBackgroundResource(R.color.mrpopat);}
        if(labels.get(position).equalsIgnoreCase("dailytube")) {tile.setBackgroundResource(R.color.dailytube);}
            Holder.image = view.findViewById(R.id.gridrimage);
            Holder.label.setText(labels.get(position));
            Holder.image.setImageResource( icons.get(position));

        return view;
    }

}
