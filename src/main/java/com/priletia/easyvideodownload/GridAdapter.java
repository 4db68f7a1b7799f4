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
 * Grid backed by two parallel lists: al holds drawable ids and al1 holds labels at the same index.
 * getCount uses al, so al1 must be at least as long.
 */
public class GridAdapter extends BaseAdapter {


    ArrayList<Integer> al;
    ArrayList<String> al1;
    private Activity  mContext;
    /**
     * These static fields are shared by every row and overwritten on each getView call. They are
     * only valid until the next row is bound.
     */
    public static class Holder {
        public static TextView image1;
        public static ImageView image;
    }

    // Keep all Images in array
     public Integer[] mThumbIds = {
             R.drawable.instagram,
             R.drawable.facebook,
             R.drawable.vimeo
    };


    // Constructor
    public GridAdapter(Activity c, ArrayList<Integer> al, ArrayList<String> al1) {
        mContext = c;
        this.al = al;
        this.al1 = al1;
    }



    @Override
    public int getCount() {
        return al.size();
    }


    @Override
    public Object getItem(int position) {
        return al.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports the id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

            LayoutInflater inf = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                view = inf.inflate(R.layout.grid_row, null);
            } else {
                view = convertView;
                View tag = (View) convertView.getTag();
            }

            Holder.image1 = (TextView) view.findViewById(R.id.gridrtext1);
        FrameLayout fm =(FrameLayout)view.findViewById(R.id.ssid);
        // Labels match case-insensitively, and "Tune PK" reuses the dailymotion colour. A label
        // that matches none leaves the background as it was. For a recycled view, that is the
        // previous row's colour.
        if(al1.get(position).equalsIgnoreCase("instagram")) {fm.setBackgroundResource(R.color.insta);}
        if(al1.get(position).equalsIgnoreCase("facebook")) {fm.setBackgroundResource(R.color.facebook);}
        if(al1.get(position).equalsIgnoreCase("vimeo")) {fm.setBackgroundResource(R.color.vimeo);}
        if(al1.get(position).equalsIgnoreCase("dailymotion")) {fm.setBackgroundResource(R.color.dailymotion);}
        if(al1.get(position).equalsIgnoreCase("vine")) {fm.setBackgroundResource(R.color.vine);}
        if(al1.get(position).equalsIgnoreCase("Tune PK")) {fm.setBackgroundResource(R.color.dailymotion);}
        if(al1.get(position).equalsIgnoreCase("Download")) {fm.setBackgroundResource(R.color.mrpopat);}
        if(al1.get(position).equalsIgnoreCase("dailytube")) {fm.setBackgroundResource(R.color.dailytube);}
            Holder.image = (ImageView) view.findViewById(R.id.gridrimage);
            Holder.image1.setText(al1.get(position));
            Holder.image.setImageResource( al.get(position));

        return view;
    }

}
