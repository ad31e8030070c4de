/*
 * Supplies spinner rows for a list of fonts, with each row's text set to the font's name and drawn
 * in a Typeface loaded from that font's asset file. getCount and both view methods read the list
 * passed to the constructor rather than the base adapter's own items, so the list the caller holds
 * decides what the spinner shows. The closed spinner uses the default text size, while dropdown
 * rows are enlarged, padded and centred.
 */
package com.ralrotec.justaddtext.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrotec.justaddtext.scrap.FontInfo;

import java.util.ArrayList;

/**
 * Custom adapter which uses an ArrayList of fonts to provide the content
 * of a spinner list, and renders each entry in its own custom font.
 */
public class FontSpinnerAdapter extends ArrayAdapter<FontInfo> {

    private Context context;
    private ArrayList<FontInfo> fonts;
    private AssetManager assets;
    private final int minHeight;
    private final int padding;

    public FontSpinnerAdapter(Context context, ArrayList<FontInfo> fontList) {
        super(context, android.R.layout.simple_spinner_item);
        this.context = context;
        this.fonts = fontList;
        this.assets = context.getAssets();
        // Sizes are given in dp and scaled by display density, with the int cast truncating: at
        // density 2.0, minHeight is 96 px and padding is 8 px.
        float density = context.getResources().getDisplayMetrics().density;
        this.minHeight = (int) (density * 48);
        this.padding = (int) (density * 4);
    }
    
    @Override public int getCount() {
        return this.fonts.size();
    }
    
    @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View layout = convertView;
        // A recycled row is reused, and only a missing one is inflated, so every styling call
        // below must run each time to overwrite the settings left by the previous font.
        if (layout == null) {
            LayoutInflater li = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = li.inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        FontInfo fi = this.fonts.get(position);
        TextView fontView = (TextView)layout.findViewById(android.R.id.text1);
        fontView.setText(fi.fontName);
        // Text at 22sp, a 48dp minimum height and centring make dropdown rows larger touch targets
        // than the closed spinner view.
        fontView.setTextSize(22.0f);
        fontView.setTextColor(Color.BLACK);
        fontView.setMinHeight(this.minHeight);
        fontView.setPadding(this.padding, this.padding, this.padding, this.padding);
        fontView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // A new Typeface is created from the asset on every call, once for each row bound.
        Typeface fontFace = Typeface.createFromAsset(this.assets, fi.fontFile);
        fontView.setTypeface(fontFace);
        return layout;
    }

    /**
     * This is the closed spinner view: same name, colour and face as a dropdown row, but the
     * default text size and no added padding or minimum height.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        View layout = convertView;
        if (layout == null) {
            LayoutInflater li = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = li.inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        FontInfo fi = this.fonts.get(position);
        TextView fontView = (TextView)layout.findViewById(android.R.id.text1);
        fontView.setText(fi.fontName);
        fontView.setTextColor(Color.BLACK);
        Typeface fontFace = Typeface.createFromAsset(this.assets, fi.fontFile);
        fontView.setTypeface(fontFace);
        return layout;
    }
}
